package com.calnotro.lantern.types;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.avlite.avlitepro.R;

import java.util.Locale;

/**
 * Object representation of Intensity related values
 */

public class LanternIntensity implements Parcelable
{

	/**
	 * The presets offered for selection, in display order.
	 */
	public static PredefinedIntensity[] SelectableIntensities = new PredefinedIntensity[]{PredefinedIntensity.IntensityLow, PredefinedIntensity.IntensityMedium, PredefinedIntensity.IntensityMediumHigh, PredefinedIntensity.IntensityHigh};
	public static final Parcelable.Creator<LanternIntensity> CREATOR = new Parcelable.Creator<LanternIntensity>()
	{
		@Override
		public LanternIntensity createFromParcel(Parcel in)
		{
			return new LanternIntensity(in);
		}

		@Override
		public LanternIntensity[] newArray(int size)
		{
			return new LanternIntensity[size];
		}
	};
	/**
	 * Either a PWM step from 0 to 32 (32 is 100%), a preset code, or -1 for not set.
	 */
	private int intensity;
	private PredefinedIntensity predefinedIntensity;

	/**
	 * Default object constructor. Sets the Intensity to -1 (not set)
	 */
	public LanternIntensity()
	{
		this.intensity = -1;
		this.predefinedIntensity = PredefinedIntensity.IntensityUnknown;
	}

	public LanternIntensity(int intensity)
	{
		this.intensity = intensity;
		this.predefinedIntensity = PredefinedIntensity.IntensityUnknown;
	}

	public LanternIntensity(int intensity, PredefinedIntensity predefinedIntensity)
	{
		this.predefinedIntensity = predefinedIntensity;
		this.intensity = intensity;
	}

	public LanternIntensity(int pwm, MaximumPermittedIntensity maximumPermitted){
		this.intensity = pwm;
		this.predefinedIntensity = PredefinedIntensity.IntensityUnknown;
	}




    /**
     * The preset percent is scaled by the permitted maximum. Medium 50% with ratio 0.5 gives 50 *
     * 0.5 * 32 / 100 = 8 steps. With ratio 1 it gives 16 steps.
     */
    public static LanternIntensity fromPresetWithMaximum(PredefinedIntensity predefinedIntensity,
                                                         MaximumPermittedIntensity maximumPermittedIntensity){
	    // PWM duty cycle in terms of x% of 0 to 32 where 0 is 0%, and 32 is 100%
        // presets are in terms of N% of the total available intensity, not in terms of the total
        // PWM range
	    // therefore we have to adjust for the MaximumPermittedIntensity
        int pwm = (int)Math.round((((float)predefinedIntensity.getPercent() *
                maximumPermittedIntensity.getMaximumPermittedIntensityRatio() * 32.0f) / 100.0f));
    	return new LanternIntensity(pwm, predefinedIntensity);
    }

	/**
	 * fromByte
	 * returns instance of Intensity object for a given byte.
	 * @param intensityByte the byte which represents the Intensity value
	 * @return LanternIntensity object containing the Intensity.
	 */
	public static LanternIntensity fromByte(byte intensityByte){
		LanternIntensity intensity;
	    // Bytes 0 to 32 are raw PWM steps. Anything else is treated as a preset code.
	    if(intensityByte >= 0 && intensityByte <= 32){
	        // Intensity to PWM ratio... requires the ratio of MaximumPermittedIntensity for further
			// processing... then can result in a percentage
            // (PWM / (32 * MaximumPermittedIntensity ratio)) * 100

            intensity = new LanternIntensity(intensityByte);
        }else{
	        PredefinedIntensity pre = PredefinedIntensity.fromByte(intensityByte);
            // Integer division truncates, so Medium gives 50 * 32 / 100 = 16 and Boost gives 48.
            // An unmatched byte gives IntensityUnknown and 0 steps.
            intensity = new LanternIntensity(((pre.getPercent() * 32)/100), pre);
        }
        return intensity;
	}

	/**
	 * fromShort
	 * returns instance of Intensity object for a 2 byte sequence.
	 * @param bytes the bytes that represents the Intensity values
	 * @param firstIndex index of the PWM byte; the predefined intensity byte follows it
	 * @return LanternIntensity object containing the Intensity.
	 */

