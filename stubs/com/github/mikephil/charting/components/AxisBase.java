// Plain stand-in for the charting library's AxisBase (the library is not served here): an axis's range, label positions and formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    /** Label values from the last calculate, and the same shifted half an interval on. */
    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public float mAxisMinimum;
    public float mAxisMaximum;

    private float mCustomMinimum = Float.NaN;
    private float mCustomMaximum = Float.NaN;
    private float mGranularity = 1F;
    private boolean mGranularityEnabled;
    private boolean mCenterAxisLabels;
    private IAxisValueFormatter mValueFormatter;
    private static final int LABEL_COUNT = 6;

    public void setAxisMinimum(float min) {
        mCustomMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMaximum = max;
    }

    /** The smallest step between labels. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** Labels sit between the label values rather than on them. */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * Sets the range (the data's unless set by hand) and about six label values on a round step
     * (1, 2 or 5 times a power of ten, at least the granularity once set).
     */
    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = Float.isNaN(mCustomMinimum) ? dataMin : mCustomMinimum;
        mAxisMaximum = Float.isNaN(mCustomMaximum) ? dataMax : mCustomMaximum;
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum = mAxisMinimum + 1;
        }
        float step = (mAxisMaximum - mAxisMinimum) / LABEL_COUNT;
        float power = (float) Math.pow(10, Math.floor(Math.log10(step)));
        float ratio = step / power;
        step = (ratio > 5 ? 10 : ratio > 2 ? 5 : ratio > 1 ? 2 : 1) * power;
        if (mGranularityEnabled) {
            step = Math.max(step, mGranularity);
        }
        float first = (float) Math.ceil(mAxisMinimum / step) * step;
        int count = (int) ((mAxisMaximum - first) / step) + 1;
        mEntries = new float[count];
        mCenteredEntries = new float[count];
        for (int i = 0; i < count; i++) {
            mEntries[i] = first + i * step;
            mCenteredEntries[i] = mEntries[i] + step / 2;
        }
    }

    /** Where labels go: the label values, or the centred ones. */
    public float[] getLabelPositions() {
        return mCenterAxisLabels ? mCenteredEntries : mEntries;
    }

    public String getFormattedLabel(float value) {
        return mValueFormatter == null ? String.valueOf(value) : mValueFormatter.getFormattedValue(value, this);
    }
}
