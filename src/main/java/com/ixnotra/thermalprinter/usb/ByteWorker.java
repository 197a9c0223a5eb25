/*
 * Collects bytes from single values, arrays, strings and repeated fills in a growable list, and
 * copies them out as one byte array in the order they were added.
 */
package com.ixnotra.thermalprinter.usb;

import java.util.ArrayList;

public class ByteWorker {
    ArrayList<Byte> data = new ArrayList<>();

    public ByteWorker(byte[] array){
        this.add(array);
    }

    public void add(byte b) {
        this.data.add(b);
    }

    public void add(byte[] arr) {
        for (byte b: arr) {
            this.data.add(b);
        }
    }

    public void add(String s) {
        // Uses the platform default charset to turn the string into bytes.
        this.add(s.getBytes());
    }

    public void add(byte b, int cnt) {
        for(int i = 0; i < cnt; i++)
            this.add(b);
    }

    public byte[] getByte() {
        byte[] b = new byte[this.data.size()];
        for (int i=0; i<this.data.size(); i++)
            b[i] = this.data.get(i);

        return b;
    }
}
