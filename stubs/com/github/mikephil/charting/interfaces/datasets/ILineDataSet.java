// Plain stand-in for the charting library's ILineDataSet (the library is not served here): a data set drawn as a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IDataSet<Entry> {
    LineDataSet.Mode getMode();
    boolean isDrawCirclesEnabled();
    int getCircleColor();
    float getCircleRadius();
}
