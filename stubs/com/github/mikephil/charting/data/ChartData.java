// Plain stand-in for the charting library's ChartData (the library is not served here): the data sets of a chart and their bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> mDataSets;
    private float mXMin, mXMax, mYMin, mYMax;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        calcMinMax();
    }

    /** Recomputes the bounds from the sets' cached bounds (see IDataSet.calcMinMax). */
    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0) {
                mXMin = Math.min(mXMin, set.getXMin());
                mXMax = Math.max(mXMax, set.getXMax());
                mYMin = Math.min(mYMin, set.getYMin());
                mYMax = Math.max(mYMax, set.getYMax());
            }
        }
        if (mXMin > mXMax) {
            mXMin = mXMax = mYMin = mYMax = 0;
        }
    }

    public void notifyDataChanged() {
        calcMinMax();
    }

    public void addDataSet(T set) {
        mDataSets.add(set);
        calcMinMax();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    /** The lowest or highest y of the sets on that axis; of all sets when none is on it. */
    public float getYMin(YAxis.AxisDependency axis) {
        return bound(axis, -1, mYMin);
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return bound(axis, 1, mYMax);
    }

    private float bound(YAxis.AxisDependency axis, int sign, float all) {
        float bound = -sign * Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() > 0 && set.getAxisDependency() == axis) {
                bound = sign > 0 ? Math.max(bound, set.getYMax()) : Math.min(bound, set.getYMin());
            }
        }
        return bound == -sign * Float.MAX_VALUE ? all : bound;
    }
}
