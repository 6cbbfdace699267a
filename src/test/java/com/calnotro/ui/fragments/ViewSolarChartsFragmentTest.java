/*
 * Opens the solar calculator through SolarCalculatorActivityTest.start, taps Autonomy, and checks
 * the tab host that fragment_frame then holds: three tabs with Autonomy current, data sets of 36
 * entries in each of the first two charts, and no data in the third. The RealTabHost shadows named
 * in @Config let the platform TabHost build its real tab content, which getCurrentView returns.
 */
package com.calnotro.ui.fragments;

import android.widget.TabHost;

import com.avlite.avlitepro.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.calnotro.ui.activities.SolarCalculatorActivity;
import com.calnotro.ui.activities.SolarCalculatorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The chart page that the solar calculator's autonomy field opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ViewSolarChartsFragmentTest {
    @Test
    public void autonomyChartsHoldOneEntryAMonth() {
        SolarCalculatorActivity a = SolarCalculatorActivityTest.start().get();
        SolarCalculatorActivityTest.tap(a, "Autonomy");
        // The chart fragment's root view is the TabHost itself, so its view is cast directly.
        TabHost tabs = (TabHost) a.getFragmentManager().findFragmentById(R.id.fragment_frame).getView();
        assertEquals("Autonomy", tabs.getCurrentTabTag());
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // three simulated years: 36 months in each line (charge level, autonomy) and bar set
        int[] setsPerTab = {4, 2};
        // Only the first two tabs hold data; the first chart has four sets and the second two, as
        // setsPerTab lists in tab order.
        for (int tab = 0; tab < 2; tab++) {
            tabs.setCurrentTab(tab);
            // Switching tabs makes that tab's content current, and that view is the chart whose
            // data is read.
            ChartData<?> data = ((Chart<?>) tabs.getCurrentView()).getData();
            assertEquals(setsPerTab[tab], data.getDataSetCount());
            for (int set = 0; set < setsPerTab[tab]; set++) {
                assertEquals(36, data.getDataSetByIndex(set).getEntryCount());
            }
        }
        // The third chart was never given data, so getData returns null rather than an empty data
        // object.
        tabs.setCurrentTab(2);
        assertNull(((Chart<?>) tabs.getCurrentView()).getData());  // no daily reports: no power history
    }
}
