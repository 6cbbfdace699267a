/*
 * Builds three MPAndroidChart charts from arguments that newInstance stores in the fragment's
 * Bundle and onCreate reads back. The first is a grouped bar chart of monthly battery charge
 * figures. The second is a line chart of start-of-month charge fraction and autonomy days. The
 * third is a daily power history of minimum and maximum battery voltage, with optional load and
 * charge milliamp-hours. onCreateView builds all three and places them in a TabHost, opening the
 * tab chosen by ChartDisplay. addChartsToIntent needs the tabHost field that onCreateView sets; it
 * renders each chart with data to a PNG and attaches content URIs to a send intent, and the inner
 * formatter classes turn plotted floats into label text.
 */
package com.calnotro.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.avlite.avlitepro.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.calnotro.lantern.intensity.SolarCalcSolution;
import com.calnotro.lantern.state.BatteryLevel;
import com.calnotro.lantern.types.BatteryDailyReport;
import com.calnotro.lantern.types.CSensorDailyReport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows charts of solar calculation results.
 */
public class ViewSolarChartsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_SOLUTION = "solution";
    /**
     * Bundle keys; the chart display choice is stored as its enum name so it travels as a plain
     * String.
     */
    private static final String ARG_CHART_DISPLAY = "chartDisplay";
    private static final String ARG_CSENSOR_REPORT = "csensorDailyReport";
    private static final String ARG_BATTERY_REPORT = "batteryDailyReport";

    /**
     * The charts are built in onCreateView and returned by the tab content factories, so
     * addChartsToIntent reaches them as the TabHost's current view.
     */
    private BarChart barChart;
    private LineChart lineChart;
    private LineChart powerHistoryChart;

    /**
     * Filled from the arguments in onCreate. A null mSolution leaves the bar and autonomy charts
     * without data, and a null batteryDailyReport leaves the power history empty.
     * cSensorDailyReport only adds the right-axis mAh series.
     */
    private SolarCalcSolution mSolution;
    private ChartDisplay mChartDisplay;
    private CSensorDailyReport cSensorDailyReport;
    private BatteryDailyReport batteryDailyReport;
    /**
     * Set in onCreateView; addChartsToIntent dereferences it, so it must run only after the view
     * exists.
     */
    private TabHost tabHost;

    /**
     * Picks the tab that is current when the view first appears; anything other than
     * AUTONOMY_CHART or SOLAR_CHARGE_CHART opens the power history tab.
     */
    public enum ChartDisplay {
        AUTONOMY_CHART,
        SOLAR_CHARGE_CHART,
        POWER_HISTORY_CHART
    }

    /**
     * chartDisplay must be non-null because name() is called on it, while the three parcelables
     * may be null. Putting them in the arguments Bundle lets onCreate read them again when the
     * fragment is recreated.
     */
    public static ViewSolarChartsFragment newInstance(
            SolarCalcSolution solution,
            ChartDisplay chartDisplay,
            CSensorDailyReport cSensorDailyReport,
            BatteryDailyReport batteryDailyReport) {
        ViewSolarChartsFragment fragment = new ViewSolarChartsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SOLUTION, solution);
        args.putString(ARG_CHART_DISPLAY, chartDisplay.name());
        args.putParcelable(ARG_CSENSOR_REPORT, cSensorDailyReport);
        args.putParcelable(ARG_BATTERY_REPORT, batteryDailyReport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mSolution = args.getParcelable(ARG_SOLUTION);
            // A missing key falls back to SOLAR_CHARGE_CHART; a stored string that matches no
            // constant makes valueOf throw IllegalArgumentException.
            mChartDisplay = ChartDisplay.valueOf(args.getString(ARG_CHART_DISPLAY, ChartDisplay.SOLAR_CHARGE_CHART.name()));
            cSensorDailyReport = args.getParcelable(ARG_CSENSOR_REPORT);
            batteryDailyReport = args.getParcelable(ARG_BATTERY_REPORT);

        }
    }

    /**
     * Builds every chart first, then creates the tabs in the order charge, autonomy, power
     * history, each tab showing one of the prebuilt charts.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_view_solar_charts, container, false);

        // Create charts.
        barChart = new BarChart(getActivity());
        // Created in code with the activity context rather than inflated from the layout; they
        // become tab content below.
        lineChart = new LineChart(getActivity());

        // Create bar chart.
        {
            // create the data.
            List<BarEntry> chargeStartEntries = new ArrayList<>();
            // Four parallel lists with one entry per month, all sharing the same x so groupBars
            // can line them up into one group per month.
            List<BarEntry> chargeGainEntries = new ArrayList<>();
            List<BarEntry> chargeConsumedEntries = new ArrayList<>();
            List<BarEntry> chargeExtraEntries = new ArrayList<>();

            // Without a solution the bar chart and the line chart have no data.
            if (mSolution != null) {
                // x starts as the month's position in monthCalculations (0, 1, 2, ...); groupBars
                // later rewrites these positions.
                int i = 0;
                for (SolarCalcSolution.SolarCalcOutputForMonth m : mSolution.monthCalculations) {
                    chargeStartEntries.add(new BarEntry(i , (float) m.chargeStart));
                    chargeGainEntries.add(new BarEntry(i , (float) m.chargeGain()));
                    chargeConsumedEntries.add(new BarEntry(i , (float) m.chargeConsumed));
                    chargeExtraEntries.add(new BarEntry(i , (float) m.chargeExtra()));
                    i++;
                }

                // Each data set becomes one bar inside every month group, and its value labels use
                // AmpHoursValueFormatter, e.g. 12.34 shows as "12.3Ah".
                BarDataSet chargeStartDataSet = new BarDataSet(chargeStartEntries, "Charge Start");
                chargeStartDataSet.setColor(Color.rgb(0, 100, 0));
                chargeStartDataSet.setValueFormatter(new AmpHoursValueFormatter());

                BarDataSet chargeGainDataSet = new BarDataSet(chargeGainEntries, "Charge Gain");
                chargeGainDataSet.setColor(Color.rgb(0, 0, 200));
                chargeGainDataSet.setValueFormatter(new AmpHoursValueFormatter());

                BarDataSet chargeConsumedDataSet = new BarDataSet(chargeConsumedEntries, "Charge Consumed");
                chargeConsumedDataSet.setColor(Color.rgb(135, 5, 52));
                chargeConsumedDataSet.setValueFormatter(new AmpHoursValueFormatter());

                BarDataSet chargeExtraDataSet = new BarDataSet(chargeExtraEntries, "Charge Extra");
                chargeExtraDataSet.setColor(Color.rgb(116, 244, 66));
                chargeExtraDataSet.setValueFormatter(new AmpHoursValueFormatter());

                List<IBarDataSet> barDataSets = new ArrayList<>();
                barDataSets.add(chargeStartDataSet);
                barDataSets.add(chargeGainDataSet);
                barDataSets.add(chargeConsumedDataSet);
                barDataSets.add(chargeExtraDataSet);

                // The order the sets were added fixes the bar order inside each group: start,
                // gain, consumed, extra.
                BarData barData = new BarData(barDataSets);

                // adjust the chart.
                barChart.setData(barData);
                barChart.setFitBars(true);
                barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                barChart.getDescription().setText("Battery Charge Profile");
                barChart.setDragEnabled(true);
                // groupBars(fromX 0, groupSpace 0.8, barSpace 0.2) moves every entry's x so groups
                // sit side by side from 0. With the library's default bar width of 0.85 and four
                // sets, each group spans (0.85+0.2)*4+0.8 = 5.0, so month i starts at 5i.
                barChart.groupBars(0, 0.8F, 0.2F);
                // The x values changed in groupBars, so each set's min/max is recalculated before
                // notifyDataChanged updates the totals that getXMax reads.
                for (IBarDataSet iBarDataSet : barChart.getBarData().getDataSets()) {
                    iBarDataSet.calcMinMax();
                }

                barChart.getBarData().notifyDataChanged();
                // The axis ends 0.9 past the last grouped x so the final group's bars are not
                // clipped; the minimum of 0 matches groupBars' fromX.
                barChart.getXAxis().setAxisMaximum(barChart.getBarData().getXMax() + 0.9F);
                barChart.getXAxis().setAxisMinimum(0);
                barChart.getAxisLeft().setValueFormatter(new AmpHoursAxisValueFormatter());
                barChart.getAxisRight().setValueFormatter(new AmpHoursAxisValueFormatter());
                // One label per month; the formatter maps axis values back to month indexes by
                // dividing by the granularity set below.
                barChart.getXAxis().setValueFormatter(new GroupableMonthYearFormatter(mSolution.monthCalculations.size()));

                IBarDataSet chargeStartDS = barChart.getBarData().getDataSetByIndex(0);
                // Granularity becomes the distance between the first two month groups (5.0 in the
                // example above), so one axis step equals one month and value / granularity is a
                // month index. Reading index 1 requires at least two months in the solution.
                barChart.getXAxis().setGranularity(chargeStartDS.getEntryForIndex(1).getX() - chargeStartDS.getEntryForIndex(0).getX() );
                // With centered labels the axis keeps the centered label positions, which
                // GroupableMonthYearFormatter reads to work out how many months each label spans.
                barChart.getXAxis().setCenterAxisLabels(true);


                // Add animation for visual conversion to data.
                barChart.animateXY(2000, 2000);
                // Requests a redraw now that data and axis settings are in place.
                barChart.invalidate();

                // Create Line Chart.
                {
                    // Create charge level data points.
                    List<Entry> chargeStartLineEntries = new ArrayList<>();
                    List<Entry> autonomyEntries = new ArrayList<>();

                    {
                        // i is reset so the line chart's x is the plain month index 0, 1, 2, ...;
                        // with granularity 1, MonthYearFormatter maps x directly to a label.
                        i = 0;
                        for (SolarCalcSolution.SolarCalcOutputForMonth m : mSolution.monthCalculations) {
                            // chargeStartPercent is plotted as a fraction; PercentFormatter
                            // multiplies by 100, so 0.85 shows as "85%".
                            float y = (float) m.chargeStartPercent;
                            chargeStartLineEntries.add(new Entry(i, y));

                            y = (float) m.autonomy();
                            autonomyEntries.add(new Entry(i, y));

                            i++;
                        }
                    }

                    // Create charge level data set.
                    LineDataSet chargeStartLineDataSet = new LineDataSet(chargeStartLineEntries, "Charge Start %");
                    chargeStartLineDataSet.setColor(Color.rgb(244, 200, 66));
                    // The percentage goes on the right axis, while autonomy keeps the library's
                    // default left axis measured in days.
                    chargeStartLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    chargeStartLineDataSet.setDrawCircles(false);
                    chargeStartLineDataSet.setValueFormatter(new PercentFormatter());
                    chargeStartLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

                    // Create autonomy data set.
                    LineDataSet autonomyDataSet = new LineDataSet(autonomyEntries, "Autonomy (Days)");
                    autonomyDataSet.setColor(Color.rgb(41, 181, 232));
                    autonomyDataSet.setDrawCircles(false);
                    autonomyDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    // Autonomy points show one decimal followed by "d", e.g. 12.0 shows as
                    // "12.0d".
                    autonomyDataSet.setValueFormatter(new NumberOfDaysValueFormatter());

                    List<ILineDataSet> lineSets = new ArrayList<>();
                    lineSets.add(chargeStartLineDataSet);
                    lineSets.add(autonomyDataSet);

                    // create a data object with the data sets
                    LineData chartData = new LineData(lineSets);

                    // Format the chart.
                    lineChart.setData(chartData);
                    lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    lineChart.getXAxis().setValueFormatter(new MonthYearFormatter(mSolution.monthCalculations.size()));
                    // Step 1 gives at most one label per month index, avoiding fractional x
                    // values.
                    lineChart.getXAxis().setGranularity(1);

                    lineChart.getAxisRight().setAxisMinimum(0);
                    // The right axis runs from 0 to 1.05, a little headroom above a full charge of
                    // 1.0, which PercentAxisFormatter shows as "105%".
                    lineChart.getAxisRight().setAxisMaximum(1.05F);
                    lineChart.getAxisRight().setValueFormatter(new PercentAxisFormatter());

                    lineChart.getAxisLeft().setAxisMinimum(0);
                    // Autonomy in days starts at zero; the left axis has no fixed upper bound.
                    lineChart.getAxisLeft().setValueFormatter(new NumberOfDaysAxisValueFormatter());

                    lineChart.getDescription().setText("Autonomy and Normalised Charge Level");
                    lineChart.setDragEnabled(true);

                    // Add animation for visual conversion to data.
                    lineChart.animateX(2000);
                }
            }
        }

        // Create the power history chart.
        {
            // Create voltage history data entries.
            powerHistoryChart = new LineChart(getActivity());
            {
                // create voltage data points.
                List<Entry> minVoltageEntries = new ArrayList<>();
                List<Entry> maxVoltageEntries = new ArrayList<>();
                // Without a battery report the chart is still created but never gets data, and
                // addChartsToIntent skips charts whose data is null.
                if (batteryDailyReport != null) {
                    int numberOfDays = batteryDailyReport.numberOfDays();

                    int daysPlotted = batteryDailyReport.numberOfDays();
                    if (numberOfDays > 0) {
                        // dayNumber counts down while day index i counts up, and each entry is
                        // inserted at the front, so the lists end in ascending x. With 3 days,
                        // day(0) gets x=3, day(1) x=2 and day(2) x=1, giving the list order x = 1,
                        // 2, 3.
                        int dayNumber = numberOfDays;
                        for (int i = 0; i < numberOfDays; i++) {
                            BatteryDailyReport.BatteryDay day = batteryDailyReport.day(i);
                            // Raw ADC readings are converted to volts through BatteryLevel before
                            // plotting.
                            double y = BatteryLevel.getBatteryReading(day.minVoltageAdc).getVoltage().getVoltage();
                            minVoltageEntries.add(0, new Entry(dayNumber, (float) y));

                            y = BatteryLevel.getBatteryReading(day.maxVoltageAdc).getVoltage().getVoltage();
                            maxVoltageEntries.add(0, new Entry(dayNumber, (float) y));

                            dayNumber--;
                        }

                        // Both voltage sets use this radius so their point markers match the mAh
                        // sets added below.
                        float circleRadius = 2F;
                        LineDataSet minVoltageDataSet = new LineDataSet(minVoltageEntries, "Minimum Voltage");
                        int purple = Color.rgb(128, 0, 128);
                        minVoltageDataSet.setColor(purple);
                        minVoltageDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                        minVoltageDataSet.setDrawCircles(true);
                        minVoltageDataSet.setCircleColor(purple);
                        minVoltageDataSet.setCircleRadius(circleRadius);
                        minVoltageDataSet.setValueFormatter(new VoltageValueFormatter());
                        minVoltageDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

                        LineDataSet maxVoltageDataSet = new LineDataSet(maxVoltageEntries, "Maximum Voltage");
                        int blue = Color.rgb(0, 0, 255);
                        maxVoltageDataSet.setColor(blue);
                        maxVoltageDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                        maxVoltageDataSet.setCircleColor(blue);
                        maxVoltageDataSet.setCircleRadius(circleRadius);
                        maxVoltageDataSet.setDrawCircles(true);
                        maxVoltageDataSet.setValueFormatter(new VoltageValueFormatter());
                        maxVoltageDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

                        List<ILineDataSet> lineSets = new ArrayList<>();
                        lineSets.add(minVoltageDataSet);
                        lineSets.add(maxVoltageDataSet);

                        LineData chartData = new LineData(lineSets);

                        // The left axis shows volts from 0 in whole-volt steps;
                        // VoltageAxisValueFormatter rounds, so 12.6 appears as "13 V".
                        YAxis leftYAxis = powerHistoryChart.getAxisLeft();
                        leftYAxis.setAxisMinimum(0);
                        leftYAxis.setGranularity(1);
                        leftYAxis.setValueFormatter(new VoltageAxisValueFormatter());

                        // The right axis shows mAh when a CSensor report is present and repeats
                        // volts otherwise.
                        YAxis rightYAxis = powerHistoryChart.getAxisRight();

                        // Add load and charge history on the right axis.
                        if (cSensorDailyReport != null) {
                            List<Entry> loadMahEntries = new ArrayList<>();
                            List<Entry> chargeMahEntries = new ArrayList<>();

                            // Uses the same countdown and front insertion as the voltage series,
                            // so the mAh points sit at the same x as the voltage points for days
                            // at equal positions in both reports.
                            int dayNum = cSensorDailyReport.numberOfDays();
                            for (int j = 0; j < cSensorDailyReport.numberOfDays(); j++) {
                                if (dayNum > 0) {
                                    CSensorDailyReport.CSensorDay d = cSensorDailyReport.day(j);
                                    // Report values are in units of 10 mAh, and multiplying by 10
                                    // gives mAh, e.g. 37 becomes 370.
                                    float y = d.load10mah * 10.0F;
                                    loadMahEntries.add(0, new Entry(dayNum, y));
                                    y = d.charge10mah * 10.0F;
                                    chargeMahEntries.add(0, new Entry(dayNum, y));
                                }
                                dayNum--;
                            }

                            LineDataSet loadMahDataSet = new LineDataSet(loadMahEntries, "Load (mAh)");
                            int red = Color.rgb(255, 0, 0);
                            loadMahDataSet.setColor(red);
                            loadMahDataSet.setDrawCircles(true);
                            loadMahDataSet.setCircleColor(red);
                            loadMahDataSet.setCircleRadius(circleRadius);
                            loadMahDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            loadMahDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                            loadMahDataSet.setValueFormatter(new MilliAmpHoursValueFormatter());

                            LineDataSet chargeMahDataSet = new LineDataSet(chargeMahEntries, "Charge (mAh)");
                            int orange = Color.rgb(255, 128, 0);
                            chargeMahDataSet.setColor(orange);
                            chargeMahDataSet.setDrawCircles(true);
                            chargeMahDataSet.setCircleColor(orange);
                            chargeMahDataSet.setCircleRadius(circleRadius);
                            chargeMahDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            chargeMahDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                            chargeMahDataSet.setValueFormatter(new MilliAmpHoursValueFormatter());

                            // These are appended after the two voltage sets, so they are data sets
                            // 2 and 3 and plot against the right axis.
                            chartData.addDataSet(loadMahDataSet);
                            chartData.addDataSet(chargeMahDataSet);

                            rightYAxis.setAxisMinimum(0);
                            rightYAxis.setValueFormatter(new MilliAmpHoursAxisValueFormatter());
                        }
                        else {
                            rightYAxis.setAxisMinimum(0);
                            rightYAxis.setGranularity(1);
                            rightYAxis.setValueFormatter(new VoltageAxisValueFormatter());
                        }


                        // Data is set only after every series has been added, so the chart's
                        // ranges cover all of them.
                        powerHistoryChart.setData(chartData);

                        XAxis xAxis = powerHistoryChart.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        // The formatter gets the day count so that the largest x, the entry from
                        // day(0), is labelled "Yesterday".
                        xAxis.setValueFormatter(new NumberOfDaysAgoAxisValueFormatter(daysPlotted));
                        xAxis.setGranularity(1);

                        Description description = new Description();
                        description.setText("Power History");
                        powerHistoryChart.setDescription(description);

                        powerHistoryChart.setDragEnabled(true);

                        // Add animation for visual conversion to data.
                        powerHistoryChart.animateX(200);
                    }
                }
            }
        }


        // Set up the tab host to display the charts.
        tabHost = (TabHost) v.findViewById(R.id.tab_host);
        // A TabHost found in a layout needs setup() before addTab can be called.
        tabHost.setup();

        // Setup view for charge chart.
        TabHost.TabSpec chargeTabSpec = tabHost.newTabSpec("Battery Charge");
        // The factory hands back the already built chart, so the tab shows the same instance
        // configured above.
        chargeTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return barChart;
            }
        });
        chargeTabSpec.setIndicator("Battery Charge");
        tabHost.addTab(chargeTabSpec);
        // Each tab is made current as it is added, but the display-configuration block below makes
        // the final choice.
        tabHost.setCurrentTabByTag(chargeTabSpec.getTag());

        // Setup view for autonomy chart.
        TabHost.TabSpec autonomyTabSpec = tabHost.newTabSpec("Autonomy");
        autonomyTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return lineChart;
            }
        });
        autonomyTabSpec.setIndicator("Autonomy");
        tabHost.addTab(autonomyTabSpec);
        tabHost.setCurrentTabByTag(autonomyTabSpec.getTag());

        // Setup view for power history chart.
        TabHost.TabSpec powerHistoryTabSpec = tabHost.newTabSpec("Power History");
        powerHistoryTabSpec.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return powerHistoryChart;
            }
        });
        powerHistoryTabSpec.setIndicator("Power History");
        tabHost.addTab(powerHistoryTabSpec);
        tabHost.setCurrentTabByTag(powerHistoryTabSpec.getTag());

        // Set the starting chart based on the display configuration.
        if (mChartDisplay == ChartDisplay.AUTONOMY_CHART)  {
            tabHost.setCurrentTabByTag(autonomyTabSpec.getTag());
        }
        else if (mChartDisplay == ChartDisplay.SOLAR_CHARGE_CHART)   {
            tabHost.setCurrentTabByTag(chargeTabSpec.getTag());
        }
        else {
            tabHost.setCurrentTabByTag(powerHistoryTabSpec.getTag());
        }

        return v;
    }

    /**
     * Makes each tab current in turn so its chart becomes the current view, lays it out at the
     * size of the tab that was visible, and writes it as a PNG named after the tab tag in the
     * app's external files directory. Each file is exposed through a FileProvider URI, and the
     * intent is set up for ACTION_SEND_MULTIPLE with those URIs and a read grant. Afterwards the
     * originally selected tab is restored.
     */
    public void addChartsToIntent(Intent sendIntent) {
        // The size is taken from the tab visible at call time and applied to every chart, so all
        // images share it.
        int width = tabHost.getCurrentView().getWidth();
        int height = tabHost.getCurrentView().getHeight();

        // Render each chart to an image file and add it to the intent.
        int currentTab = tabHost.getCurrentTab();
        ArrayList<Uri> chartImageFiles = new ArrayList<>();

        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            tabHost.setCurrentTab(i);
            View currentView = tabHost.getCurrentView();
            // Only chart views are rendered, and a chart with null data (no solution or no battery
            // report) is skipped.
            if (currentView instanceof Chart) {
                Chart chart = (Chart) currentView;
                if (chart.getData() != null) {
                    try {
                        // Set the size of the chart details.
                        currentView.layout(0,0, width, height);

                        Bitmap bitmap = chart.getChartBitmap();

                        // Convert the chart to a file.
                        String tabTitle = tabHost.getCurrentTabTag();
                        // The file name comes from the tab tag, e.g. "Power History.png", so
                        // repeated calls overwrite the same files.
                        File file = new File(getActivity().getExternalFilesDir(null), tabTitle + ".png");
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                        // update file settings
                        out.flush();
                        out.close();
                        // Owner-only read access on the file; other apps read it through the
                        // content URI and the read-permission flag instead.
                        file.setReadable(true, true);
                        // The authority must match a provider declared under the package name plus
                        // ".provider".
                        Uri uri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider", file);
                        chartImageFiles.add(uri);
                    } catch (Exception e) {
                        // Skip the chart if we encounter an error.
                    }
                }
            }

            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("*/*");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, chartImageFiles);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Restore the selected tab.
        tabHost.setCurrentTab(currentTab);
    }

    // Formatters created to provide detail text to the charts.
    private class AmpHoursValueFormatter implements IValueFormatter {
        /**
         * Uses one decimal and the default locale, so 12.34 shows as "12.3Ah".
         */
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return String.format(Locale.getDefault(),"%.1fAh", value);
        }
    }

    private class AmpHoursAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Axis labels use whole amp-hours, so 7.6 shows as "8 Ah".
            return String.format("%.0f Ah", value);
        }
    }

    private class MonthYearFormatter implements IAxisValueFormatter {
        private String months[] = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        private List<String> axisLabels = new ArrayList<>();

        /**
         * Label i uses month i % 12 and year i / 12 + 1, so label 0 is "Jan Y1" and label 13 is
         * "Feb Y2".
         */
        MonthYearFormatter(int numberOfMonths) {
            for (int i = 0; i < numberOfMonths; i++) {
                axisLabels.add(months[i % 12] + String.format(" Y%1d", i / 12 + 1));
            }
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Dividing by the granularity and rounding gives the month index; on the autonomy
            // chart the granularity is 1, so x = 3 shows "Apr Y1". Indexes outside the label list
            // show as blank.
            int index = Math.round(value / axis.getGranularity());
            if (index < 0 || index >= axisLabels.size()) {
                return "";
            }
            return axisLabels.get(index);
        }
    }

    /**
     * Labels the grouped bar chart's x axis. When the axis shows fewer labels than there are month
     * groups, one label names a run of months.
     */
    private class GroupableMonthYearFormatter implements IAxisValueFormatter {
        private final String months[] = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        private List<String> axisLabels = new ArrayList<>();

        public GroupableMonthYearFormatter(int numberOfMonths) {
            for (int i = 0; i < numberOfMonths; i++) {
                axisLabels.add(months[i % 12] + String.format(" Y%1d", i / 12 + 1));
            }
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Converts the axis value to a month index, e.g. value 10 with granularity 5 gives
            // index 2.
            int index = Math.round(value / axis.getGranularity());

            // Calculate the number of months that will be covered by each axis label.
            int numberOfMonthsToCover =  Math.round((axis.mCenteredEntries[1] - axis.mCenteredEntries[0]) / axis.getGranularity());
            if (numberOfMonthsToCover == 1) {
                if (index < 0 || index >= axisLabels.size()) {
                    return "";
                }
                return axisLabels.get(index);
            }

            // The last month covered by this label, e.g. index 3 spanning 3 months gives 5.
            int lastSlot = index + numberOfMonthsToCover - 1;

            // A range is labelled only when every month it covers exists; otherwise the label is
            // blank.
            if (index < 0 || lastSlot >= axisLabels.size()) {
                return "";
            }

            // If the range stays within one year it shows as "Apr-Jun Y1" (index 3 to 5).
            // Otherwise the full labels are joined, e.g. index 10 to 12 gives "Nov Y1 - Jan Y2".
            int firstYear = index / 12 + 1;
            int lastYear = lastSlot / 12 + 1;
            if (firstYear == lastYear) {
                return months[index % 12] + "-"  +months[lastSlot%12] + String.format(" Y%1d", firstYear);
            }
            return axisLabels.get(index) + " - " + axisLabels.get(lastSlot);
        }
    }

    private class NumberOfDaysValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Value labels for autonomy use one decimal followed by "d".
            return String.format("%.1fd", value);
        }
    }

    private class NumberOfDaysAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Rounds to the nearest whole day, so 2.6 shows as "3 Days".
            int numberOfDays = Math.round(value);
            return String.format("%d Days", numberOfDays);
        }
    }

    private class PercentFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Converts a fraction to a whole percentage, e.g. 0.853 shows as "85%".
            return String.format(Locale.getDefault(),"%.0f%%", value * 100);
        }
    }

    private class PercentAxisFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Applies the same scaling on the axis, so its 1.05 maximum reads "105%".
            return String.format(Locale.getDefault(),"%.0f%%", value * 100);
        }
    }

    private class VoltageAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Axis voltages are rounded to whole volts because the left axis steps in single
            // volts.
            return String.format("%.0f V", value);
        }
    }

    private class VoltageValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Point labels keep one decimal, e.g. 12.64 shows as "12.6V".
            return String.format("%.1fV", value);
        }
    }

    class MilliAmpHoursValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // The int cast truncates toward zero, so 370.9 shows as "370 mAh".
            return String.format("%d mAh", (int) value);
        }
    }

    class MilliAmpHoursAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Axis labels truncate the same way as the point labels.
            return String.format("%d mAh", (int) value);
        }
    }

    class NumberOfDaysAgoAxisValueFormatter implements IAxisValueFormatter {

        /**
         * The number of days plotted; the entry at x = totalDays is the one labelled "Yesterday".
         */
        private int totalDays;

        NumberOfDaysAgoAxisValueFormatter(int totalDays) {
            this.totalDays = totalDays;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Maps x back to days ago: with 7 days, x = 7 gives 1 ("Yesterday") and x = 1 gives "7
            // Days Ago".
            int numberOfDaysAgo = totalDays - Math.round(value) + 1;
            return numberOfDaysAgo == 1 ? "Yesterday" : String.format("%d Days Ago", numberOfDaysAgo);
        }
    }
}
