/*
 * Maps each one-byte LCS command code to a named constant. Any byte that matches no code becomes
 * UnknownCommand. The codes are held as signed Java bytes, so a value such as 0x92 is stored as a
 * negative number. fromByte can therefore compare a raw received byte against them directly,
 * without masking.
 */
package com.calnotro.lcs.types;

public enum LcsCommandType {
    UnknownCommand((byte)-1),
    RequestServiceMode((byte)0x92),
    RequestResponseFlash((byte)0x9a),

    ReadLanternType((byte)0xa0),
    ReadLanternVersion((byte)0xa1),
    ReadLanternName((byte)0xa2),
    ReadDirectValue((byte)0xa5),
    ReadFeatureList((byte)0xa6),
    ReadOpMode((byte)0xa7),
    ReadFlashCode((byte)0xa8),
    ReadIntensity((byte)0xa9),
    ReadLedBank((byte)0xaa),
    ReadSyncOffset((byte)0xac),
    ReadPowerMode((byte)0xba),
    ReadHibernation((byte)0xb4),
    ReadGpsMode((byte)0xb7),

    DirectFlashCharacteristic16Bit((byte)0x03),
    DirectColourPeakIntensity((byte)0x04),
    DirectProduct((byte)0x0E),
    DirectBatterySensor((byte)0x10),
    DirectCurrentSensor((byte)0x1A),
    DirectCurrentSensorLED((byte)0x1B),
    DirectPVCurrentSensor((byte)0x1D),
    DirectBatterySensorDailyReport((byte) 0x1F),
    DirectBluetoothPassword((byte)0x25),

    DirectBoardSerialNumber((byte)0x30),
    DirectLanternManufactureDate((byte)0x31),
    DirectLanternSerialNumber((byte)0x33),
    DirectMaximumPwmSetting((byte)0x34),
    DirectBatteryChangeDate((byte)0x35),
    DirectLastServiceDate((byte)0x36),
    DirectCurrentSensorDailyReport((byte)0x4F),


    LcsAutoreport((byte)0x89),

    ;

    private byte character;
    LcsCommandType(byte character)
    {
        this.character = character;
    }


    /**
     * Scans every constant and keeps the one whose code equals the byte. The codes are all
     * distinct, so at most one matches. (byte)0xFF returns UnknownCommand, since that is its own
     * code.
     */
    public static LcsCommandType fromByte(byte character)
    {
        LcsCommandType type = UnknownCommand;
        for (LcsCommandType value : values()) {
            if (value.character == character)
                type = value;
        }
        return type;
    }
}
