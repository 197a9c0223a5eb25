/*
 * Computes a UsbDevice id from the device's path name.
 */
package usbhost;

import android.hardware.usb.UsbDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's native USB code behind UsbDevice.getDeviceId(), which Robolectric leaves
 * at 0: the id is computed from the device name as Android does, bus * 1000 + device number, so
 * /dev/bus/usb/001/002 is 1002.
 */
@Implements(UsbDevice.class)
public class StandInUsbDevice {
    @Implementation
    protected static int native_get_device_id(String name) {
        String[] parts = name.split("/");
        return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
    }
}
