/*
 * Opens the USB device described by the launch extras, writes the WRITE_BYTE_USB bytes to it once,
 * and returns a boolean PRINTING_RESULT to the caller with RESULT_OK. A success, a failed write
 * and a missing device id all end through done, which closes the printer, sets the result and
 * finishes. An open error instead shows a dialog and finishes without setting a result.
 */
package com.ixnotra.thermalprinter.usb;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnotra.thermalprinter.z.EasyDialog;

public class Print extends AppCompatActivity {

    public static final String PRINTING_RESULT = "printing_result";
    public static final String WRITE_BYTE_USB = "write_byte_to_usb";
    private UsbPrinter usbPrinter;

    /**
     * Closes the printer before finishing, so the device is released on both success and failure.
     */
    private void done(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(PRINTING_RESULT, result);
        if (usbPrinter != null)
            usbPrinter.close();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.printing_activity);
        usbPrinter = new UsbPrinter(this);

        Intent intent = getIntent();
        // With no launch intent the activity stays open and sets no result.
        if (intent == null) return;

        DeviceInfo deviceInfo = new DeviceInfo(
                intent.getIntExtra(StoreDeviceInfo.device_id, -1),
                intent.getIntExtra(StoreDeviceInfo.vendor_id, -1),
                intent.getIntExtra(StoreDeviceInfo.product_id, -1),
                intent.getStringExtra(StoreDeviceInfo.device_name),
                intent.getStringExtra(StoreDeviceInfo.product_name),
                intent.getStringExtra(StoreDeviceInfo.manufacturer)
        );
        final byte[] data = intent.getByteArrayExtra(WRITE_BYTE_USB);
        // -1 is the getIntExtra default when no device id was passed. Nothing is opened then, and
        // the print is reported as failed.
        if (deviceInfo.device_id == -1) {
            done(false);
            return;
        }

        // The write happens only inside success, once open has produced a device; a null device is
        // reported as a failed print.
        usbPrinter.open(deviceInfo, new UsbPrinter.Result2() {
            @Override
            public void success(UsbDevice device) {
                if (device != null) {
                    try {
                        synchronized (this) {
                            // A negative write result (a failed transfer) and any exception thrown
                            // by write are reported as false through done.
                            done(usbPrinter.write(data) >= 0);
                        }
                    } catch (Exception e) {
                        done(false);
                    }
                } else {
                    done(false);
                }
            }

            @Override
            public void error(int code, String message) {
                // The dialog's dismiss action finishes without setResult, so the launcher gets
                // RESULT_CANCELED and MainActivity shows nothing.
                new EasyDialog(Print.this, R.string.error, false).show(message, () -> finish());
            }
        });
    }
}
