// Plain stand-in for the charting library's Entry (the library is not served here): one x/y point.
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /** Moved by BarData.groupBars. */
    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
