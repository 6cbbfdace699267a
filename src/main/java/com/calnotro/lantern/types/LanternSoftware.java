/*
 * Holds one public string constant and nothing else.
 */
package com.calnotro.lantern.types;

public class LanternSoftware
{
    public static final String SL75_BLE_NFC = "SL75, BLE NFC";
}
