/*
 * Lets the user edit a lantern configuration and view solar charge and autonomy charts, working on
 * the inherited state object. On pause the current state is saved as a SolarCalculationPreferences
 * snapshot, and onStateFragmentCreated reads it back into state once the state fragment exists.
 * Tapping a field on the main page opens an enum selection dialog or a setting fragment. Each of
 * those reports back through one of the listener callbacks here, which writes state and returns to
 * the main page. Product and colour changes also recompute the peak intensity rating, so those
 * setters must go through setSelection rather than writing state directly.
 */
package com.calnotro.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.calnotro.AppCustomisation;
import com.calnotro.lantern.data.LanternPeakIntensitiesDatabase;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.intensity.PowerCalculation;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.LanternDataDisplay;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lantern.types.BatteryOption;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.dialogs.NamedEnumSelectionDialog;
import com.calnotro.ui.dialogs.SelectEnumInterface;
import com.calnotro.ui.fragments.PickLocationFragment;
import com.calnotro.ui.fragments.SetFlashCodeFragment;
import com.calnotro.ui.fragments.SetIntensityFragment;
import com.calnotro.ui.fragments.SetOpModeFragment;
import com.calnotro.ui.fragments.SetSolarCalcOptionsFragment;
import com.calnotro.ui.fragments.ViewSolarChartsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener its dialogs and fragments need; SelectEnumInterface is typed as Object
 * so one NamedEnumSelectionDialog type can return colours, products or battery options alike.
 */
public class SolarCalculatorActivity extends LanternCommsActivity implements PickLocationFragment.PickLocationFragmentInteractionListener,
                                                                   SetFlashCodeFragment.SetFlashCodeFragmentInteractionListener,
                                                                   SetOpModeFragment.OpmodeFragmentInteractionListener,
                                                                   SetIntensityFragment.SetIntensityFragmentListener,
                                                                   SelectEnumInterface<Object>

