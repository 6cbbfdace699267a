// Plain stand-in for the charting library's BarChart (the library is not served here): bars in their sets' colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarData getBarData() {
        return mData;
    }

    /** Widens the x range by half a bar at each end, so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /** See BarData.groupBars. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        mData.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    @Override
    protected float xPadding() {
        return mFitBars ? mData.getBarWidth() / 2 : 0;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = pixelX(e.getX() - half);
                float right = pixelX(e.getX() + half);
                float top = pixelY(Math.max(e.getY(), 0), axis);
                mPaint.setColor(set.getColor());
                canvas.drawRect(left, top, right, pixelY(Math.min(e.getY(), 0), axis), mPaint);
                drawValue(canvas, set, i, e, (left + right) / 2, top, right - left);
            }
        }
    }
}
