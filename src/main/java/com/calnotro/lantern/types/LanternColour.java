/*
 * Maps each lantern colour to a one-byte message code, a string resource id for its display name
 * and, for five colours, a single letter. fromByte and fromString search values() for a match and
 * fall back to NONE, so neither returns null.
 */
package com.calnotro.lantern.types;

import com.avlite.avlitepro.R;

import java.util.ArrayList;

/**
 * Object representation of Lantern Colour
 */

public enum LanternColour implements NamedEnum
{
    NONE(0, R.string.colour_none),
    WHITE(1, R.string.colour_white, 'W'),
    WARM_WHITE(2, R.string.colour_warm_white),
    COOL_WHITE(3, R.string.colour_cool_white),
    VIOLET(4, R.string.colour_violet),
    BLUE(5, R.string.colour_blue, 'B'),
    CYAN(6, R.string.colour_cyan),
    GREEN(7, R.string.colour_green, 'G'),
    YELLOW(8, R.string.colour_yellow),
    AMBER(9, R.string.colour_amber, 'A'),
    ORANGE(10, R.string.colour_orange),
    RED(11, R.string.colour_red, 'R'),
    IR(12, R.string.colour_ir),
    /**
     * Codes jump from 12 to 16, so bytes 13 to 15 have no constant and fromByte maps them to NONE.
     */
    SHIPWRECK(16, R.string.colour_shipwreck),
    SECTOR(17, R.string.colour_sector),
    RUNWAY_THRESHOLD_LIGHT(18, R.string.colour_runway_threshold),
    RUNWAY_LIGHTS(19, R.string.colour_runway_lights),
    RUNWAY_EDGE_LIGHT(20, R.string.colour_runway_edge),
    TAXIWAY_LIGHT(21, R.string.colour_taxiway),
    CORNER_LIGHTS(22, R.string.colour_corner_lights),
    OBSTRUCTION_LIGHTS(23, R.string.colour_obstruction),
    AMBER_IR( 24, R.string.colour_amber_ir),
    WHITE_RED (25, R.string.colour_white_red),
    AIRFIELD_BEACON (26, R.string.colour_airfield_beacon),
    RED_AMBER(27, R.string.colour_red_amber),
    RED_BLUE(28, R.string.colour_red_blue),
    WHITE_BLUE(29, R.string.colour_white_blue),
    RED_GREEN(30, R.string.colour_red_green),
    WHITE_AMBER(31, R.string.colour_white_amber);

    /**
     * Narrowed from int in the constructors; every code here is at most 31, so the cast keeps it
     * unchanged.
     */
    private byte value;
    private int name;
    /**
     * Zero for colours built with the two-argument constructor, meaning no letter.
     */
    private char character;

    LanternColour(int value, int name)
    {
        this.value = (byte) value;
        this.name = name;
        this.character = 0;
    }

    LanternColour(int value,int name, char character)
    {
        this.value = (byte) value;
        this.name = name;
        this.character = character;
    }


    @Override
    public int getName() {
        return name;
    }

    /**
     * getValue
     * @return byte representation of the colour used for messages
     */
    public byte getValue() {
        return value;
    }


    /**
     * fromByte
     * returns enumeration for a given byte.
     * @param colourByte the byte which represents the colour
     * @return enumeration of the given light colour. If cannot be found, returns NONE
     */
    public static LanternColour fromByte(byte colourByte)
    {
        LanternColour colour = NONE;
        // The loop does not stop on a match, but codes are distinct, so at most one constant
        // matches; byte 11, for example, gives RED.
        for (LanternColour value : LanternColour.values())
        {
            if (value.value == colourByte)
            {
                colour = value;
            }
        }
        return colour;
    }

    /**
     * fromString
     * Returns enumeration for a given string value.
     * @param colourString the string which represents the colour
     * @return enumeration of the given light colour. If cannot be found, returns NONE
     */

    public static LanternColour fromString(String colourString)
    {
        LanternColour colour = NONE;
        // A one-character string is read as the colour letter, so "G" gives GREEN and "g" gives
        // NONE because matching is case-sensitive. Strings of any length other than 1 or 2 give
        // NONE.
        if(colourString.length() == 1){
            char colourChar = colourString.charAt(0);
            for(LanternColour value : LanternColour.values()){
                if(value.character == colourChar){
                    colour = value;
                }
            }
        }else if(colourString.length() == 2) {
            try {
                // A two-character string is read as hex: "0B" is 11, giving RED. "FF" is 255,
                // which is outside the signed byte range, so Byte.valueOf throws and the result is
                // NONE.
                byte code = Byte.valueOf(colourString, 16);
                for (LanternColour value : LanternColour.values()) {
                    if (value.value == code) {
                        colour = value;
                    }
                }
            } catch (NumberFormatException e) {
                colour = NONE;
            }

        }
        return colour;
    }

    public static ArrayList<LanternColour> getSolarCalculatorColours(){
        // Builds a new list on each call and holds exactly the five colours that carry a letter.
        ArrayList<LanternColour> colours = new ArrayList<>();
        colours.add(WHITE);
        colours.add(AMBER);
        colours.add(RED);
        colours.add(BLUE);
        colours.add(GREEN);
        return colours;
    }
}