{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the lantern comms layout, so the state fragment and field display come from the
        // same screen as the comms activity.
        setContentView(R.layout.activity_lantern_comms);
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause()
    {
        super.onPause();
        // Arguments are positional and must match the SolarCalculationPreferences constructor
        // order. The version is stored here, but onStateFragmentCreated does not read
        // prefs.version back.
        CalnotroProPrefs.setSolarCalculationPrefs(this, new SolarCalculationPreferences(state
                                                                                               .getColour(), state.getProductType(), state.getLanternVersion(), state.getFlashCode(), state.getIntensity(), state.getOpmode(), state.getAutonomyGeolocation(), state.getBatteryOption()));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lantern_nfc_activity, menu);
        // Returning the superclass result keeps the base activity's menu handling after this
        // activity's items are inflated.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getIdentifierForEmailSubject()
    {
        // The e-mail subject uses the displayed value of the TYPE field, so it changes whenever
        // the product selection changes.
        return state.getValue(DataField.TYPE).getValue();
    }

    @Override
    public void onStateFragmentCreated()
    {
        // Restoring depends on the state fragment's display, so this runs from the
        // fragment-created callback rather than onCreate.
        SolarCalculationPreferences prefs = CalnotroProPrefs.getSolarCalculationPrefs(this);
        state.setSolarCalculationOptions(CalnotroProPrefs.getSolarCalculationOptions(this));
        state.setStateDisplay(stateFragment.getStateDisplay());
        // Product is set directly, so the restored colour is not checked against the product's
        // allowed colours here, unlike in setSelection(ProductType).
        state.setProductType(prefs.hardware);
        // Goes through setSelection so that the peak intensity rating is recomputed for the
        // restored product and colour.
        setSelection(prefs.colour);
        state.setAutonomyGeolocation(prefs.geolocation);
        state.setAutonomyCalculationLocationType(LanternStateImpl.AutonomyCalculationLocationType.USE_SELECTED_LOCATION);
        state.setFlashCode(prefs.flashCode);
        // A saved preset intensity is rebuilt from its preset with the maximum permitted intensity
        // the state now reports. An IntensityUnknown intensity is applied exactly as saved.
        if (prefs.intensity.getPredefinedIntensity() != LanternIntensity.PredefinedIntensity.IntensityUnknown)
        {
            prefs.intensity = LanternIntensity
                    .fromPresetWithMaximum(prefs.intensity.getPredefinedIntensity(), state
                            .getMaximumPermittedIntensity());
        }
        state.setIntensity(prefs.intensity);
        state.setOpMode(prefs.operationMode);
        state.setBatteryOption(prefs.batteryOption);
        // The solar options are read and applied both first and last, so the last call leaves a
        // fresh copy in place after all other setters have run.
        state.setSolarCalculationOptions(CalnotroProPrefs.getSolarCalculationOptions(this));
    }

    @Override
    public void onFieldActionRequested(DataField field)
    {
        // Field taps are ignored unless the main page is showing, so a tap cannot open a second
        // screen over a picker or chart.
        if (displayingMainPage())
        {
            switch (field)
            {
                case TYPE:
                    selectProductType();
                    break;
                case FLASHCODE:
                    setFlashcode();
                    break;
                case OPMODE:
                    setOpmode();
                    break;
                case INTENSITY:
                    setIntensity();
                    break;
                case CALCULATION_LOCATION:
                {
                    Geolocation geoloc = state.getAutonomyGeolocation();
                    // The location picker opens only once a geolocation exists; with a null
                    // location the tap does nothing.
                    if (geoloc != null)
                    {
                        switchToPickLocationFragment(false);
                    }
                    break;
                }
                case AUTONOMY:
                {
                    PowerCalculation powerCalculation = state.getPowerCalculation();
                    // Charts need a finished power calculation; with none, the tap does nothing.
                    // The screen is forced to landscape before the chart fragment is shown.
                    if (powerCalculation != null)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        switchContentToFragment(ViewSolarChartsFragment
                                                        .newInstance(powerCalculation
                                                                             .getSolution(), ViewSolarChartsFragment.ChartDisplay.AUTONOMY_CHART, state
                                                                             .getcSensorDailyReport(), state.getBatteryDailyReport()));
                    }
                    break;
                }
                case SOLAR_CHARGE:
                {
                    PowerCalculation powerCalculation = state.getPowerCalculation();
                    // Same as the autonomy case, except that it requests the solar charge chart
                    // from the same solution and daily reports.
                    if (powerCalculation != null)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        switchContentToFragment(ViewSolarChartsFragment
                                                        .newInstance(powerCalculation
                                                                             .getSolution(), ViewSolarChartsFragment.ChartDisplay.SOLAR_CHARGE_CHART, state
                                                                             .getcSensorDailyReport(), state.getBatteryDailyReport()));
                    }
                    break;
                }
                case SOLAR_CALCULATION_OPTIONS:
                {
                    SolarCalculationOptions options = state.getSolarCalculationOptions();
                    // The options fragment is opened with the current options object and only when
                    // one is set.
                    if (options != null)
                    {
                        switchContentToFragment(SetSolarCalcOptionsFragment.newInstance(options));
                    }
                    break;
                }
                case COLOUR:
                    selectLanternColour();
                    break;
                case BATTERY_OPTION:
                    selectBatteryOption();
                    break;
                // Any field without a case here, even one with a label in getActionMap, does
                // nothing when tapped.
                default:
                    break;
            }
        }
    }

    private void selectBatteryOption()
    {
        //create the dialog
        NamedEnumSelectionDialog<BatteryOption> dialog = new NamedEnumSelectionDialog<>();
        //retrieve list of options
        ArrayList<BatteryOption> batteryOptions = AppCustomisation.getSelectableBatterySizes();
        //set the title and options list
        dialog.setTitleAndOptions(R.string.lantern_data_set_battery_option, batteryOptions);
        //show the dialog
        dialog.show(getFragmentManager(), "LanternBatterySelection");
        //(the fragment will then use the "setSelection()" method in this activity
    }

    private void selectLanternColour()
    {
        NamedEnumSelectionDialog dialog = new NamedEnumSelectionDialog<>();
        // Only colours the database lists as valid for the current product are offered; the choice
        // arrives through setSelection(Object).
        LanternPeakIntensitiesDatabase db = new LanternPeakIntensitiesDatabase(this);
        ArrayList<LanternColour> allowedColours = db.getValidColoursForProduct(state
                                                                                       .getProductType(), "*");
        dialog.setTitleAndOptions(R.string.lantern_data_set_colour, allowedColours);
        dialog.show(getFragmentManager(), "LanternColourSelection");
    }

    private void selectProductType()
    {
        NamedEnumSelectionDialog dialog = new NamedEnumSelectionDialog<>();
        // The choice arrives through setSelection(Object) and then setSelection(ProductType),
        // which may also change the colour.
        ArrayList<ProductType> products = AppCustomisation.getSelectableProductTypes();
        dialog.setTitleAndOptions(R.string.lantern_data_set_product, products);
        dialog.show(getFragmentManager(), "LanternProductSelection");
    }

    private void updateLanternSelection()
    {
        // Called after every colour or product change, because the rating depends on the current
        // selection held in state.
        state.setPeakIntensityRating(readLanternPeakIntensityRating());
    }

    public void setSelection(LanternColour colour)
    {
        state.setColour(colour);
        updateLanternSelection();
    }

    public void setSelection(ProductType productType)
    {
        state.setProductType(productType);
        // If the current colour is not allowed for the new product, the first allowed colour is
        // used. For example, with allowed colours A and B and current colour C, the colour becomes
        // A; with A allowed and current, it stays A. An empty list makes get(0) throw.
        List<LanternColour> allowedColours = new LanternPeakIntensitiesDatabase(this).getValidColoursForProduct(productType, "*");
        if (!allowedColours.contains(state.getColour()))
        {
            state.setColour(allowedColours.get(0));
        }
        updateLanternSelection();
    }

    public void setSelection(BatteryOption batteryOption)
    {
        // A battery change only writes state; it does not recompute the peak intensity rating.
        state.setBatteryOption(batteryOption);
    }

    @Override
    public void setSelection(Object object)
    {
        // Dispatches on the runtime type to the typed overloads. Null, or any other type, matches
        // no branch and is ignored.
        if(object instanceof LanternColour)
        {
            setSelection((LanternColour) object);
        }
        else if(object instanceof ProductType)
        {
            setSelection((ProductType) object);
        }
        else if(object instanceof BatteryOption)
        {
            setSelection((BatteryOption) object);
        }
    }

    @Override
    public LanternDataDisplay.LanternDataActionMap getActionMap()
    {
        // Maps each field to the string resource shown as its action label; what each action does
        // is decided in onFieldActionRequested.
        LanternDataDisplay.LanternDataActionMap actionMap = new LanternDataDisplay.LanternDataActionMap();

        actionMap.put(DataField.FLASHCODE, R.string.lantern_data_set);
        actionMap.put(DataField.OPMODE, R.string.lantern_data_set);
        actionMap.put(DataField.INTENSITY, R.string.lantern_data_set);
        actionMap.put(DataField.TYPE, R.string.lantern_data_set);
        actionMap.put(DataField.VERSION, R.string.lantern_data_set);
        actionMap.put(DataField.CALCULATION_LOCATION, R.string.lantern_data_selectmap);
        actionMap.put(DataField.COLOUR, R.string.lantern_data_set);
        // This is the only entry that uses the battery dialog title as its label instead of the
        // generic set label.
        actionMap.put(DataField.BATTERY_OPTION ,R.string.lantern_data_set_battery_option);
        actionMap.put(DataField.AUTONOMY, R.string.lantern_data_view_autonomy_chart);
        actionMap.put(DataField.SOLAR_CHARGE, R.string.lantern_data_view_charge_chart);
        actionMap.put(DataField.SOLAR_CALCULATION_OPTIONS, R.string.lantern_data_set);

        return actionMap;
    }

    @Override
    public void onRefreshRequested()
    {
        //Nothing to do here
    }

    @Override
    public void onLocationSelected(Geolocation geolocation)
    {
        state.setAutonomyGeolocation(geolocation);
        // Pops the fragment back stack to leave the picker, then confirms with a long toast; the
        // other setting callbacks below follow the same order.
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.solar_calc_location_set, Toast.LENGTH_LONG).show();
    }

    /**
     * Left empty: the location type is set to USE_SELECTED_LOCATION on restore, and this callback
     * does not change it.
     */
    @Override
    public void onUseLanternLocationSelected()
    {
    }

    @Override
    public void onSetFlashCode(LanternFlashCode newFc)
    {
        state.setFlashCode(newFc);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.solar_calc_flashcode_set, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onSetIntensity(LanternIntensity intensity)
    {
        state.setIntensity(intensity);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.solar_calc_intensity_set, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSetOpMode(LanternOperationMode opmode)
    {
        state.setOpMode(opmode);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.solar_calc_opmode_set, Toast.LENGTH_LONG).show();
    }

    /**
     * Plain mutable holder persisted through CalnotroProPrefs. onStateFragmentCreated overwrites
     * its intensity in place before applying it.
     */
    public static class SolarCalculationPreferences
    {
        public LanternColour colour;
        public ProductType hardware;
        /**
         * Holds the value of state.getLanternVersion as a plain String.
         */
        public String version;
        public LanternFlashCode flashCode;
        public LanternIntensity intensity;
        public LanternOperationMode operationMode;
        public Geolocation geolocation;
        public BatteryOption batteryOption;

        /**
         * Parameter order is what onPause relies on, since it passes values by position. Version
         * sits between hardware and flashCode, so any reordering must change both places.
         */
        public SolarCalculationPreferences(LanternColour colour, ProductType hardware, String version, LanternFlashCode flashCode, LanternIntensity intensity, LanternOperationMode operationMode, Geolocation geolocation, BatteryOption batteryOption)
        {
            this.colour = colour;
            this.hardware = hardware;
            this.version = version;
            this.flashCode = flashCode;
            this.intensity = intensity;
            this.operationMode = operationMode;
            this.geolocation = geolocation;
            this.batteryOption = batteryOption;
        }
    }
}
