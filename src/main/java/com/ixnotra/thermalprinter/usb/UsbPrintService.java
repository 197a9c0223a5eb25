/*
 * Prints one byte payload to a USB printer described by the start intent's extras. Each start
 * command goes foreground with a notification, rebuilds a DeviceInfo from the extras and hands it
 * to a fresh UsbPrinter. The open result arrives through a Result2 callback, which writes and
 * closes on success; on either path the callback then removes the foreground notification and
 * stops the service. A null intent or a missing device id stops the service at once.
 */
package com.ixnotra.thermalprinter.usb;

import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.IBinder;

import com.ixnotra.thermalprinter.z.ApiHelper;
import com.ixnotra.thermalprinter.z.EasyNotification;

public class UsbPrintService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Local, so that each start command's callback writes and closes through its own printer.
        final UsbPrinter usbPrinter = new UsbPrinter(this);
        // This runs before any of the early stopSelf paths, so every start command shows the
        // printing notification first.
        startForeground(77889,
                new EasyNotification(this, MainActivity.class)
                        .notificationMaker("TP USB", "Printing via USB...", true));
        if (intent != null) {
            DeviceInfo usbDeviceInfo = new DeviceInfo(
                    intent.getIntExtra(StoreDeviceInfo.device_id, -1),
                    intent.getIntExtra(StoreDeviceInfo.vendor_id, -1),
                    intent.getIntExtra(StoreDeviceInfo.product_id, -1),
                    intent.getStringExtra(StoreDeviceInfo.device_name),
                    intent.getStringExtra(StoreDeviceInfo.product_name),
                    intent.getStringExtra(StoreDeviceInfo.manufacturer)
            );
            // This may be null; write then sends nothing and returns -1, and the service still
            // stops.
            byte[] bytes = intent.getByteArrayExtra(Print.WRITE_BYTE_USB);
            // -1 is the getIntExtra default, so a missing device id extra stops the service before
            // any USB access.
            if (usbDeviceInfo.device_id == -1) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // open can finish later, after a permission prompt, so onStartCommand returns before
            // either callback runs.
            usbPrinter.open(usbDeviceInfo, new UsbPrinter.Result2() {
                @Override
                public void success(UsbDevice usbDevice) {
                    synchronized (this) {
                        // A null device skips the write but still falls through to stopping the
                        // service.
                        if (usbDevice != null) {
                            try {
                                usbPrinter.write(bytes);
                                usbPrinter.close();
                            } catch (Exception ignored) {
                            }
                        }
                        // The flags overload of stopForeground needs API 24, so it is reached
                        // through ApiHelper; older versions use the boolean form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            ApiHelper.stopForegroundService(UsbPrintService.this, Service.STOP_FOREGROUND_REMOVE);
                        else
                            stopForeground(true);
                        stopSelf();
                    }
                }

                @Override
                public void error(int code, String err) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        ApiHelper.stopForegroundService(UsbPrintService.this, Service.STOP_FOREGROUND_REMOVE);
                    else
                        stopForeground(true);
                    stopSelf();
                }
            });
        } else
            stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
