/*
 * Holds twelve monthly float values, built either from the text columns the database readers slice
 * out of a table line or from a float array, with zeros filling any month not supplied. Minimum,
 * maximum and average always span all twelve slots, so padded zeros count. The object crosses
 * Parcel boundaries as a float array rebuilt through the array constructor.
 */
package com.calnotro.lantern.intensity;

import android.os.Parcel;
import android.os.Parcelable;

public class ValuesByMonth implements Parcelable {

    private float[] valuesInMonth;

    /**
     * Entries past the twelfth are ignored, and a non-numeric entry makes Float.parseFloat throw
     * NumberFormatException; for example {"5.1","4.2"} gives 5.1, 4.2 and then ten zeros.
     */
    public ValuesByMonth(String resource[]) {
        valuesInMonth = new float[12];

        for (int i = 0; i < 12; i++) {
            if (i < resource.length)
                valuesInMonth[i] = Float.parseFloat(resource[i]);
            else
                valuesInMonth[i] = 0;
        }
    }

    public ValuesByMonth(float[] resource) {
        valuesInMonth = new float[12];

        for (int i = 0; i < 12; i++) {
            if (i < resource.length)
                valuesInMonth[i] = resource[i];
            else
                valuesInMonth[i] = 0;
        }
    }

    public float getMaximum() {
        float maxValue = valuesInMonth[0];

        for (int i = 1; i < 12; i++) {
            if (valuesInMonth[i] > maxValue)
                maxValue = valuesInMonth[i];
        }

        return maxValue;
    }

    public float getMinimum() {
        float minValue = valuesInMonth[0];

        for (int i = 1; i < 12; i++) {
            if (valuesInMonth[i] < minValue)
                minValue = valuesInMonth[i];
        }

        return minValue;
    }

    public float getAverage() {
        // Summing from slot 0 and dividing by 12 averages every slot, padding included.
        float sumValue = valuesInMonth[0];

        for (int i = 1; i < 12; i++)
            sumValue += valuesInMonth[i];

        return sumValue / 12.0f;
    }

    /**
     * Months are zero-based, and any index outside 0..11 returns 0 instead of throwing.
     */
    public float getByMonth(int month) {
        float result = 0;

        if (month >= 0 && month <= 11)
            result = valuesInMonth[month];

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(valuesInMonth);
    }

    public static final Creator<ValuesByMonth> CREATOR = new Creator<ValuesByMonth>() {
        @Override
        public ValuesByMonth createFromParcel(Parcel in) {
            return new ValuesByMonth(in);
        }

        @Override
        public ValuesByMonth[] newArray(int size) {
            return new ValuesByMonth[size];
        }
    };

    /**
     * Reading through the array constructor trims or pads the stored array back to twelve values.
     */
    private ValuesByMonth(Parcel in) {
        this(in.createFloatArray());
    }
}
