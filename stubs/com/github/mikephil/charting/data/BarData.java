// Plain stand-in for the charting library's BarData (the library is not served here): the bar data sets, bar width and grouping.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    /** In x units. */
    private float mBarWidth = 0.85F;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Puts the n-th entry of every set side by side in group n. A group is
     * groupSpace + sets × (bar width + barSpace) wide, group n starts at fromX + n × that width,
     * with half the group space at each end and half the bar space each side of a bar; each
     * entry's x becomes its bar's centre. Cached bounds are left as they were: call calcMinMax
     * on the sets and notifyDataChanged afterwards.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        List<IBarDataSet> sets = getDataSets();
        float groupWidth = groupSpace + sets.size() * (mBarWidth + barSpace);
        int groups = 0;
        for (IBarDataSet set : sets) {
            groups = Math.max(groups, set.getEntryCount());
        }
        for (int g = 0; g < groups; g++) {
            float x = fromX + g * groupWidth + groupSpace / 2 + barSpace / 2 + mBarWidth / 2;
            for (IBarDataSet set : sets) {
                if (g < set.getEntryCount()) {
                    set.getEntryForIndex(g).setX(x);
                }
                x += mBarWidth + barSpace;
            }
        }
    }
}
