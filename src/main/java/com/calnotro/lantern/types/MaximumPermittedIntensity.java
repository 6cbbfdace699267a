package com.calnotro.lantern.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Intensity as a ratio where 1.0 is full power. The protocol carries it in 1/32 steps or in tenths
 * of a percent.
 */
public class MaximumPermittedIntensity implements Parcelable
{
	private float maximumPermittedIntensityRatio;
	
	private MaximumPermittedIntensity()
	{
		maximumPermittedIntensityRatio = 0.0f;
	}
	
	private MaximumPermittedIntensity(float maximumPermittedIntensityRatio)
	{
		this.maximumPermittedIntensityRatio = maximumPermittedIntensityRatio;
	}
	
	public float getMaximumPermittedIntensityRatio()
	{
		return maximumPermittedIntensityRatio;
	}
	
	/**
	 * Allow the lantern to operate at a power ratio of up to 1.0.
	 */
	public static MaximumPermittedIntensity allowFullPower()
	{
		MaximumPermittedIntensity max = new MaximumPermittedIntensity();
		max.maximumPermittedIntensityRatio = 1.0f;
		return max;
	}
	
	/**
	 * Parses a maximum permitted intensity from a byte in the range 0 to 32, representing
	 * 0% to 100% power in increments of 3.125%. Returns null if the byte is out of range.
	 */
	public static MaximumPermittedIntensity fromByte(byte maximumPermittedIntensity)
	{
		MaximumPermittedIntensity max = null;

		// Negative bytes and values above 32 return null, e.g. 16 gives ratio 0.5.
		if (maximumPermittedIntensity >= 0 && maximumPermittedIntensity <= 32)
		{
			float ratio = ((float)(maximumPermittedIntensity)) / 32.0f;
			max = new MaximumPermittedIntensity(ratio);
		}

		return max;
	}
	
	/**
	 * Parses a maximum permitted intensity from a big-endian unsigned short representing
	 * 0% to 100% power in increments of 0.1%. 
	 * @see MaximumPermittedIntensity#fromShort(short)
	 */
	public static MaximumPermittedIntensity fromShort( byte[] bytes, int firstIndex)
	{
		// The masks stop sign extension of the two bytes, e.g. 0x03, 0xE8 is 1000, ratio 1.0.
		// There is no range check, so 65535 gives 65.535.
		int i = (((bytes[firstIndex] << 8) & 0xff00) | ((bytes[firstIndex+1]) & 0xff)) & 0xffff;
		float ratio = (float)(i) / 1000.0f;
		MaximumPermittedIntensity max = new MaximumPermittedIntensity(ratio);
		return max;
	}
	
	/**
	 * Parses a maximum permitted intensity from a short representing 0% to 100% power
	 * in increments of 0.1%. 
	 */
	public static MaximumPermittedIntensity fromShort(short maxShort )
	{
		// Takes the short as signed, so values from 0x8000 up give a negative ratio, unlike the
		// byte-array overload.
		float ratio = (float)(maxShort) / 1000.0f;
		MaximumPermittedIntensity max = new MaximumPermittedIntensity(ratio);
		return max;
	}

	/**
	 * Creates a maximum permitted intensity from a raw ratio where 0.0 is 0% and 1.0 is 100%. 
	 */
	public static MaximumPermittedIntensity fromRatio(float ratio_)
	{
		// The ratio is stored as given, without clamping to 0.0–1.0.
		MaximumPermittedIntensity max = new MaximumPermittedIntensity(ratio_);
		return max;
	}
	
	// Parcelable
	public static final Parcelable.Creator<MaximumPermittedIntensity> CREATOR = new Parcelable.Creator<MaximumPermittedIntensity>()
	{
		@Override
		public MaximumPermittedIntensity createFromParcel(Parcel in)
		{
			return new MaximumPermittedIntensity(in);
		}

		@Override
		public MaximumPermittedIntensity[] newArray(int size)
		{
			return new MaximumPermittedIntensity[size];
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
		// Only the float is written, and the Parcel constructor reads back just that float.
		dest.writeFloat(maximumPermittedIntensityRatio);
	}

	private MaximumPermittedIntensity(Parcel in)
	{
		this(in.readFloat());
	}
}
