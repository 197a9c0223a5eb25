/*
 * Asks the user for permission to use one USB device and reports the answer through a callback.
 * acquirePermissions stores the device and callback, registers this receiver for the permission
 * action, and asks UsbManager to send the PendingIntent once the user decides. onReceive then
 * unregisters itself and calls onSuccess or onFailed with the stored device.
 */
package com.ixnotra.thermalprinter.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

public class DevPermission extends BroadcastReceiver {
    private final Context context;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private final PendingIntent permissionIntent;

    /**
     * These hold the device and callback from the last acquirePermissions call; each call replaces
     * them, and onReceive uses whatever was stored last.
     */
    private UsbDevice m_Device;
    private AcquirePermissionCallback m_CB;

    public DevPermission(Context context) {
        this.context = context;

        // From Android 12 (S) a PendingIntent must declare its mutability. FLAG_MUTABLE is passed
        // there because the USB service fills in EXTRA_PERMISSION_GRANTED and EXTRA_DEVICE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
        } else {
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(DevPermission.ACTION_USB_PERMISSION), 0);
        }
    }

    @Override // BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_USB_PERMISSION.equals(action)) {
            // Unregistering here means the receiver handles one permission result for each
            // acquirePermissions call.
            context.unregisterReceiver(this);
            synchronized (this) {
                // A missing EXTRA_PERMISSION_GRANTED counts as denied.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    m_CB.onSuccess(this.m_Device);
                }
                else {
                    m_CB.onFailed(this.m_Device);
                }
            }
        }
    }

    public void acquirePermissions(UsbManager usbManager, UsbDevice device, AcquirePermissionCallback callback) {
        this.m_Device = device;
        this.m_CB = callback;

        // The receiver is registered before requestPermission so that it is already listening when
        // the broadcast arrives.
        context.registerReceiver(this, new IntentFilter(ACTION_USB_PERMISSION));
        usbManager.requestPermission(this.m_Device, permissionIntent);
    }

    public interface AcquirePermissionCallback {
        void onSuccess(UsbDevice device);
        void onFailed(UsbDevice device);
    }
}
