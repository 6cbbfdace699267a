package com.calnotro.lantern.types;

import com.avlite.avlitepro.R;
import com.calnotro.BuildInfo;

import java.util.ArrayList;

/**
 * Object representation of Lantern Gps Mode
 */

public enum LanternGpsMode implements NamedEnum
{

    /**
     * 0xff becomes -1 as a byte. An incoming 0xff and an unmatched byte both come back as
     * GpsModeUnknown.
     */
    GpsModeUnknown (0xff, R.string.gps_mode_unknown),
    GpsOff (0x00,R.string.gps_mode_off),
    GpsNormal (0x01,R.string.gps_mode_normal),
    GpsFast (0x02,R.string.gps_mode_fast),
    GpsAlwaysOn (0x03,R.string.gps_mode_always_on);

    private byte code;
    private int name;

    LanternGpsMode(int code, int name)
    {
        this.code = (byte) code;
        this.name = name;
    }

    public byte getCode()
    {
        return code;
    }

    @Override
    public int getName() {
        return name;
    }

    /**
     * This returns the constant name, not display text. Use getName for the string resource.
     */
    @Override
    public String toString() {
        return name();
    }

    /**
     * fromByte
     * returns enumeration for a given byte.
     * @param character the byte which represents the Gps mode
     * @return enumeration of the Gps Mode. If cannot be found, returns GpsModeUnknown
     */
    public static LanternGpsMode fromByte(byte character)
    {
        LanternGpsMode type = GpsModeUnknown;
        for (LanternGpsMode value : LanternGpsMode.values())
        {
            if (value.code == character)
            {
                type = value;
            }
        }
        return type;
    }

    public static ArrayList<LanternGpsMode> getSelectableGpsModes(){
        ArrayList<LanternGpsMode> modes = new ArrayList<>();
        modes.add(GpsOff);
        modes.add(GpsNormal);
        // Off and Normal are always offered. Fast and AlwaysOn are offered only in engineering
        // builds, and Unknown never is.
        if(BuildInfo.isEngineeringVersion()){
            modes.add(GpsFast);
            modes.add(GpsAlwaysOn);
        }
        return modes;
    }
}
