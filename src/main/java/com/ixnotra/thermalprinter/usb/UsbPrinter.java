/*
 * Wraps UsbManager to list attached devices, open one of them and send raw bytes to it over a bulk
 * endpoint. open looks the device up with getDevice and passes it to openDevice, which opens a
 * connection and asks DevPermission for access once when that fails. It then picks interface 0 and
 * an output bulk endpoint and claims the interface. The connection, interface and endpoint live in
 * three fields that write reads and close clears, so a caller waits for the success callback
 * before write and calls close afterwards. Outcomes are reported through Result or Result2 with
 * one of the integer error codes.
 */
package com.ixnotra.thermalprinter.usb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Holds one USB connection to a printer. It finds a device, opens it (asking for permission once),
 * picks a bulk endpoint on interface 0, claims that interface and writes raw bytes to it.
 */
public class UsbPrinter {
    /**
     * These codes are passed as the first argument of the callbacks' error methods.
     */
    public static final int LIST_DEVICES_ERROR = 1;
    public static final int PERMISSION_ERROR = 2;
    public static final int INTERFACE_NOT_FOUND_ERROR = 3;
    public static final int ENDPOINT_NOT_FOUND_ERROR = 4;
    public static final int DEVICE_NOT_FOUND_ERROR = 5;

    /**
     * These are set by openDevice and reset together by close; write sends nothing unless all
     * three are set.
     */
    private UsbEndpoint ep;
    private UsbInterface mInterface;
    private UsbDeviceConnection m_Connection;

    private final UsbManager m_Manager;
    private final DevPermission devPermission;

    public UsbPrinter(Context context) {
        m_Manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        devPermission = new DevPermission(context);
    }

    public static boolean hasUsbHostFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /**
     * Reports synchronously through the callback; with no devices attached the list is empty and
     * success is still called.
     */
    public void getDeviceList(Result result) {
        HashMap<String, UsbDevice> deviceList = m_Manager.getDeviceList();
        if (deviceList == null) {
            result.error(LIST_DEVICES_ERROR, "Could not get USB device list.");
            return;
        }
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        for (UsbDevice usbDevice : deviceList.values()) {
            devices.add(new DeviceInfo(
                    usbDevice.getDeviceId(),
                    usbDevice.getVendorId(),
                    usbDevice.getProductId(),
                    usbDevice.getDeviceName(),
                    usbDevice.getProductName(),
                    usbDevice.getManufacturerName()
            ));
        }
        result.success(devices);
    }

