package com.calnotro.lantern.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnotro.AppCustomisation;
import com.calnotro.lantern.intensity.VisibleRange;

/**
 * Encapsulates the configured parameters needed to do a solar calculation.  This class only
 * holds the data and does not retrieve it.
 */
public class SolarCalculationOptions implements Parcelable {

    /**
     * True if GPS is enabled
     */
    private boolean hasGps = true;
    /**
     * True if there is an installed GSM unit
     */
    private boolean hasGsm = true;
    /**
     * The geographic percentage of visibility for solar charging.  This depends on the local
     * geographic and weather conditions.
     */
    private VisibleRange.Transmissivity transmissivity = VisibleRange.Transmissivity.TRANSMISSIVITY_0_7411;


    /**
     * Create SolarCalculationOptions
     */
    public SolarCalculationOptions()
    {}

    /**
     * Create SolarCalculationOptions
     *
     * @param hasGPS
     * @param hasGSM
     * @param transmissivity
     */
    public SolarCalculationOptions(
            boolean hasGPS,
            boolean hasGSM,
            VisibleRange.Transmissivity transmissivity
    ) {
        // The transmissivity is stored as given. writeToParcel later calls transmissivity.name()
        // on it.
        this.hasGps = hasGPS;
        this.hasGsm = hasGSM;
        this.transmissivity = transmissivity;
    }


    /**
     *
     * @return true if GPS is enabled
     */
    public boolean hasGps() {
        return hasGps;
    }

    /**
     * @param hasGps set true if GPS is enabled
     */
    public void setHasGps(boolean hasGps) {
        this.hasGps = hasGps;
    }

    /**
     * @return true if a GSM unit is installed
     */
    public boolean hasGsm() {
        return hasGsm;
    }

    /**
     * @param hasGsm set true if a GSM unit is installed
     */
    public void setHasGsm(boolean hasGsm) {
        this.hasGsm = hasGsm;
    }

    /**
     *
     * @return the transmissivity
     */
    public VisibleRange.Transmissivity getTransmissivity() {
        return transmissivity;
    }

    /**
     * @param transmissivity the transmissivity to set
     */
    public void setTransmissivity(VisibleRange.Transmissivity transmissivity) {
        this.transmissivity = transmissivity;
    }

    /**
     * @return a human readable summary of the calculation options
     */
    @Override
    public String toString() {
        // Builds the summary from the fields. For example, GPS on and no GSM unit gives "GPS
        // Enabled. No GSM Installed. ".
        String asString = "";
        if (!hasGps) {
            asString += "GPS Disabled. ";
        }
        else {
            asString += "GPS Enabled. ";
        }
        if (!hasGsm) {
            asString += "No ";
        }
        // "No " above is only a prefix, so this phrase is always appended.
        asString += "GSM Installed. ";
        // The transmissivity part appears only when AppCustomisation.useTransmissivity() returns
        // true.
        if (AppCustomisation.useTransmissivity())
            asString += "Transmissivity " + transmissivity.toString();

        return asString;
    }

    /**
     * Describe the parcel contents
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so 0 is returned.
        return 0;
    }

    /**
     * Write the solar calculation options as a parcel
     *
     * @param dest destination parcel
     * @param flags control mechanism
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the private Parcel constructor: GPS byte, GSM byte, then the
        // transmissivity name. Each boolean goes as a single byte, 1 or 0.
        dest.writeByte((byte) (hasGps ? 1 : 0));
        dest.writeByte((byte) (hasGsm ? 1 : 0));
        // The enum is sent by constant name, and the reader uses valueOf. The name must therefore
        // match a constant of VisibleRange.Transmissivity, and renaming a constant breaks reading.
        dest.writeString(transmissivity.name());
    }

    /**
     * Builder that creates a SolarCalculationOptions from parcel data
     */
    public static final Creator<SolarCalculationOptions> CREATOR = new Creator<SolarCalculationOptions>() {
        /**
         * Build new solar calculation options from a parcel
         *
         * @param in the parcel to unpack
         * @return a new solar calculation options
         */
        @Override
        public SolarCalculationOptions createFromParcel(Parcel in) {
            return new SolarCalculationOptions(in);
        }

        /**
         * Create a list of new solar calculation options
         *
         * @param size size of the list to build
         * @return list of new solar calc options
         */
        @Override
        public SolarCalculationOptions[] newArray(int size) {
            return new SolarCalculationOptions[size];
        }
    };

    /**
     * Build new solar calculation options from a parcel
     *
     * @param in the parcel to unpack
     */
    private SolarCalculationOptions(Parcel in) {
        // Reads in the same order as writeToParcel, and any nonzero byte counts as true. valueOf
        // throws IllegalArgumentException for a name with no matching constant.
        this(in.readByte() != 0,
                in.readByte() != 0,
                VisibleRange.Transmissivity.valueOf(in.readString()));
    }
}