	public static LanternIntensity fromShort(byte[] bytes, int firstIndex)
	{
		// firstIndex holds the PWM byte, read unsigned from 0 to 255. The next byte holds the
		// preset code. An unmatched preset, including 0x00, leaves a plain PWM value.
		PredefinedIntensity predefinedIntensity = PredefinedIntensity.fromByte(bytes[firstIndex+1]);
		int pwm =	(int)bytes[firstIndex] & 0xff;
		LanternIntensity intensity;
		if(predefinedIntensity != PredefinedIntensity.IntensityUnknown)
		{
			// Intensity to PWM ratio... requires the ratio of MaximumPermittedIntensity for further
			// processing... then can result in a percentage
			// (PWM / (32 * MaximumPermittedIntensity ratio)) * 100
			intensity = new LanternIntensity(pwm, predefinedIntensity);
		}
		else
		{
			intensity = new LanternIntensity(pwm);
		}
		return intensity;
	}




    /**
     * fromString
     * Returns an intensity parsed from a percentage string.
     * @param intensityString the string which represents the Intensity as a percentage
     * @return LanternIntensity The LanternIntensity object, or null if the string cannot be parsed
     */

    public static LanternIntensity fromString(String intensityString)
    {
        LanternIntensity intensity = null;
        try {
            // The "%" is removed and the rest is parsed as decimal. 3.125 is 100 / 32, and the
            // result is truncated, so "50%" gives 16 and "10%" gives 3.
            int i = Integer.valueOf(intensityString.replace("%", ""));
            intensity = new LanternIntensity((int) ((float)i / 3.125f));
        } catch (NumberFormatException e) {
            // unparsable string, return null
        }
        return intensity;
    }

	public int getIntensity()
	{
        return intensity;
	}

	public PredefinedIntensity getPredefinedIntensity(){
    	return predefinedIntensity;
	}

	/**
	 * getRatio
	 * Returns the Intensity value as a ratio. Can be used in conjunction with a radius to
	 * interpolate the range at which the Lantern can be seen
	 * @return float of the Intensity value as a ratio
	 */

	public float getRatio()
	{
		// The permitted maximum is not applied here, so 16 steps gives 0.5 and 32 steps gives 1.0.
		return ((float)intensity * 3.125f) / 100.0f;
	}

	/**
	 * getPwmDutyCycle
	 * Returns the Intensity value as the Duty Cycle PWM value
	 * @return float the PWM value for a Predefined Intensity Value
	 */
	public float getPwmDutyCycle(MaximumPermittedIntensity maximumPermittedIntensity){
		// The stored preset decides, so a preset read with a PWM byte of 0 still gives its duty
		// cycle, and a raw PWM of 131 stays a PWM value rather than being read as Medium (0x83).
		PredefinedIntensity predefined = predefinedIntensity;
		float dutyCycle;
		if(predefined != PredefinedIntensity.IntensityUnknown) {
			dutyCycle = (float)predefined.getPercent() / 100f * maximumPermittedIntensity.getMaximumPermittedIntensityRatio();
		}else {
			dutyCycle = ((float)intensity * 3.125f) / 100.0f;
		}
		return dutyCycle;
	}

	/**
	 * toString
	 * Returns the Intensity value to String Format
	 * @return String of the Intensity value
	 */
	public String toString(MaximumPermittedIntensity maximumPermittedIntensity)
	{
		String result = "";
		// A known preset takes priority over the numeric value.
		if(predefinedIntensity != PredefinedIntensity.IntensityUnknown){
			result = predefinedIntensity.toString();
		}else{
			if(intensity != -1)
			{
				// The percent is relative to the permitted maximum. 8 steps at ratio 0.5 gives 8 *
				// 3.125 / 0.5 = 50%. Values above 32 are shown as raw hex, so 131 shows as "83".
				if(intensity <= 32){
				    // The cast truncates, while the Context overload rounds. 7 steps at ratio 1 is
				    // 21.875, shown as "21%" here and "22%" there.
				    int percent = (int)((float)intensity * 3.125f / maximumPermittedIntensity.getMaximumPermittedIntensityRatio());
					result = Integer.toString(percent) + "%";
				}else{
					result = Integer.toHexString(intensity);
				}
			}
		}
		return result;
	}

	public String toString(Context context, MaximumPermittedIntensity maximumPermittedIntensity)
	{
		String result = "";
		if(predefinedIntensity != PredefinedIntensity.IntensityUnknown){
			// Shows the localized preset name, where the other overload shows the constant name.
			result = context.getString(predefinedIntensity.getName());
		}else{
			if(intensity != -1)
			{
				if(intensity <= 32){
				    double percent = intensity * 3.125f / maximumPermittedIntensity.getMaximumPermittedIntensityRatio();
					result = String.format(Locale.getDefault(),"%.0f%%", percent);
				}else{
					result = Integer.toHexString(intensity);
				}
			}
		}
		return result;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The preset goes as its code, after the number.
		dest.writeInt(intensity);
		dest.writeByte(predefinedIntensity.getValue());
	}

