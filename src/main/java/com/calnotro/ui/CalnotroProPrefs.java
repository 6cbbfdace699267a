/*
 * Stores the app's user settings in one private SharedPreferences file and converts them to and
 * from the app's lantern and map types. Every getter opens the file afresh and supplies a default
 * when a key has never been written. Every setter stages its values in an editor and commits them
 * with apply, which writes asynchronously. The largest pair is getSolarCalculationPrefs and
 * setSolarCalculationPrefs. The setter writes a whole SolarCalculationPreferences object. The
 * getter rebuilds it, then replaces a saved product, colour or battery that the current app
 * customisation does not offer.
 */
package com.calnotro.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnotro.AppCustomisation;
import com.calnotro.AppDefaults;
import com.calnotro.lantern.data.LanternPeakIntensitiesDatabase;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.intensity.VisibleRange;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lantern.types.BatteryOption;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.ui.activities.SolarCalculatorActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalnotroProPrefs {

    /**
     * Every key below lives in this single file, along with one key per DataFieldGroup name. A new
     * key must therefore not collide with another constant or with a group name.
     */
    private static final String PREFS = "PREFS";
    private static final String PREFS_EMAIL_ADDRESS = "emailAddress";
    private static final String PREFS_INTENSITY_TYPE = "intensityType";
    private static final String PREFS_INTENSITY_RANGE = "intensityRange";
    private static final String PREFS_FLASHCODE_TYPE = "flashcodeType";
    private static final String PREFS_AUTONOMY_LOCATION_TYPE = "autonomyLocationType";

    private static final String PREFS_MAP_ZOOM_LEVEL = "mapZoomLevel";
    private static final String PREFS_MAP_COUNTRY = "mapCountry";

    private static final String PREFS_SOLAR_CALCULATION_LATITUDE = "solarCalculationLatitude";
    private static final String PREFS_SOLAR_CALCULATION_LONGITUDE = "solarCalculationLongitude";

    private static final String PREFS_SOLAR_CALCULATION_FC = "solarCalculationFc";
    private static final String PREFS_SOLAR_CALCULATION_OpMode = "solarCalculationOpMode";
    private static final String PREFS_SOLAR_CALCULATION_PRODUCT = "solarCalculationProduct";
    private static final String PREFS_SOLAR_CALCULATION_VERSION = "solarCalculationVersion";
    private static final String PREFS_SOLAR_CALCULATION_COLOUR = "solarCalculationColour";
    private static final String PREFS_SOLAR_CALCULATION_INTENSITY = "solarCalculationIntensity";
    private static final String PREFS_SOLAR_CALCULATION_INTENSITY_PRESET = "solarCalculationIntensityPreset";
    private static final String PREFS_SOLAR_CALCULATION_BATTERY_OPTION = "solarCalculationBatteryOption";

    private static final String PREFS_SOLAR_OPTIONS_HAS_GPS = "solarCalculationsHasGps";
    private static final String PREFS_SOLAR_OPTIONS_HAS_GSM = "solarCalculationsHasGsm";
    private static final String PREFS_SOLAR_OPTIONS_TRANSMISSIVITY = "solarCalculationsTransmissivity";

    /**
     * Enum-valued defaults are kept in their stored form, an int code or a name, because the
     * getters pass them straight to SharedPreferences as the missing-key value.
     */
    private static final int DEFAULT_OPMODE = LanternOperationMode.OpModeDuskTilDawn.getValue();
    private static final String DEFAULT_AUTONOMY_LOCATION_TYPE = LanternStateImpl.AutonomyCalculationLocationType.USE_LANTERN_LOCATION.name();

    private static final String DEFAULT_MAP_COUNTRY = "Australia";
    private static final float DEFAULT_MAP_ZOOM_LEVEL = 11;

    private static final int DEFAULT_FC = AppDefaults.defaultFlashCode();
    private static final int DEFAULT_PRODUCT = AppDefaults.defaultProduct().getValue();
    private static final String DEFAULT_VERSION = "0.12";
    private static final byte DEFAULT_COLOUR = AppDefaults.defaultColour().getValue();
    private static final byte DEFAULT_INTENSITY = 16;

    /**
     * This location is returned by getSavedLocation until setSavedLocation has been called once.
     */
    private static final float DEFAULT_LATITUDE = -38.220165F;
    private static final float DEFAULT_LONGITUDE = 145.18144F;

    public enum IntensityDefinitionType
    {
        IntensityByPredefinition,
        IntensityByRange
    }

    public enum FlashCodeDefinitionType
    {
        FlashCodeByName,
        FlashCodeByHexCode,
        FlashCodeByIRCode,
        FlashCodeByCustom
    }


    /**
     * MODE_PRIVATE keeps the file readable only by this app. Each call asks the Context for it
     * again, and Android hands back the same cached instance for the same name.
     */
    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs;
    }


    /**
     * Returns an empty set when nothing has been saved. Android requires callers not to modify the
     * set returned by getStringSet, so copy it before changing it.
     */
    public static Set<String> getEmailAddresses(Context context) {
        SharedPreferences prefs = getPreferences(context);
        Set<String> emailAddresses = prefs.getStringSet(PREFS_EMAIL_ADDRESS, new HashSet<String>());
        return emailAddresses;
    }


    /**
     * Stores a set holding only the given address and replaces whatever set was saved before, so
     * at most one address is ever kept.
     */
    public static void setEmailAddresses(Context context, String emailAddress) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        Set<String> emailAddresses = new HashSet<>();
        emailAddresses.add(emailAddress);

        edit.putStringSet(PREFS_EMAIL_ADDRESS, emailAddresses);
        edit.apply();
    }


    /**
     * A missing key reads as IntensityByPredefinition. A stored name that matches no constant
     * makes valueOf throw, and the catch leaves the fallback IntensityByRange in place, so the two
     * cases give different results.
     */
    public static IntensityDefinitionType getIntensityDefinitionType(Context context)
    {
        SharedPreferences prefs = getPreferences(context);
        String value = prefs.getString(PREFS_INTENSITY_TYPE, IntensityDefinitionType.IntensityByPredefinition.name());
        IntensityDefinitionType defn = IntensityDefinitionType.IntensityByRange;
        try {
            defn = IntensityDefinitionType.valueOf(value);
        }
        catch (IllegalArgumentException e)
        {
            // ignore
        }

        return defn;
    }


    public static void setIntensityDefinitionType(Context context, IntensityDefinitionType defn)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(PREFS_INTENSITY_TYPE, defn.name());
        edit.apply();
    }


    /**
     * Returns 5 until a range has been saved.
     */
    public static int getDefaultIntensityRange(Context context)
    {
        return getPreferences(context).getInt(PREFS_INTENSITY_RANGE, 5);
    }


    public static void setDefaultIntensityRange(Context context, int defaultIntensityRange)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(PREFS_INTENSITY_RANGE, defaultIntensityRange);
        edit.apply();
    }


    /**
     * There is no catch here, unlike in getIntensityDefinitionType. A stored name that matches no
     * constant makes valueOf throw IllegalArgumentException to the caller.
     */
    public static FlashCodeDefinitionType getFlashCodeDefinitionType(Context context)
    {
        SharedPreferences prefs = getPreferences(context);
        String value = prefs.getString(PREFS_FLASHCODE_TYPE, FlashCodeDefinitionType.FlashCodeByName.name());
        FlashCodeDefinitionType defn = FlashCodeDefinitionType.valueOf(value);
        return defn;
    }


    public static void setFlashCodeDefinitionType(Context context, FlashCodeDefinitionType defn)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(PREFS_FLASHCODE_TYPE, defn.name());
        edit.apply();
    }



    public static float getMapZoomLevel(Context context)
    {
        float value = getPreferences(context).getFloat(PREFS_MAP_ZOOM_LEVEL, DEFAULT_MAP_ZOOM_LEVEL);
        return value;
    }


    public static void setMapZoomLevel(Context context, float mapZoomLevel)
    {

        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putFloat(PREFS_MAP_ZOOM_LEVEL, mapZoomLevel);
        edit.apply();
    }


    public static String getMapDefaultCountry(Context context)
    {
        String country = getPreferences(context).getString(PREFS_MAP_COUNTRY, DEFAULT_MAP_COUNTRY);
        return country;
    }


    public static void setMapDefaultCountry(Context context, String mapCountry)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(PREFS_MAP_COUNTRY, mapCountry);
        edit.apply();
    }


    /**
     * Reads from the same keys as the solar calculation prefs. getSolarCalculationPrefs obtains
     * its location through this method, so the two always agree.
     */
    public static Geolocation getSavedLocation(Context context)
    {
        SharedPreferences prefs = getPreferences(context);
        float latitude = prefs.getFloat(PREFS_SOLAR_CALCULATION_LATITUDE, DEFAULT_LATITUDE);
        float longitude = prefs.getFloat(PREFS_SOLAR_CALCULATION_LONGITUDE, DEFAULT_LONGITUDE);

        Geolocation geolocation = new Geolocation(latitude, longitude);
        return geolocation;
    }


    /**
     * Both coordinates are narrowed to float before storage and written in one apply, so they are
     * saved together. Reading them back gives the values at float precision.
     */
    public static void setSavedLocation(Context context, Geolocation geolocation)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putFloat(PREFS_SOLAR_CALCULATION_LATITUDE, (float)geolocation.getLatitude());
        edit.putFloat(PREFS_SOLAR_CALCULATION_LONGITUDE, (float)geolocation.getLongitude());
        edit.apply();
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a constant name. With no
     * saved value, the default USE_LANTERN_LOCATION is used.
     */
    public static LanternStateImpl.AutonomyCalculationLocationType getAutonomyCalculationLocationType(Context context)
    {
        SharedPreferences prefs = getPreferences(context);
        LanternStateImpl.AutonomyCalculationLocationType type = LanternStateImpl.AutonomyCalculationLocationType.valueOf(prefs.getString(PREFS_AUTONOMY_LOCATION_TYPE, DEFAULT_AUTONOMY_LOCATION_TYPE));
        return type;
    }


    public static void setAutonomyCalculationLocationType(Context context, LanternStateImpl.AutonomyCalculationLocationType type)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREFS_AUTONOMY_LOCATION_TYPE, type.name());
        edit.apply();
    }


    /**
     * Rebuilds the solar calculation inputs from their separate keys, narrowing each int back to a
     * byte code for the fromByte converters. It then checks battery, product and colour against
     * what this app build offers.
     */
    public static SolarCalculatorActivity.SolarCalculationPreferences getSolarCalculationPrefs(Context context)
    {
        SharedPreferences prefs = getPreferences(context);

        LanternFlashCode flashCode = new LanternFlashCode(prefs.getInt(PREFS_SOLAR_CALCULATION_FC, DEFAULT_FC));
        LanternOperationMode operationMode = LanternOperationMode.fromByte((byte)prefs.getInt(PREFS_SOLAR_CALCULATION_OpMode, DEFAULT_OPMODE));
        ProductType productType = ProductType.fromByte((byte)prefs.getInt(PREFS_SOLAR_CALCULATION_PRODUCT, DEFAULT_PRODUCT));
        String version = prefs.getString(PREFS_SOLAR_CALCULATION_VERSION, DEFAULT_VERSION);
        LanternColour colour = LanternColour.fromByte((byte)prefs.getInt(PREFS_SOLAR_CALCULATION_COLOUR, DEFAULT_COLOUR));
        LanternIntensity intensity = LanternIntensity.fromByte((byte)prefs.getInt(PREFS_SOLAR_CALCULATION_INTENSITY, DEFAULT_INTENSITY));

        // The saved preset overrides the raw intensity read above, unless the preset equals
        // IntensityUnknown's value. With no preset saved, the IntensityHigh value is the one
        // tested. The raw intensity key and DEFAULT_INTENSITY take effect only when the preset
        // matches IntensityUnknown.
        int intensityPreset = prefs.getInt(PREFS_SOLAR_CALCULATION_INTENSITY_PRESET, LanternIntensity.PredefinedIntensity.IntensityHigh.getValue());
        if (intensityPreset != LanternIntensity.PredefinedIntensity.IntensityUnknown.getValue())
            intensity = LanternIntensity.fromByte((byte)intensityPreset);

        Geolocation geolocation = getSavedLocation(context);
        // With nothing saved, the app default battery is used without the selectable-size check. A
        // saved name goes through valueOf, which throws on an unknown name. It is then replaced by
        // the first selectable size if this build does not offer it.
        BatteryOption batteryOption = AppDefaults.defaultBattery();
        String batteryOptionString = prefs.getString(PREFS_SOLAR_CALCULATION_BATTERY_OPTION, null);
        if (batteryOptionString != null)
        {
            batteryOption = BatteryOption.valueOf(batteryOptionString);
            List<BatteryOption> batteryOptions = AppCustomisation.getSelectableBatterySizes();
            if (!batteryOptions.contains(batteryOption))
            {
                // we have an out-of-range saved battery option
                batteryOption = batteryOptions.get(0);
            }
        }


        // ensure the prefs defined by this device are valid for this device
        List<ProductType> products = AppCustomisation.getSelectableProductTypes();
        // A saved product that is not offered falls back to the first selectable one. That list
        // must be non-empty, since get(0) throws otherwise.
        if (!products.contains(productType))
        {
            productType = products.get(0);
        }

        // Colour is checked only after the product is settled, because the valid colours come from
        // the database for that final product. Checking it earlier could keep a colour the
        // replacement product does not support.
        LanternPeakIntensitiesDatabase peakIntensitiesDatabase = new LanternPeakIntensitiesDatabase(context);
        List<LanternColour> colours = peakIntensitiesDatabase.getValidColoursForProduct(productType, "*");
        if (!colours.contains(colour))
        {
            colour = colours.get(0);
        }


        return new SolarCalculatorActivity.SolarCalculationPreferences(colour, productType, version, flashCode, intensity, operationMode, geolocation,
                                                                       batteryOption);
    }


    /**
     * Writes each field under its own key in one editor. The intensity is stored both as a raw
     * value and as its preset, so that getSolarCalculationPrefs can prefer the preset. The
     * location then goes through setSavedLocation as a second, separate apply.
     */
    public static void setSolarCalculationPrefs(Context context, SolarCalculatorActivity.SolarCalculationPreferences solarCalculationPreferences)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(PREFS_SOLAR_CALCULATION_FC, solarCalculationPreferences.flashCode.getFlashCode());
        edit.putInt(PREFS_SOLAR_CALCULATION_OpMode, solarCalculationPreferences.operationMode.getValue());
        edit.putInt(PREFS_SOLAR_CALCULATION_PRODUCT, solarCalculationPreferences.hardware.getValue());

        edit.putString(PREFS_SOLAR_CALCULATION_VERSION, solarCalculationPreferences.version);
        edit.putInt(PREFS_SOLAR_CALCULATION_COLOUR, solarCalculationPreferences.colour.getValue());
        edit.putInt(PREFS_SOLAR_CALCULATION_INTENSITY, solarCalculationPreferences.intensity.getIntensity());

        edit.putInt(PREFS_SOLAR_CALCULATION_INTENSITY_PRESET, solarCalculationPreferences.intensity.getPredefinedIntensity().getValue());

        edit.putString(PREFS_SOLAR_CALCULATION_BATTERY_OPTION, solarCalculationPreferences.batteryOption.name());

        edit.apply();

        setSavedLocation(context, solarCalculationPreferences.geolocation);
    }


    /**
     * Every DataFieldGroup gets an entry keyed by its enum name and defaulting to true, so a group
     * never saved reads as visible. Renaming a group constant leaves its old saved value unread,
     * and the group resets to visible.
     */
    public static Map<DataField.DataFieldGroup, Boolean> getLanternDataGroupVisibility(Context context)
    {
        SharedPreferences prefs = getPreferences(context);

        Map<DataField.DataFieldGroup, Boolean> visibilities = new HashMap<>();
        for (DataField.DataFieldGroup group : DataField.DataFieldGroup.values())
        {
            visibilities.put(group, prefs.getBoolean(group.name(), true));
        }

        return visibilities;
    }

    /**
     * Writes only the groups present in the map; groups left out keep whatever was saved before.
     * Values must be non-null, as each is unboxed for putBoolean.
     */
    public static void setLanternDataGroupVisibility(Context context, Map<DataField.DataFieldGroup, Boolean> visibilities)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        for (Map.Entry<DataField.DataFieldGroup, Boolean> group : visibilities.entrySet())
        {
            edit.putBoolean(group.getKey().name(), group.getValue());
        }

        edit.apply();
    }


    /**
     * GSM and GPS default to the app customisation's choices, and transmissivity defaults to
     * TRANSMISSIVITY_0_7411. A stored transmissivity that is not a constant name makes valueOf
     * throw.
     */
    public static SolarCalculationOptions getSolarCalculationOptions(Context context)
    {
        SharedPreferences prefs = getPreferences(context);

        boolean hasGsm = prefs.getBoolean(PREFS_SOLAR_OPTIONS_HAS_GSM, AppCustomisation.defaultHasGsm());
        boolean hasGps = prefs.getBoolean(PREFS_SOLAR_OPTIONS_HAS_GPS, AppCustomisation.defaultHasGps());
        VisibleRange.Transmissivity transmissivity = VisibleRange.Transmissivity.valueOf(prefs.getString(PREFS_SOLAR_OPTIONS_TRANSMISSIVITY, VisibleRange.Transmissivity.TRANSMISSIVITY_0_7411.name()));

        SolarCalculationOptions options = new SolarCalculationOptions(hasGps, hasGsm, transmissivity);
        return options;
    }


    /**
     * Saves the three options together in one apply, under the keys and names that
     * getSolarCalculationOptions reads back.
     */
    public static void setSolarCalculationOptions(Context context, SolarCalculationOptions options)
    {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean(PREFS_SOLAR_OPTIONS_HAS_GSM, options.hasGsm());
        edit.putBoolean(PREFS_SOLAR_OPTIONS_HAS_GPS, options.hasGps());
        edit.putString(PREFS_SOLAR_OPTIONS_TRANSMISSIVITY, options.getTransmissivity().name());

        edit.apply();
    }

}
