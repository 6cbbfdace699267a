package com.calnotro.lantern.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnotro.lantern.types.MaximumPermittedIntensity;

/**
 * Candela rating of a lantern, plus the achievable intensity after applying the maximum permitted
 * ratio. Sent between components as a Parcelable.
 */
public class PeakIntensityRating implements Parcelable{

	/**
	 * Maximum rated intensity of the light at full power (no limiting).
	 */
	private int peakIntensityCandela; 
	
	/**
	 * Maximum proportion of light output allowed
	 */
	private MaximumPermittedIntensity maximumPermittedIntensity;

	/**
	 * Peak current consumption.
	 */
	private float peakLightCurrent_mA;
	
	/**
	 * Result of performing the scaling of MaximumPermittedIntensity on the peakIntensityRating.
	 */
	private int maximumAchievableIntensityCandela;

	/**
	 * Constructor with initial values. maximumAchievableIntensityCandela is automatically calculated from the other parameters.
	 * @param peakIntensityCandela - Initial peak intensity of the light at full power, in candela.
	 * @param maximumPermittedIntensity - The limiting factor on the peak intensity, relative to the total rated intensity
	 * @param peakLightCurrent_mA - Initial peak current consumption for the light
	 */
	public PeakIntensityRating(int peakIntensityCandela, MaximumPermittedIntensity maximumPermittedIntensity, float peakLightCurrent_mA) {
		super();
		this.peakIntensityCandela = peakIntensityCandela;
		this.maximumPermittedIntensity = maximumPermittedIntensity;
		this.peakLightCurrent_mA = peakLightCurrent_mA;
		calculateMaximumAchievableIntensity();
	}

	public PeakIntensityRating() {
		// Set some 'reasonable' default values.
		super();
		// -1 marks an unknown rating. The achievable intensity is set to 0 directly rather than
		// computed.
		this.peakIntensityCandela = -1;
		this.maximumPermittedIntensity = MaximumPermittedIntensity.allowFullPower();
		this.peakLightCurrent_mA = 0.0f;
		maximumAchievableIntensityCandela = 0;
	}
	
	private void calculateMaximumAchievableIntensity() {
		// Adding 0.5 rounds half up for non-negative results, e.g. 333 cd × 0.5 = 166.5 gives 167.
		// maximumPermittedIntensity must not be null here.
		maximumAchievableIntensityCandela = (int) (peakIntensityCandela * maximumPermittedIntensity.getMaximumPermittedIntensityRatio() + 0.5f);
	}

	/*
	 * Getters/setters
	 */
	
	public int getPeakIntensityCandela() {
		return peakIntensityCandela;
	}

	public MaximumPermittedIntensity getMaximumPermittedIntensity() {
		return maximumPermittedIntensity;
	}

	public float getPeakLightCurrent_mA() {
		return peakLightCurrent_mA;
	}

	public int getMaximumAchievableIntensityCandela() {
		return maximumAchievableIntensityCandela;
	}

	public void setPeakIntensityCandela(int peakIntensityCandela) {
		this.peakIntensityCandela = peakIntensityCandela;
		calculateMaximumAchievableIntensity();
	}

	public void setMaximumPermittedIntensity(MaximumPermittedIntensity maximumPermittedIntensity) {
		this.maximumPermittedIntensity = maximumPermittedIntensity;
		calculateMaximumAchievableIntensity();
	}

	/**
	 * Current does not affect the achievable intensity, so nothing is recalculated.
	 */
	public void setPeakLightCurrent_mA(float peakLightCurrent_mA) {
		this.peakLightCurrent_mA = peakLightCurrent_mA;
	}
	
	
	/*
	 * Parcelable setup
	 */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor. The achievable intensity is not written;
        // it is recomputed on read.
        dest.writeInt(peakIntensityCandela);
        dest.writeParcelable(maximumPermittedIntensity, flags);
        dest.writeFloat(peakLightCurrent_mA);
    }

    public static final Parcelable.Creator<PeakIntensityRating> CREATOR
            = new Parcelable.Creator<PeakIntensityRating>() {

        @Override
        public PeakIntensityRating createFromParcel(Parcel in) {
            return new PeakIntensityRating(in);
        }


        @Override
        public PeakIntensityRating[] newArray(int size) {
            return new PeakIntensityRating[size];
        }
    };

    private PeakIntensityRating(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the order they were
        // written.
        this(in.readInt(), (MaximumPermittedIntensity) in.readParcelable(MaximumPermittedIntensity.class.getClassLoader()), in.readFloat());
    }
}
