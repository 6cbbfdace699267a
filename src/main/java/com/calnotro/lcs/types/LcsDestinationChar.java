/*
 * Names the destination byte of an LCS packet and converts between those names and raw bytes in
 * both directions, through getValue and fromByte.
 */
package com.calnotro.lcs.types;

/**
 *  These are the "destination" bytes of an LCS packet
 */
public enum LcsDestinationChar
{
    UnknownDestination((byte)0xFF),

    DestinationWtoM((byte)0x8F),
    DestinationMtoD((byte)0x8E),
    DestinationDtoM((byte)0x8D),
    DestinationRtoRB((byte)0x8C),
    DestinationRtoRD((byte)0x8B),
    DestinationMtoW((byte)0x8A),
    DestinationHW((byte)0x89),
    DestinationStoM((byte)0x88),
    DestinationMtoS((byte)0x87),
    DestinationMtoO((byte)0x86),
    DestinationOtoM((byte)0x85),
    DestinationTele((byte)0x84),

    ;

    private byte character;
    LcsDestinationChar(byte character)
    {
        this.character = character;
    }


    public byte getValue() {
        return character;
    }


    /**
     * Searches all constants in turn. A byte with no match and 0xFF itself both yield
     * UnknownDestination, so callers cannot tell the two apart.
     */
    public static LcsDestinationChar fromByte(byte character)
    {
        LcsDestinationChar type = UnknownDestination;
        for (LcsDestinationChar value : values()) {
            if (value.character == character)
                type = value;
        }
        return type;
    }
}
