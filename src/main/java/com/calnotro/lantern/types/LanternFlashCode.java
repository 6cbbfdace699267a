package com.calnotro.lantern.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object representation of Flash Code
 */

public class LanternFlashCode implements Parcelable
{
	/**
	 * -1 means not set. The part getters then return -1 and toString returns an empty string.
	 */
	private int flashCode;
	private LanternFlashCharacteristic characteristic;

	/**
	 * Default object constructor. Sets the code to -1 (in other words not set)
	 */
	public LanternFlashCode()
	{
		this.flashCode = -1;
		this.characteristic = null;
	}

	public LanternFlashCode(int flashCode){
		this.flashCode = flashCode;
		// The characteristic may be null. toString covers that case.
		this.characteristic = LanternFlashCharacteristic.getCharacteristic(flashCode);
	}

	public LanternFlashCode(int flashCode, LanternFlashCharacteristic characteristic){
        this.flashCode = flashCode;
        this.characteristic = characteristic;
    }


    /**
     * fromString
     * Returns a flash code parsed from a hex string.
     * @param fc the flash code written as hex
     * @return LanternFlashCode The parsed LanternFlashCode object, or null if the string is not valid hex
     */

    public static LanternFlashCode fromString(String fc)
    {
    	int parsedFc;
        LanternFlashCode flashCode;
	    try {
		    // Hex is parsed, so "1A3" gives 419. Text that is not hex, or null, makes this throw
		    // NumberFormatException, which gives a null result.
		    parsedFc = Integer.valueOf(fc, 16);
		    flashCode = new LanternFlashCode(parsedFc);
	    } catch (NumberFormatException e) {
            // unable to parse hex - probably not a valid flash code string
            flashCode = null;
	    }
        return flashCode;
    }

	/**
	 * fromShort
	 * Returns instance of FlashCode Object that was parsed from passed in Bytearray
	 * @param bytes Bytearray that contains the FlashCode characteristic data
	 * @param firstIndex Index of where Array should be processed containing the FlashCode
	 *                   data
	 * @return LanternFlashCode The LanternFlashCode object for FlashCode value is updated
	 */
	public static LanternFlashCode fromShort(byte[] bytes, int firstIndex)
	{
		// Java does not have unsigned types of bytes and other larger signed primitive
		// types.
		int fc = ((((int)bytes[firstIndex]) << 8) & 0xff00) |
				(((int)bytes[firstIndex + 1]) & 0xff);
		// bit hack to make short convert to unsigned int
		fc &= 0xffff;
		// The two bytes are read big-endian and unsigned. For example 0x01, 0xA3 gives 0x01A3 =
		// 419, so the range is 0 to 65535.
		return new LanternFlashCode(fc);
	}

	/**
	 * toString
	 * Returns the Flash Code value to String Format
	 * @return String of the FlashCode value
	 */
	@Override
	public String toString(){
        String result = "";
	    if(flashCode != -1){
	        if(characteristic != null) {
		        // %03X pads to at least three hex digits, so 26 prints as "0x01A".
		        result = String.format("0x%03X - %s\n(%s)", flashCode,
				        characteristic.getFlashCodeType().getText(),
				        characteristic.getFlashDescription());
            }else{
                result = String.format("0x%03X - Unknown Characteristic", flashCode);
            }

        }
		return result;
	}

	public int getFlashCode(){
	    return flashCode;
    }

	public int getPartA(){
	    int partA = -1;
	    if(flashCode != -1){
	        // This is the second-lowest hex digit. For 0x1A3, 419 % 256 = 163 and 163 / 16 = 10.
	        // Bits above the low byte are ignored.
	        partA = (flashCode % 256) / 16;
        }
	    return partA;
    }

    public int getPartB(){
        int partB = -1;
        if(flashCode != -1){
            // This is the lowest hex digit, so 0x1A3 gives 3.
            partB = flashCode % 16;
        }
        return partB;
    }


    public LanternFlashCharacteristic getFlashCharacteristic(){
	    return this.characteristic;
    }

    public void setFlashCharacteristic(LanternFlashCharacteristic characteristic){
	    this.characteristic = characteristic;
    }


	public static final Creator<LanternFlashCode> CREATOR = new Creator<LanternFlashCode>()
	{
		@Override
		public LanternFlashCode createFromParcel(Parcel in)
		{
			return new LanternFlashCode(in);
		}

		@Override
		public LanternFlashCode[] newArray(int size)
		{
			return new LanternFlashCode[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Only the code is written. On reading, the characteristic is looked up again from the
		// code, so one passed in by hand is not kept.
		dest.writeInt(flashCode);
	}

	private LanternFlashCode(Parcel in)
	{
		this(in.readInt());
	}
}
