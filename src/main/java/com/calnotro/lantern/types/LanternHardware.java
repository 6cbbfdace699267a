package com.calnotro.lantern.types;

/**
 * Holds only hardware code constants. The values are case-sensitive strings.
 */
public class LanternHardware
{
    //Hardware codes for the main pcb numbers
    //The hardware code describes the main Lantern board circuitry and other features
    public static final String PCB1603_REV1     = "PCB1603_Rev1";
}