	private LanternIntensity(Parcel in)
	{
		this(in.readInt(), PredefinedIntensity.fromByte(in.readByte()));
	}

	public enum PredefinedIntensity{
		/**
		 * 0x00 is also the fallback for unmatched codes. Preset codes from 0x80 up are negative as
		 * Java bytes, so they never overlap PWM steps 0 to 32.
		 */
		IntensityUnknown ((byte) 0x00, R.string.intensity_unknown, 0),
		IntensityOff 	((byte) 0x80,R.string.intensity_off, 0),
		IntensityMinimum 	 ((byte) 0x81,R.string.intensity_minimum, 3),
		IntensityLow ((byte) 0x82,R.string.intensity_low, 25),
		IntensityMedium ((byte) 0x83,R.string.intensity_medium, 50),
		IntensityMediumHigh	 	((byte) 0x84,R.string.intensity_medium_high, 75),
		IntensityHigh	 	((byte) 0x85,R.string.intensity_high, 100),
		/**
		 * Percents above 100 map to more than 32 steps. The CASA presets have 0 percent and so map
		 * to 0 steps.
		 */
		IntensityBoost	 	((byte) 0x86,R.string.intensity_boost, 150),
		IntensityDouble	 	((byte) 0x87,R.string.intensity_double, 200),
		IntensityMaximum	 	((byte) 0x88,R.string.intensity_maximum, 100),
		IntensityICAOLow	 	((byte) 0x89,R.string.intensity_icao_low, 20),
		IntensityICAOMedium	 	((byte) 0x8A,R.string.intensity_icao_medium, 40),
		IntensityICAOHigh	 	((byte) 0x8B,R.string.intensity_icao_high, 100),
		IntensityDiagnostic	 	((byte) 0x8C,R.string.intensity_diagnostic, 100),
		IntensityICAO_Boost	 	((byte) 0x8D,R.string.intensity_icao_boost, 150),
		IntensityICAO_TypeA_Obs	 	((byte) 0x8E,R.string.intensity_icao_a_obs, 100),
		IntensityICAO_TypeB_Obs	 	((byte) 0x8F,R.string.intensity_icao_b_obs, 100),
		IntensityFAA_L810_Obs	 	((byte) 0x90,R.string.intensity_faa_l810_obs, 100),
		IntensityFAA_Low	 	((byte) 0x91,R.string.intensity_faa_low, 10),
		IntensityFAA_Medium	 	((byte) 0x92,R.string.intensity_faa_medium, 30),
		IntensityFAA_High	 	((byte) 0x93,R.string.intensity_faa_high, 100),
		IntensityFAA_Boost	 	((byte) 0x94,R.string.intensity_faa_boost, 150),
		IntensityNATO_Low	 	((byte) 0x95,R.string.intensity_nato_low, 10),
		IntensityNATO_Medium	 	((byte) 0x96,R.string.intensity_nato_medium, 30),
		IntensityNATO_High	 	((byte) 0x97,R.string.intensity_nato_high, 100),
		IntensityNATO_Boost	 	((byte) 0x98,R.string.intensity_nato_boost, 150),
		IntensityCASA_Low	 	((byte) 0x99,R.string.intensity_casa_low, 0),
		IntensityCASA_Medium	 	((byte) 0x9A,R.string.intensity_casa_medium, 0),
		IntensityCASA_High	 	((byte) 0x9B,R.string.intensity_casa_high, 0),
		IntensityCASA_Boost	 	((byte) 0x9C,R.string.intensity_casa_boost, 0);

		private byte value;
		private int name;
		private int percent;
		PredefinedIntensity(byte value,int name, int percent){
			this.value = value;
			this.name = name;
			this.percent = percent;
		}

		@Override
		public String toString() {
			return name();
		}

		public byte getValue(){
			return value;
		}
		public int getPercent(){
			return percent;
		}
		public int getName() {
			return name;
		}
		public static PredefinedIntensity fromByte(byte character){
			PredefinedIntensity type = IntensityUnknown;
			// The last match wins. No match gives IntensityUnknown.
			for(PredefinedIntensity value: PredefinedIntensity.values()){
				if(value.value == character){
					type = value;
				}
			}
			return type;
		}

	}
}
