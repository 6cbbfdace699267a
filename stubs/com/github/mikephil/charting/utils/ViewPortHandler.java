// Plain stand-in for the charting library's ViewPortHandler (the library is not served here): the area the data is drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    /** The chart sets this on every draw, before the data is drawn. */
    public RectF getContentRect() {
        return mContentRect;
    }
}
