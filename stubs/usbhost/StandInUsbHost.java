/*
 * Imitates Android's UsbManager in Robolectric, mapping attached device names to StandInPrinter
 * objects that answer permission requests and open connections.
 */
package usbhost;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Android's USB host service, with the user who answers its permission prompt.
 * openDevice gives null until the app has permission for the device, as Android does;
 * requestPermission grants it (unless the printer's userGrants is false) and sends the app's
 * PendingIntent with the fill-in extras EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED.
 */
@Implements(UsbManager.class)
public class StandInUsbHost extends ShadowUsbManager {
    /** Keyed by device name; what is attached is ShadowUsbManager's list, which Robolectric resets. */
    private static final Map<String, StandInPrinter> printers = new HashMap<>();

    public static StandInUsbHost of(Context context) {
        return Shadow.extract(context.getSystemService(Context.USB_SERVICE));
    }

    /** Plugs the printer in; the app has no permission for it yet. */
    public void attach(StandInPrinter printer) {
        printers.put(printer.device.getDeviceName(), printer);
        addOrUpdateUsbDevice(printer.device, false);
    }

    public void detach(StandInPrinter printer) {
        printers.remove(printer.device.getDeviceName());
        removeUsbDevice(printer.device);
    }

    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        StandInPrinter printer = printers.get(device.getDeviceName());
        return printer == null || !hasPermission(device) ? null : printer.connect();
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        StandInPrinter printer = printers.get(device.getDeviceName());
        boolean granted = printer != null && printer.userGrants;
        if (granted) grantPermission(device);
        Intent answer = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            // The answer is sent before requestPermission returns, while Android shows a prompt
            // and sends the PendingIntent only after the user responds.
            pi.send(RuntimeEnvironment.getApplication(), 0, answer);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
