// Plain stand-in for the charting library's IDataSet (the library is not served here): what a chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {
    /** Recomputes the cached bounds from the entries' current values. */
    void calcMinMax();
    int getEntryCount();
    T getEntryForIndex(int index);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    int getColor();
    String getLabel();
    YAxis.AxisDependency getAxisDependency();
    IValueFormatter getValueFormatter();
}
