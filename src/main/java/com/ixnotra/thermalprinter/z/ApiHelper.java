/*
 * Static wrappers around calls that need API 26 or 24, marked with RequiresApi so callers check
 * the SDK version first; the service and notification classes call them behind such checks.
 */
package com.ixnotra.thermalprinter.z;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.ixnotra.thermalprinter.usb.UsbPrintService;

public final class ApiHelper {
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void stopForegroundService(UsbPrintService service, int flags) {
        service.stopForeground(flags);
    }
}
