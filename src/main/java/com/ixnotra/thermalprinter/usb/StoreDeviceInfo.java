/*
 * Saves one chosen device in a private SharedPreferences file and reads it back; the same key
 * strings also serve as intent extra names between the activities. Set overwrites all six values,
 * and Get rebuilds a DeviceInfo, or returns null when no device id has been stored.
 */
package com.ixnotra.thermalprinter.usb;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreDeviceInfo {

    public final static String tag = "thermal_printer_usb_";
    public static final String
        device_id = tag + "device_id",
        vendor_id = tag + "vendor_id",
        product_id = tag + "product_id",
        device_name = tag + "device_name",
        product_name = tag + "product_name",
        manufacturer = tag + "manufacturer";

    private final Context context;

    public StoreDeviceInfo(Context context) {
        this.context = context;
    }

    public void Set(DeviceInfo deviceInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
        editor.putInt(device_id, deviceInfo.device_id);
        editor.putInt(vendor_id, deviceInfo.vendor_id);
        editor.putInt(product_id, deviceInfo.product_id);
        editor.putString(device_name, deviceInfo.device_name);
        editor.putString(product_name, deviceInfo.product_name);
        editor.putString(manufacturer, deviceInfo.manufacturer);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values for a Get that follows.
        editor.apply();
    }

    public DeviceInfo Get() {
        SharedPreferences prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE);

        DeviceInfo d = new DeviceInfo(
                prefs.getInt(device_id, -1),
                prefs.getInt(vendor_id, -1),
                prefs.getInt(product_id, -1),
                prefs.getString(device_name, ""),
                prefs.getString(product_name, ""),
                prefs.getString(manufacturer, "")
        );

        // -1 is the default for a missing device_id, so before the first Set this returns null.
        if (d.device_id == -1)
            return null;
        else
            return d;
    }
}
