/*
 * Names the framing and acknowledgement bytes and converts them to and from raw bytes. fromByte
 * returns UnknownChar for any byte other than the four listed codes.
 */
package com.calnotro.lcs.types;

/**
 *  These are special characters like Start, End, Ack and Nack
 */
public enum LcsSpecialChar
{
    UnknownChar((byte)0xFF),

    StartChar((byte)0xF1),
    EndChar((byte)0xF2),
    Ack((byte)0xF3),
    NAck((byte)0xF4),
    ;

    private byte character;
    LcsSpecialChar(byte character)
    {
        this.character = character;
    }


    public byte getValue() {
        return character;
    }


    public static LcsSpecialChar fromByte(byte character)
    {
        LcsSpecialChar type = UnknownChar;
        for (LcsSpecialChar value : values()) {
            if (value.character == character)
                type = value;
        }
        return type;
    }
}
