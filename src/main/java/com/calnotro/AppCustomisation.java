package com.calnotro;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.LanternDataDisplay;
import com.calnotro.lantern.types.BatteryOption;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.lcs.types.LcsCommandType;

import java.util.ArrayList;
import java.util.List;

/**
 * App constants that alter the customisation of the app to suit various customers.
 */
public class AppCustomisation  {
    /**
     * Constants to control the presence of the conditional code associated with connecting to AVlanterns or SL lanterns
     * Set the flag to true if conditional code is present
     */
    public static boolean canConnectToAvLanterns() {
        return true;
    } // Set to false for app that does NOT have conditional code for AV lanterns
    public static boolean canConnectToSlLanterns() {return false;}  // Set to true for app that has conditional code for SL lanterns

    // Whether the 'set' functions are available
    public static boolean allowsSetFunctions() {return false;}

    // Show menu items for the authenticated user
    private static final LanternDataDisplay.LanternDataActionMap authenticatedActionMap;
    static {
        authenticatedActionMap = new LanternDataDisplay.LanternDataActionMap();
        authenticatedActionMap.put(DataField.NAME, R.string.lantern_data_set);
        authenticatedActionMap.put(DataField.OPMODE, R.string.lantern_data_set);
        authenticatedActionMap.put(DataField.LATLONG, R.string.lantern_data_viewmap);
        authenticatedActionMap.put(DataField.RADIO_ID, R.string.lantern_data_identify);
        authenticatedActionMap.put(DataField.BLUETOOTH_AUTHENTICATION, R.string.change_bt_password);
        authenticatedActionMap.put(DataField.CALCULATION_LOCATION, R.string.lantern_data_set_autonomy_location);
        authenticatedActionMap.put(DataField.AUTONOMY, R.string.lantern_data_view_autonomy_chart);
        authenticatedActionMap.put(DataField.SOLAR_CHARGE, R.string.lantern_data_view_charge_chart);
        authenticatedActionMap.put(DataField.SOLAR_CALCULATION_OPTIONS, R.string.lantern_data_set);
        authenticatedActionMap.put(DataField.TYPE, R.string.lantern_data_set);
        authenticatedActionMap.put(DataField.BATTERY_CHANGE_DATE, R.string.lantern_data_set);
        authenticatedActionMap.put(DataField.LAST_SERVICE_DATE, R.string.lantern_data_set);
        authenticatedActionMap.put(DataField.YESTERDAY_MINIMUM_VOLTAGE, R.string.lantern_data_view_power_history);
        authenticatedActionMap.put(DataField.YESTERDAY_MAXIMUM_VOLTAGE, R.string.lantern_data_view_power_history);
        authenticatedActionMap.put(DataField.CHARGE_CURRENT_DAY, R.string.lantern_data_view_power_history);
        authenticatedActionMap.put(DataField.LOAD_CURRENT_DAY, R.string.lantern_data_view_power_history);
    }

    private static final LanternDataDisplay.LanternDataActionMap readOnlyActionMap;
    static {
        readOnlyActionMap = new LanternDataDisplay.LanternDataActionMap();
        readOnlyActionMap.put(DataField.LATLONG, R.string.lantern_data_viewmap);
        readOnlyActionMap.put(DataField.RADIO_ID, R.string.lantern_data_identify);
        readOnlyActionMap.put(DataField.BLUETOOTH_AUTHENTICATION, R.string.enter_bt_password);
        readOnlyActionMap.put(DataField.SOLAR_CALCULATION_OPTIONS, R.string.lantern_data_set);
    }

    public static LanternDataDisplay.LanternDataActionMap getAuthenticatedActionMap() {
        return authenticatedActionMap;
    }

    public static LanternDataDisplay.LanternDataActionMap getReadOnlyActionMap() {
        return readOnlyActionMap;
    }

    /** Define the commands requested from each of the various Lanterns **/
    private static final List<LcsCommandType> authenticatedAccessCommandSet;
    private static final List<LcsCommandType> readOnlyAccessCommandSet;
    private static final List<DataField> fieldsNotDisplayed;

