/*
 * Holds an eight-byte board serial and renders it as colon-separated hex.
 */
package com.calnotro.lantern.types;

public class BoardSerialNumber {
    private byte[]      serialNumber;


    private BoardSerialNumber(byte[] data) {
        serialNumber = data;
    }


    public static BoardSerialNumber fromBytes(byte[] data) {
        BoardSerialNumber   sn = null;

        // Null, or any length other than eight, gives null instead of an object.
        if ((data != null) && (data.length == 8)) {
            sn = new BoardSerialNumber(data);
        }

        return sn;
    }


    public String toString() {
        // Each byte becomes two lowercase hex digits, negative bytes included, e.g. 0x0A prints 0a
        // and 0xFF prints ff.
        String productSerialString = String.format("%02x", serialNumber[0]);
        for (int i = 1; i < 8; i++) {
            String nextByte = String.format("%02x", serialNumber[i]);
            productSerialString = productSerialString + ":" + nextByte;
        }
        return productSerialString;
    }

}
