// Plain stand-in for the charting library's Chart (the library is not served here): a View that draws its data plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws, when it has data: a legend line at the top, the data (by the subclass) in a framed
 * area between the axes' labels, and the description at the bottom right. No animation, no
 * touch handling: the whole range is drawn at once.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    /** getChartBitmap's size for a chart that was never laid out. */
    private static final int BITMAP_WIDTH = 800;
    private static final int BITMAP_HEIGHT = 600;

    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private Description mDescription = new Description();
    private boolean mDragEnabled;

    public Chart(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    /** Kept only: this stand-in always shows the whole range, so there is nothing to drag. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** This stand-in does not animate: the data is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** The chart drawn on white at the view's size (laid out at 800 × 600 if it has no size yet). */
    public Bitmap getChartBitmap() {
        if (getWidth() == 0 || getHeight() == 0) {
            measure(MeasureSpec.makeMeasureSpec(BITMAP_WIDTH, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(BITMAP_HEIGHT, MeasureSpec.EXACTLY));
            layout(0, 0, BITMAP_WIDTH, BITMAP_HEIGHT);
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    /** Half a bar at each end for bar charts that fit their bars, else nothing. */
    protected float xPadding() {
        return 0;
    }

    /** Draws the data sets inside mViewPortHandler's content rectangle. */
    protected abstract void drawData(Canvas canvas);

    protected YAxis axisOf(IDataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    protected float pixelX(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - mXAxis.mAxisMinimum) / (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum) * c.width();
    }

    protected float pixelY(float y, YAxis axis) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - axis.mAxisMinimum) / (axis.mAxisMaximum - axis.mAxisMinimum) * c.height();
    }

    /** The set's formatted value above (x, y), if it fits in room pixels. */
    protected void drawValue(Canvas canvas, IDataSet<?> set, int dataSetIndex, Entry e, float x, float y, float room) {
        String text = set.getValueFormatter() == null ? String.valueOf(e.getY())
                : set.getValueFormatter().getFormattedValue(e.getY(), e, dataSetIndex, mViewPortHandler);
        if (mPaint.measureText(text) <= room) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, x, y - 2 * mDensity, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float textSize = mPaint.getTextSize();
        float line = textSize * 1.5F;
        float side = textSize * 5;
        RectF c = mViewPortHandler.getContentRect();
        c.set(side, 2 * line, getWidth() - side, getHeight() - 2 * line);
        mXAxis.calculate(mData.getXMin() - xPadding(), mData.getXMax() + xPadding());
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            axis.calculate(Math.min(0, mData.getYMin(axis.getAxisDependency())), mData.getYMax(axis.getAxisDependency()));
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(c, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        canvas.restore();

        // Axis labels.
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? c.top - textSize / 2 : c.bottom + line;
        // A centred label names the span that starts at its label value, so that value is formatted.
        float[] positions = mXAxis.getLabelPositions();
        for (int i = 0; i < positions.length; i++) {
            float x = positions[i];
            if (x >= mXAxis.mAxisMinimum && x <= mXAxis.mAxisMaximum) {
                canvas.drawText(mXAxis.getFormattedLabel(mXAxis.mEntries[i]), pixelX(x), labelY, mPaint);
            }
        }
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            boolean left = axis == mAxisLeft;
            mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (float y : axis.getLabelPositions()) {
                if (y >= axis.mAxisMinimum && y <= axis.mAxisMaximum) {
                    canvas.drawText(axis.getFormattedLabel(y), left ? c.left - textSize / 2 : c.right + textSize / 2,
                            pixelY(y, axis) + textSize / 3, mPaint);
                }
            }
        }

        // Legend: a square of each set's colour and its label.
        mPaint.setTextAlign(Paint.Align.LEFT);
        float legendX = c.left;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<?> set = mData.getDataSetByIndex(i);
            mPaint.setColor(set.getColor());
            canvas.drawRect(legendX, line - textSize, legendX + textSize, line, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), legendX + textSize * 1.5F, line, mPaint);
            legendX += textSize * 3 + mPaint.measureText(set.getLabel());
        }

        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), getWidth() - textSize / 2, getHeight() - textSize / 2, mPaint);
    }
}