    static {
        authenticatedAccessCommandSet = new ArrayList<>();
        authenticatedAccessCommandSet.add(LcsCommandType.DirectProduct);
        authenticatedAccessCommandSet.add(LcsCommandType.ReadLanternType);
        authenticatedAccessCommandSet.add(LcsCommandType.ReadLanternVersion);
        authenticatedAccessCommandSet.add(LcsCommandType.ReadLanternName);
        authenticatedAccessCommandSet.add(LcsCommandType.ReadFlashCode);
        authenticatedAccessCommandSet.add(LcsCommandType.ReadOpMode);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectMaximumPwmSetting);
        authenticatedAccessCommandSet.add(LcsCommandType.ReadIntensity);
        authenticatedAccessCommandSet.add(LcsCommandType.ReadPowerMode);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectFlashCharacteristic16Bit);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectColourPeakIntensity);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectCurrentSensor);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectPVCurrentSensor);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectBoardSerialNumber);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectLanternManufactureDate);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectBatterySensor);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectBatterySensorDailyReport);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectCurrentSensorDailyReport);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectLanternSerialNumber);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectBatteryChangeDate);
        authenticatedAccessCommandSet.add(LcsCommandType.DirectLastServiceDate);
    }

    public static List<LcsCommandType> getReadOnlyAccessCommandSet() {
        return readOnlyAccessCommandSet;
    }

    public static List<LcsCommandType> getAuthenticatedAccessCommandSet() {
        return authenticatedAccessCommandSet;
    }

    static {
        readOnlyAccessCommandSet = new ArrayList<>();
        readOnlyAccessCommandSet.add(LcsCommandType.DirectProduct);
        readOnlyAccessCommandSet.add(LcsCommandType.ReadLanternName);
        readOnlyAccessCommandSet.add(LcsCommandType.ReadFlashCode);
        readOnlyAccessCommandSet.add(LcsCommandType.ReadOpMode);
        readOnlyAccessCommandSet.add(LcsCommandType.DirectMaximumPwmSetting);
        readOnlyAccessCommandSet.add(LcsCommandType.ReadIntensity);
        readOnlyAccessCommandSet.add(LcsCommandType.DirectFlashCharacteristic16Bit);
    }

    /**
     * Allow the default settings for a lantern to be defined.
     */
    public static boolean defaultHasGps() {return false;}
    public static boolean defaultHasGsm() {return false;}

    /**
     * Can define which fields are displayed on the UI
     */
    static {
        fieldsNotDisplayed = new ArrayList<>();
        fieldsNotDisplayed.add(DataField.BATTERY_ADC_READING);
        fieldsNotDisplayed.add(DataField.INTENSITY);
        fieldsNotDisplayed.add(DataField.FLASHCODE);
        fieldsNotDisplayed.add(DataField.COLOUR);
        fieldsNotDisplayed.add(DataField.PEAK_INTENSITY);
        fieldsNotDisplayed.add(DataField.EFFECTIVE_INTENSITY);
    }
    public static boolean shouldDisplayField(DataField field) {return !fieldsNotDisplayed.contains(field);}



    /**
     * Define which of the popup selectors for Type and Battery size are to be available
     */
    public static ArrayList<ProductType> getSelectableProductTypes() {
        ArrayList<ProductType> productsToDisplay = new ArrayList<>();
        productsToDisplay.add(ProductType.PRODUCT_AVOL75_ICAO_TYPE_A);
        return productsToDisplay;

    }
    public static ArrayList<BatteryOption> getSelectableBatterySizes() {
        ArrayList<BatteryOption> batteriesToDisplay = new ArrayList<>();
        batteriesToDisplay.add(BatteryOption.LARGE__21_5_AH);
        return batteriesToDisplay;
    }


    /** Constants to control the filenames of the user manuals **/
    public static String quickStartUserManual() {return null;} // Set to name of pdf file to display quick start guide, or null
    public static String bluetoothManual() {return null;} // Set to name of pdf file to display link Bluetooth manual, or null
    public static String userManual() {return "AV-OL-75 Manual.pdf";} // Set to name of pdf file to display user manual, or null

    /**
     * Flag to enable/disable use of transmissivity
     * @return true if the app is to use transmissivity
     */
    public static boolean useTransmissivity() {return false;}

}
