// Plain stand-in for the charting library's LineChart (the library is not served here): lines in their sets' colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Joins each set's points into one stroked path, then draws a circle and a value at each point.
 * Curved sets bend through control points at the horizontal midpoint between neighbouring points,
 * unlike the library, whose curves follow each set's cubic intensity.
 */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            Path path = new Path();
            float lastX = 0;
            float lastY = 0;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = pixelX(e.getX());
                float y = pixelY(e.getY(), axis);
                if (j == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    path.cubicTo((lastX + x) / 2, lastY, (lastX + x) / 2, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * mDensity);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);

            float room = mViewPortHandler.getContentRect().width() / Math.max(1, set.getEntryCount());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = pixelX(e.getX());
                float y = pixelY(e.getY(), axis);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * mDensity, mPaint);
                }
                drawValue(canvas, set, i, e, x, y, room);
            }
        }
    }
}
