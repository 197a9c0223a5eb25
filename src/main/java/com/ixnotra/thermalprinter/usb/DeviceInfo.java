/*
 * Plain holder for one USB device's ids and names, filled from UsbPrinter results, intent extras
 * or saved preferences.
 */
package com.ixnotra.thermalprinter.usb;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public int device_id;
    public int vendor_id;
    public int product_id;
    public String device_name;
    public String product_name;
    public String manufacturer;

    public DeviceInfo(int device_id, int vendor_id, int product_id, String device_name, String product_name, String manufacturer) {
        this.device_id = device_id;
        this.vendor_id = vendor_id;
        this.product_id = product_id;
        this.device_name = device_name;
        this.product_name = product_name;
        this.manufacturer = manufacturer;
    }

    @Override
    public String toString() {
        // For device_id 1002 and name printer it returns Device: 1002 (printer); a null name
        // prints as null.
        return String.format("Device: %s (%s)", this.device_id, this.device_name);
    }
}
