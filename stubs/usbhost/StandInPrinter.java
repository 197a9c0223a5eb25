/*
 * Builds a printer UsbDevice whose connections keep a count and collect OUT transfers as paper.
 */
package usbhost;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for a USB thermal printer: a device whose interface 0 has a bulk IN and a bulk OUT
 * endpoint (or, where a test asks for it, no bulk OUT). The system's printer driver holds interface
 * 0, so a connection can send nothing until it claims the interface with force. What its
 * connections send to the bulk OUT endpoint is the printed paper, which paper() reads back.
 * StandInUsbHost attaches it.
 */
public class StandInPrinter {
    public final UsbDevice device;
    /** What the user answers when the app asks for permission to use this printer. */
    public boolean userGrants = true;
    /** Set when the printer has halted its bulk OUT endpoint, as after a fault: transfers fail. */
    public boolean stalled;
    private final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    private int openConnections;

    public StandInPrinter(String name, int vendorId, int productId, String product, String manufacturer, boolean bulkOut) {
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(bulkOut ? new UsbEndpoint[]{in, out} : new UsbEndpoint[]{in});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0xC0, 50);
        configuration.setInterfaces(new UsbInterface[]{printer});
        device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, manufacturer, product, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return null; // the printer reports no serial number
            }
        });
    }

    public byte[] paper() {
        return paper.toByteArray();
    }

    public int openConnections() {
        return openConnections;
    }

    UsbDeviceConnection connect() {
        openConnections++;
        return new UsbDeviceConnection(device) {
            private boolean closed;
            private boolean claimed;

            @Override
            public boolean claimInterface(UsbInterface intf, boolean force) {
                claimed = !closed && force;
                return claimed;
            }

            @Override
            public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
                if (closed || !claimed || stalled || endpoint.getDirection() != UsbConstants.USB_DIR_OUT) return -1;
                paper.write(buffer, 0, length);
                return length;
            }

            @Override
            public void close() {
                if (!closed) openConnections--;
                closed = true;
            }
        };
    }
}