    /**
     * Returns the device whose id matches; failing that, the first device, in map order, whose
     * vendor and product pair matches.
     */
    private UsbDevice getDevice(int deviceId, int vendorId, int productId) {
        HashMap<String, UsbDevice> deviceList = m_Manager.getDeviceList();
        // The id pass runs first, and the vendor and product pass lets a stored entry still match
        // when no attached device has its id, for example stored id 1003 with vendor 1046 and
        // product 20497 matching an attached device with those two values under id 1005.
        for (UsbDevice usbDevice : deviceList.values()) {
            if (deviceId == usbDevice.getDeviceId())
                return usbDevice;
        }
        for (UsbDevice usbDevice : deviceList.values()) {
            if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                return usbDevice;
            }
        }
        return null;
    }

    /**
     * requireAcquire limits the permission request to one try: once permission is granted, the
     * method runs again with false, so a second null connection is reported as PERMISSION_ERROR
     * instead of asking again.
     */
    private void openDevice(UsbDevice usbDevice, boolean requireAcquire, Result2 openDeviceCb) {
        try {
            // Any earlier connection and its endpoint are cleared first, so the endpoint search
            // below starts from null and cannot keep one from a previous device.
            close();
            m_Connection = m_Manager.openDevice(usbDevice);
            if (Objects.isNull(m_Connection) && requireAcquire) {
                // The request is asynchronous, so this call returns right after it and the outcome
                // comes later through one of the two callbacks below.
                devPermission.acquirePermissions(m_Manager, usbDevice, new DevPermission.AcquirePermissionCallback() {
                    @Override
                    public void onSuccess(UsbDevice device) {
                        openDevice(device, false, openDeviceCb);
                    }

                    @Override
                    public void onFailed(UsbDevice device) {
                        openDeviceCb.error(PERMISSION_ERROR, "Failed to acquire permissions.");
                    }
                });
                return;
            }
            if (Objects.isNull(m_Connection)) {
                openDeviceCb.error(PERMISSION_ERROR, "Failed to acquire permissions.");
                return;
            }
            if (usbDevice.getInterfaceCount() == 0) {
                openDeviceCb.error(INTERFACE_NOT_FOUND_ERROR, "USB Interface not found.");
                return;
            }
            // Only the first interface is examined; a device whose output bulk endpoint sits on
            // another interface ends in ENDPOINT_NOT_FOUND_ERROR.
            mInterface = usbDevice.getInterface(0);
            if (Objects.isNull(mInterface)) {
                openDeviceCb.error(INTERFACE_NOT_FOUND_ERROR, "USB Interface not found.");
                return;
            }
            if (mInterface.getEndpointCount() == 0) {
                openDeviceCb.error(ENDPOINT_NOT_FOUND_ERROR, "USB Endpoint not found.");
                return;
            }
            // Pick the last bulk endpoint that is not an input endpoint
            for (int x = 0; x < mInterface.getEndpointCount(); x++) {
                // For example, endpoints ordered bulk IN, bulk OUT, interrupt IN leave ep at index
                // 1, and two bulk OUT endpoints leave the second of them.
                if (mInterface.getEndpoint(x).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && mInterface.getEndpoint(x).getDirection() != UsbConstants.USB_DIR_IN) {
                    ep = mInterface.getEndpoint(x);
                }
            }
            if (Objects.isNull(ep)) {
                openDeviceCb.error(ENDPOINT_NOT_FOUND_ERROR, "USB Endpoint not found.");
                return;
            }
            // Forced, so a system driver bound to the interface is detached; close releases it.
            m_Connection.claimInterface(mInterface, true);
            openDeviceCb.success(usbDevice);
        } catch (SecurityException ex) {
            openDeviceCb.error(PERMISSION_ERROR, "Failed to acquire permissions.");
        }
    }

    /**
     * Wraps the caller's callback in one that forwards both results unchanged; if getDevice finds
     * nothing, DEVICE_NOT_FOUND_ERROR is reported synchronously.
     */
    public void open(DeviceInfo config, Result2 result) {
        UsbDevice usbDevice = getDevice(config.device_id, config.vendor_id, config.product_id);
        if (usbDevice != null) {
            openDevice(usbDevice, true, new Result2() {
                @Override
                public void success(UsbDevice usbDevice) {
                    result.success(usbDevice);
                }

                @Override
                public void error(int code, String err) {
                    result.error(code, err);
                }
            });
            return;
        }
        result.error(DEVICE_NOT_FOUND_ERROR, "No such device");
    }

    /**
     * Sends the whole array in one bulk transfer with timeout 0, which the platform treats as no
     * time limit, and returns the transferred byte count or a negative value; -1 also comes back
     * when data is null or the device is not open.
     */
    public int write(byte[] data) {
        if (data != null && ep != null && mInterface != null && m_Connection != null)
            return m_Connection.bulkTransfer(ep, data, data.length, 0);
        return -1;
    }

    /**
     * A second call does nothing because the connection field is already null; openDevice also
     * calls this before every open.
     */
    public synchronized void close() {
        if (m_Connection != null) {
            m_Connection.close();
            ep = null;
            mInterface = null;
            m_Connection = null;
        }
    }

    /**
     * Builds a fixed sample receipt through ByteWorker: a starting control sequence, text lines
     * with control bytes set before and after the title and item-count lines, and line-feed bytes
     * between lines; the returned array can be passed to write.
     */
    public byte[] test_cmd() {
        ByteWorker rec = new ByteWorker(new byte[]{0x1B, 0x40});
        rec.add(new byte[]{0x1B, 0x21, 0x38});
        rec.add("THERMAL PRINTER");
        rec.add(new byte[]{0x1B, 0x21, 0x00});
        rec.add((byte) 0x0A, 0x02);
        rec.add("Samlor Korkor             5.00");
        rec.add((byte) 0x0A);
        rec.add("RICE                      2.50");
        rec.add((byte) 0x0A, 0x02);
        rec.add("SUBTOTAL                  7.50");
        rec.add((byte) 0x0A);
        rec.add("TAX 5%                   0.375");
        rec.add((byte) 0x0A);
        rec.add("TOTAL                    7.125");
        rec.add((byte) 0x0A);
        rec.add("CASH TEND                10.00");
        rec.add((byte) 0x0A);
        rec.add("CASH DUE                 2.875");
        rec.add((byte) 0x0A, 0x02);
        rec.add(new byte[]{0x1B, 0x21, 0x18});
        rec.add("# ITEMS SOLD 2");
        rec.add(new byte[]{0x1B, 0x21, 0x00});
        rec.add((byte) 0x0A, 0x02);
        rec.add("APR/18/23  22:30:01");
        rec.add((byte) 0x0A, 0x02);
        return rec.getByte();
    }

    /**
     * This is the callback of getDeviceList; its error carries LIST_DEVICES_ERROR.
     */
    public interface Result {
        void success(ArrayList<DeviceInfo> devices);

        void error(int code, String err);
    }

    /**
     * This is the callback of open; success carries the opened device and error carries one of the
     * codes above.
     */
    public interface Result2 {
        void success(UsbDevice device);

        void error(int code, String err);
    }
}
