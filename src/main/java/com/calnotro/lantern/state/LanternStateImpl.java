/*
 * Holds the last known state of one lantern and turns it into display values and power-autonomy
 * estimates. Each setter stores a value and writes a formatted DataValue through setDisplayField
 * into a per-field cache, and into the attached LanternStateDisplay if one is set. Setters that
 * change flash code, intensity, product, colour, battery or location also rebuild the displayed
 * intensity and visible range and rerun calculateAutonomy. The monthly climate tables (daylight,
 * radiation, temperature, blackout days) come from either the lantern's own geolocation or a
 * separately selected one, chosen by AutonomyCalculationLocationType. The autonomy result is only
 * produced once all of its inputs are present.
 */
package com.calnotro.lantern.state;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.avlite.avlitepro.R;
import com.calnotro.AppCustomisation;
import com.calnotro.BuildInfo;
import com.calnotro.ble.BleAuthentication;
import com.calnotro.lantern.data.LanternPeakIntensitiesDatabase;
import com.calnotro.lantern.data.LanternPowerSystem;
import com.calnotro.lantern.data.LanternPowerSystemDatabase;
import com.calnotro.lantern.data.PeakIntensityRating;
import com.calnotro.lantern.data.PowerCalculationPrefs;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.intensity.BlackoutDaysDatabase;
import com.calnotro.lantern.intensity.DaylightHoursDatabase;
import com.calnotro.lantern.intensity.EarthTemperatureDatabase;
import com.calnotro.lantern.intensity.GlobalRadiationDatabase;
import com.calnotro.lantern.intensity.PowerCalculation;
import com.calnotro.lantern.intensity.ValuesByMonth;
import com.calnotro.lantern.intensity.VisibleRange;
import com.calnotro.lantern.types.BatteryDailyReport;
import com.calnotro.lantern.types.BatteryOption;
import com.calnotro.lantern.types.BoardSerialNumber;
import com.calnotro.lantern.types.CSensorDailyReport;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternCurrentReading;
import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternGpsMode;
import com.calnotro.lantern.types.LanternHibernation;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternManufactureDate;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.LanternPowerMode;
import com.calnotro.lantern.types.LanternSyncOffset;
import com.calnotro.lantern.types.MaximumPermittedIntensity;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.lantern.types.ServiceDate;
import com.calnotro.lcs.messages.LcsAutoreport;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanternStateImpl {
    /**
     * 86400 seconds per day times 7 gives 604800.
     */
    private static final int WeekInSeconds = 86400 * 7;
    /**
     * 30.5 days of 86400 seconds gives 2635200.
     */
    private static final int MonthInSeconds = 2635200;
    /**
     * 365.25 days of 86400 seconds gives 31557600.
     */
    private static final int YearInSeconds = 31557600;
    /**
     * In years; setBatteryChangeDate adds this to the recorded change date to get the replacement
     * due date.
     */
    private static final int BatteryReplacementPeriod = 4;

    private Context context;
    /**
     * Latitude of whichever location last supplied the monthly tables; it is passed to the power
     * calculation together with them.
     */
    private double calculationLatitude;

    /**
     * Location chosen for the estimate when the mode is USE_SELECTED_LOCATION; it is independent
     * of the lantern's reported geolocation.
     */
    private Geolocation autonomyGeolocation;
    /**
     * Label shown in CALCULATION_LOCATION: the localised "at lantern" string or the selected
     * location's text.
     */
    private String autonomyGeolocationString;

    /**
     * Picks which location feeds the monthly climate tables used by calculateAutonomy.
     */
    public enum AutonomyCalculationLocationType {
        USE_LANTERN_LOCATION,
        USE_SELECTED_LOCATION,
    }

    private DaylightHoursDatabase daylightHoursDatabase;
    private GlobalRadiationDatabase radiationDatabase;
    private EarthTemperatureDatabase earthTemperatureDatabase;
    private BlackoutDaysDatabase blackoutDaysDatabase;
    private LanternPowerSystemDatabase powerSystemDatabase;
    private LanternPeakIntensitiesDatabase peakIntensitiesDatabase;

    private LanternOperationMode opmode;
    private LanternFlashCode flashCode;
    /**
     * Intensity as received; userIntensity is derived from it and capped by the maximum permitted
     * intensity.
     */
    private LanternIntensity requestedIntensity;
    /**
     * Derived by calculateDisplayedIntensity; it is what the visible-range text and the power
     * calculation use.
     */
    private LanternIntensity userIntensity;
    private LanternSyncOffset syncOffset;
    private LanternPowerMode powerMode;
    private BatteryDailyReport batteryDailyReport;
    private CSensorDailyReport cSensorDailyReport;
    private LanternCurrentReading currentDraw;
    private LanternCurrentReading pvCurrent;
    private LanternColour colour;
    private LanternHibernation hibernation;
    private BoardSerialNumber serialNumber;
    private String hardwareType;
    private String lanternVersion;
    private LanternPowerSystem powerSystem;
    private PeakIntensityRating peakIntensityRating;
    private PowerCalculationPrefs powerCalculationPrefs;
    private PowerCalculation powerCalculation;
    private LcsAutoreport.StatusFlags statusFlags;
    private ProductType productType;
    private AutonomyCalculationLocationType autonomyCalculationLocationType;
    private BatteryOption batteryOption;

    /**
     * Monthly climate tables for the calculation location; calculateAutonomy produces nothing
     * while any of them is null.
     */
    private ValuesByMonth daylightHours;
    private ValuesByMonth solarRadiationAtHorizontal;
    private ValuesByMonth earthTemperature;
    private ValuesByMonth blackoutDays;

    private BleAuthentication.EncryptedPassword bluetoothPassword;

    private LanternManufactureDate manufactureDate;
    private String lanternName;
    private Geolocation geolocation;

    private ServiceDate batteryChangeDate;
    private ServiceDate lastServiceDate;

    private SolarCalculationOptions solarCalculationOptions;

    private LanternGpsMode gpsMode;

    /**
     * Cache of every value written to the display, keyed by field; getValue, the change check in
     * setValue and createEmail read from it.
     */
    private Map<DataField, DataValue> stringFieldValues = new HashMap<DataField, DataValue>();
    /**
     * May stay null; values are still cached. Attaching a display later does not replay values
     * already cached.
     */
    private LanternStateDisplay stateDisplay;

    private int batterySensorAdc;
    /**
     * Set by updateIsCharging and read only to pick the battery gauge image.
     */
    private boolean isCharging = false;

    /**
     * Opens every lookup database with the given context and starts with no lantern data, an
     * unknown operation mode and GPS mode, and autonomy based on the lantern's own location.
     */
    public LanternStateImpl(Context context) {
        this.context = context;
        stateDisplay = null;

        opmode = LanternOperationMode.OpModeUnknown;
        flashCode = null;
        requestedIntensity = null;
        userIntensity = null;
        syncOffset = null;
        hardwareType = null;
        lanternVersion = "*";
        productType = null;
        batteryOption = null;
        powerSystem = null;
        // Starts as an empty rating object rather than null so setPeakIntensity and the other
        // mutators can change it before a full rating arrives.
        peakIntensityRating = new PeakIntensityRating();
        geolocation = null;
        bluetoothPassword = null;
        colour = null;
        currentDraw = null;
        daylightHours = null;
        manufactureDate = null;
        powerMode = null;
        pvCurrent = null;
        serialNumber = null;
        statusFlags = null;
        solarRadiationAtHorizontal = null;
        earthTemperature = null;
        blackoutDays = null;
        gpsMode = LanternGpsMode.GpsModeUnknown;

        daylightHoursDatabase = new DaylightHoursDatabase(context);
        radiationDatabase = new GlobalRadiationDatabase(context);
        earthTemperatureDatabase = new EarthTemperatureDatabase(context);
        blackoutDaysDatabase = new BlackoutDaysDatabase(context);
        powerSystemDatabase = new LanternPowerSystemDatabase(context);
        peakIntensitiesDatabase = new LanternPeakIntensitiesDatabase(context);
        powerCalculationPrefs = new PowerCalculationPrefs();

        autonomyCalculationLocationType = AutonomyCalculationLocationType.USE_LANTERN_LOCATION;
    }

    /**
     * Empties the field cache and the attached display, then returns the lantern fields to their
     * start values. The autonomy location type and selected location, userIntensity, hibernation,
     * the service dates, the daily reports and the last powerCalculation are left as they were.
     */
    public void clear() {
        stringFieldValues.clear();
        if (stateDisplay != null) {
            stateDisplay.clearAll();
        }

        opmode = LanternOperationMode.OpModeUnknown;
        flashCode = null;
        requestedIntensity = null;
        syncOffset = null;
        hardwareType = null;
        lanternVersion = "*";
        productType = null;
        batteryOption = null;
        powerSystem = null;
        peakIntensityRating = new PeakIntensityRating();
        geolocation = null;
        bluetoothPassword = null;
        colour = null;
        currentDraw = null;
        daylightHours = null;
        manufactureDate = null;
        powerMode = null;
        pvCurrent = null;
        serialNumber = null;
        statusFlags = null;
        solarRadiationAtHorizontal = null;
        earthTemperature = null;
        blackoutDays = null;
        gpsMode = LanternGpsMode.GpsModeUnknown;
    }

    /**
     * Result of the last successful calculateAutonomy run, or null if none has run; clear does not
     * reset it.
     */
    public PowerCalculation getPowerCalculation() {
        return powerCalculation;
    }

    public void setStateDisplay(LanternStateDisplay display) {
        stateDisplay = display;
    }

    public AutonomyCalculationLocationType getAutonomyCalculationLocationType() { return autonomyCalculationLocationType; }

    /**
     * Switches the location source and reloads the monthly tables from it. If the chosen location
     * is null the tables keep their old values, unlike the setters for either location, which null
     * them; autonomy is recalculated in every case.
     */
    public void setAutonomyCalculationLocationType(AutonomyCalculationLocationType type) {
        autonomyCalculationLocationType = type;

        if ((autonomyCalculationLocationType == AutonomyCalculationLocationType.USE_LANTERN_LOCATION) && (geolocation != null)) {
            daylightHours = daylightHoursDatabase.getDaylightHoursAtLocation(geolocation);
            calculationLatitude = geolocation.getLatitude();
            solarRadiationAtHorizontal = radiationDatabase.getHorizontalRadiationAtGeolocation(geolocation);
            earthTemperature = earthTemperatureDatabase.getEarthTemperatureAtGeolocation(geolocation);
            blackoutDays = blackoutDaysDatabase.getBlackoutDaysAtGeolocation(geolocation);
            autonomyGeolocationString = context.getString(R.string.location_at_lantern);
        } else if ((autonomyCalculationLocationType == AutonomyCalculationLocationType.USE_SELECTED_LOCATION) && (autonomyGeolocation != null)) {
            daylightHours = daylightHoursDatabase.getDaylightHoursAtLocation(autonomyGeolocation);
            calculationLatitude = autonomyGeolocation.getLatitude();
            solarRadiationAtHorizontal = radiationDatabase.getHorizontalRadiationAtGeolocation(autonomyGeolocation);
            earthTemperature = earthTemperatureDatabase.getEarthTemperatureAtGeolocation(autonomyGeolocation);
            blackoutDays = blackoutDaysDatabase.getBlackoutDaysAtGeolocation(autonomyGeolocation);
            autonomyGeolocationString = autonomyGeolocation.toString();
        }

        calculateAutonomy();
    }

    public Geolocation getAutonomyGeolocation() { return autonomyGeolocation; }

    /**
     * Stores the selected location, but only reloads the tables and recalculates when the mode is
     * USE_SELECTED_LOCATION; in lantern-location mode the value is kept for a later mode switch.
     */
    public void setAutonomyGeolocation(Geolocation location) {
        autonomyGeolocation = location;

        if (autonomyCalculationLocationType == AutonomyCalculationLocationType.USE_SELECTED_LOCATION) {
            if (autonomyGeolocation != null) {
                daylightHours = daylightHoursDatabase.getDaylightHoursAtLocation(autonomyGeolocation);
                calculationLatitude = autonomyGeolocation.getLatitude();
                solarRadiationAtHorizontal = radiationDatabase.getHorizontalRadiationAtGeolocation(autonomyGeolocation);
                earthTemperature = earthTemperatureDatabase.getEarthTemperatureAtGeolocation(autonomyGeolocation);
                blackoutDays = blackoutDaysDatabase.getBlackoutDaysAtGeolocation(autonomyGeolocation);
                autonomyGeolocationString = autonomyGeolocation.toString();
            } else {
                daylightHours = null;
                solarRadiationAtHorizontal = null;
                earthTemperature = null;
                blackoutDays = null;
            }

            calculateAutonomy();
        }
    }

    /**
     * Battery capacity feeds the power system, so the lookup is rerun, which also recalculates
     * autonomy.
     */
    public void setBatteryOption(BatteryOption inBatteryOption) {
        batteryOption = inBatteryOption;
        setDisplayField(DataField.BATTERY_OPTION, context.getString(batteryOption.getName()));
        updatePowerSystem();
    }

    public BatteryOption getBatteryOption() { return batteryOption; }

    public Geolocation getGeolocation() {
        return geolocation;
    }

    /**
     * Always updates LATLONG, showing the unknown-location text for null; the monthly tables only
     * follow the lantern's position in USE_LANTERN_LOCATION mode.
     */
    public void setGeolocation(Geolocation location) {
        geolocation = location;

        if (geolocation != null) {
            setDisplayField(DataField.LATLONG, geolocation.toString());

            if (autonomyCalculationLocationType == AutonomyCalculationLocationType.USE_LANTERN_LOCATION) {
                daylightHours = daylightHoursDatabase.getDaylightHoursAtLocation(geolocation);
                calculationLatitude = geolocation.getLatitude();
                solarRadiationAtHorizontal = radiationDatabase.getHorizontalRadiationAtGeolocation(geolocation);
                earthTemperature = earthTemperatureDatabase.getEarthTemperatureAtGeolocation(geolocation);
                blackoutDays = blackoutDaysDatabase.getBlackoutDaysAtGeolocation(geolocation);
                autonomyGeolocationString = context.getString(R.string.location_at_lantern);
            }
        } else {
            setDisplayField(DataField.LATLONG, context.getString(R.string.location_unknown));

            if (autonomyCalculationLocationType == AutonomyCalculationLocationType.USE_LANTERN_LOCATION) {
                daylightHours = null;
                solarRadiationAtHorizontal = null;
                earthTemperature = null;
                blackoutDays = null;
            }
        }

        // Runs even when the tables are unchanged, so a recalculation happens on every position
        // report.
        calculateAutonomy();
    }

    public LanternOperationMode getOpmode() {
        return opmode;
    }

    public LanternFlashCode getFlashCode() {
        return flashCode;
    }

    public LanternIntensity getIntensity() {
        return requestedIntensity;
    }

    public LanternSyncOffset getSyncOffset() {
        return syncOffset;
    }

    public ValuesByMonth getDaylightHours() { return daylightHours; }

    public ValuesByMonth getSolarRadiationAtHorizontal() { return solarRadiationAtHorizontal; }

    public ValuesByMonth getEarthTemperature() { return earthTemperature; }

    public ValuesByMonth getBlackoutDays() { return blackoutDays; }

    /**
     * Only a changed mode is shown and recalculated; mode must be non-null because equals is
     * called on it.
     */
    public void setOpMode(LanternOperationMode mode) {
        if (!mode.equals(opmode)) {
            opmode = mode;
            setDisplayField(DataField.OPMODE, context.getString(mode.getName()));
            calculateAutonomy();
        }
    }

    /**
     * Requires a flash code to have been set first, since flashCode is dereferenced; the
     * characteristic is changed in place on the existing flash code object.
     */
    public void setFlashCodeCharacteristic(LanternFlashCharacteristic flashCharacteristic) {
        if (!flashCharacteristic.equals(flashCode.getFlashCharacteristic())) {
            flashCode.setFlashCharacteristic(flashCharacteristic);
            setDisplayField(DataField.FLASHCODE, flashCode.toString());
            updateIntensityFields();
            calculateAutonomy();
        }
    }

    /**
     * Codes are compared by getFlashCode value; when it matches the stored one the old object is
     * kept and only the display text is refreshed from fc.
     */
    public void setFlashCode(LanternFlashCode fc) {
        boolean recalculationRequired = false;

        if ((flashCode == null) || (fc.getFlashCode() != flashCode.getFlashCode())) {
            flashCode = fc;
            recalculationRequired = true;
        }

        setDisplayField(DataField.FLASHCODE, fc.toString());

        if (recalculationRequired) {
            updateIntensityFields();
            calculateAutonomy();
        }
    }

    /**
     * Null is accepted: userIntensity becomes null, the INTENSITY field is left untouched and
     * autonomy is skipped.
     */
    public void setIntensity(LanternIntensity intensity) {
        requestedIntensity = intensity;
        updateIntensityFields();
        calculateAutonomy();
    }

    /**
     * Display only; the offset does not take part in any calculation here.
     */
    public void setSyncOffset(LanternSyncOffset offset) {
        syncOffset = offset;
        setDisplayField(DataField.SYNC_OFFSET, offset.toString());
    }

    public void setGpsMode(LanternGpsMode mode) {
        gpsMode = mode;
        setDisplayField(DataField.GPS_MODE, context.getString(mode.getName()));
    }

    public LanternGpsMode getGpsMode() { return gpsMode; }

    /**
     * Looks up the power system and rated peak light current for the current product type, version
     * and colour, applies the chosen battery capacity, then recalculates autonomy.
     */
    private void updatePowerSystem() {
        if ((productType != null) && (lanternVersion != null)) {
            powerSystem = powerSystemDatabase.getPowerSystemDetails(productType, lanternVersion);

            // The peak current depends on colour as well, so it is only refreshed once colour is
            // known; only the current is copied, the stored rating's candela and limit are kept.
            if (colour != null) {
                PeakIntensityRating databaseRating = peakIntensitiesDatabase.getPeakIntensity(productType, lanternVersion, colour);
                if (databaseRating != null) {
                    peakIntensityRating.setPeakLightCurrent_mA(databaseRating.getPeakLightCurrent_mA());
                }
            }
        } else if ((hardwareType == null) || (lanternVersion == null)) {
            // Reached when productType is null; the power system is only dropped when hardware
            // type or version is also missing, otherwise the previous one is kept.
            powerSystem = null;
        }

        // The battery option overrides the capacity from the database entry; e.g. a 24 Ah option
        // replaces whatever capacity the lookup returned.
        if ((powerSystem != null) && (batteryOption != null)) {
            powerSystem.setBatteryCapacityAmpHours(batteryOption.getBatteryCapacityAmpHours());
        }

        calculateAutonomy();
    }

    /**
     * updatePowerSystem already runs calculateAutonomy, so autonomy is computed twice per call
     * here.
     */
    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
        setDisplayField(DataField.HARDWARE, hardwareType);
        updatePowerSystem();

        calculateAutonomy();
    }

    public String getLanternVersion() { return lanternVersion; }

    /**
     * A null version makes updatePowerSystem drop the power system, since both lookup branches
     * need it.
     */
    public void setLanternVersion(String version) {
        lanternVersion = version;
        setDisplayField(DataField.VERSION, version);
        updatePowerSystem();

        calculateAutonomy();
    }

    public void setBoardSerialNumber(BoardSerialNumber serial) {
        serialNumber = serial;
        setDisplayField(DataField.BOARD_SERIAL, serial.toString());
    }

    public void setName(String name) {
        lanternName = name;
        setDisplayField(DataField.NAME, name);
    }

    /**
     * An empty date text leaves the previous MANUFACTURE_DATE display in place.
     */
    public void setManufactureDate(LanternManufactureDate date) {
        manufactureDate = date;

        String dateString = date.toString();

        if ((dateString != null) && !dateString.isEmpty()) {
            setDisplayField(DataField.MANUFACTURE_DATE, dateString);
        }
    }

    public BleAuthentication.EncryptedPassword getBluetoothPassword() {
        return bluetoothPassword;
    }

    public void setBluetoothPassword(BleAuthentication.EncryptedPassword password) {
        bluetoothPassword = password;
    }

    /**
     * Colour must be non-null; it selects the peak intensity entry, so the power system lookup is
     * rerun.
     */
    public void setColour(LanternColour inColour) {
        colour = inColour;
        setDisplayField(DataField.COLOUR, context.getString(colour.getName()));
        updatePowerSystem();
    }

    public LanternColour getColour() {
        return colour;
    }

    /**
     * A candela value of -1 marks an unknown rating and shows the unknown text; otherwise the
     * maximum achievable candela is shown and the intensity and range fields are rebuilt because
     * they scale from it.
     */
    private void updatePeakIntensity() {
        if ((peakIntensityRating == null) || (peakIntensityRating.getPeakIntensityCandela() == -1))
        {
            setDisplayField(DataField.PEAK_INTENSITY, context.getString(R.string.intensity_unknown));
        }
        else
        {
            setDisplayField(DataField.PEAK_INTENSITY, peakIntensityRating.getMaximumAchievableIntensityCandela() + " " + context.getString(R.string.peak_intensity_units_cd));
            updateIntensityFields();
        }
    }

    /**
     * Changes only the candela on the existing rating object; autonomy is not recalculated here.
     */
    public void setPeakIntensity(int candela) {
        peakIntensityRating.setPeakIntensityCandela(candela);
        updatePeakIntensity();
    }

    /**
     * Replaces the whole rating, then reruns the lookup, which copies the database peak current
     * over the new rating's current when type, version and colour are known.
     */
    public void setPeakIntensityRating(PeakIntensityRating peakIntensityRating) {
        this.peakIntensityRating = peakIntensityRating;
        updatePeakIntensity();
        updatePowerSystem();
    }

    /**
     * Changing the cap changes userIntensity and the duty cycle, so the intensity fields are
     * rebuilt via updatePeakIntensity, unless the candela is still -1.
     */
    public void setMaximumPermittedIntensity(MaximumPermittedIntensity percent) {
        this.peakIntensityRating.setMaximumPermittedIntensity(percent);
        updatePeakIntensity();
    }

    public MaximumPermittedIntensity getMaximumPermittedIntensity() {
        return peakIntensityRating.getMaximumPermittedIntensity();
    }

    /**
     * Stored without any display or autonomy update; the value is used at the next
     * calculateAutonomy.
     */
    public void setPeakLightCurrent_mA(float peak_mA) {
        peakIntensityRating.setPeakLightCurrent_mA(peak_mA);
    }

    public PeakIntensityRating getPeakIntensity() {
        return peakIntensityRating;
    }

    /**
     * Null is stored, but the HIBERNATION display keeps its old text.
     */
    public void setHibernation(LanternHibernation value) {
        hibernation = value;

        if (hibernation != null) {
            setDisplayField(DataField.HIBERNATION, hibernation.getDescription(context));
        }
    }

    /**
     * options must be non-null; transmissivity from it drives the visible range, so intensity
     * fields and autonomy are rebuilt.
     */
    public void setSolarCalculationOptions(SolarCalculationOptions options) {
        solarCalculationOptions = options;
        setDisplayField(DataField.SOLAR_CALCULATION_OPTIONS, solarCalculationOptions.toString());
        updateIntensityFields();
        calculateAutonomy();
    }

    public SolarCalculationOptions getSolarCalculationOptions() { return solarCalculationOptions; }

    public LanternHibernation getHibernation() {
        return hibernation;
    }

    public LcsAutoreport.StatusFlags getStatusFlags() {
        return statusFlags;
    }

    /**
     * The flags supply both the text and the display state, so the field can show as warning or
     * error.
     */
    public void setStatusFlags(LcsAutoreport.StatusFlags flags) {
        statusFlags = flags;
        DataValue val = new DataValue(flags.toString(context), flags.getState());
        setDisplayField(DataField.STATUS_FLAGS, val);
    }

    /**
     * Converts the raw ADC reading into a gauge level, with the raw value appended to the text,
     * e.g. an ADC of 512 ends with " - ADC: 512".
     */
    public void setBatterySensorAdc(int adc) {
        BatteryLevel.BatteryReading reading = BatteryLevel.getBatteryReading(adc);
        BatteryLevel.BatteryGaugeLevel level = reading.getGaugeLevel();
        String levelStr = level.toString() + String.format(" - ADC: %d", adc);
        setDisplayField(DataField.BATTERY_ADC_READING, new DataValue(levelStr, level.dataState()));
        // The gauge image depends on isCharging, so current readings set before this call decide
        // which image is shown.
        setDisplayField(DataField.BATTERY_GAUGE, new DataValue(level.getImage(isCharging), level.dataState()));
    }

    /**
     * Hourly current and charge figures are only shown in engineering builds; daily figures are
     * always shown. Empty texts leave the previous values.
     */
    public void setPowerMode(LanternPowerMode powerMode) {
        this.powerMode = powerMode;

        if (BuildInfo.isEngineeringVersion()) {
            String currentDrawHour = powerMode.getCurrentDrawHour().toString();
            if ((currentDrawHour != null) && !currentDrawHour.isEmpty()) {
                setDisplayField(DataField.LOAD_CURRENT_HOUR, currentDrawHour);
            }

            String currentChargeHour = powerMode.getSolarChargeHour().toString();
            if ((currentChargeHour != null) && !currentChargeHour.isEmpty()) {
                setDisplayField(DataField.CHARGE_CURRENT_HOUR, currentChargeHour);
            }
        }

        String currentDrawDay = powerMode.getCurrentDrawDay().toString();
        if ((currentDrawDay != null) && !currentDrawDay.isEmpty()) {
            setDisplayField(DataField.LOAD_CURRENT_DAY, currentDrawDay);
        }

        String currentChargeDay = powerMode.getSolarChargeDay().toString();
        if ((currentChargeDay != null) && !currentChargeDay.isEmpty()) {
            setDisplayField(DataField.CHARGE_CURRENT_DAY, currentChargeDay);
        }
    }

    /**
     * Charging means solar current strictly above load current, e.g. readings 30 and 25 (units of
     * 10 mA) give true, equal readings give false; either reading missing gives false.
     */
    private void updateIsCharging() {
        if ((pvCurrent != null) && (currentDraw != null)) {
            isCharging = pvCurrent.getCurrentReading10mA() > currentDraw.getCurrentReading10mA();
        } else {
            isCharging = false;
        }
    }

    /**
     * The charging flag is recalculated, but the gauge image only changes at the next
     * setBatterySensorAdc.
     */
    public void setCurrentDraw(LanternCurrentReading currentDraw) {
        this.currentDraw = currentDraw;
        updateIsCharging();
        setDisplayField(DataField.LOAD_CURRENT_DRAW, currentDraw.toString());
    }

    public void setPvCurrent(LanternCurrentReading pvCurrent) {
        this.pvCurrent = pvCurrent;
        updateIsCharging();
        setDisplayField(DataField.CHARGE_CURRENT_DRAW, pvCurrent.toString());
    }

    /**
     * Uses setValue so an unchanged name does not rewrite the display; the type also drives the
     * power system lookup and autonomy.
     */
    public void setProductType(ProductType inProductType) {
        productType = inProductType;

        setValue(DataField.TYPE, context.getString(productType.getName()));
        updatePowerSystem();
        updateIntensityFields();
        calculateAutonomy();
    }

    public ProductType getProductType() { return productType; }

    /**
     * Report text only fills TYPE while no ProductType is known, so a known product's name is not
     * overwritten.
     */
    public void setTypeFromReport(String inType) {
        if (productType == null)
        {
            setValue(DataField.TYPE, inType);
        }
    }

    public ServiceDate getBatteryChangeDate() {
        return batteryChangeDate;
    }

    /**
     * A valid date gets a due date 4 years later; e.g. a change in month M of year Y is due in
     * month M of year Y+4.
     */
    public void setBatteryChangeDate(ServiceDate date) {
        batteryChangeDate = date;
        String stringValue = date.toString();

        if (date.isValid()) {
            ServiceDate batteryReplacementDue = date.addYears(BatteryReplacementPeriod);
            stringValue += "\nReplacement due " + batteryReplacementDue.toString();

            ServiceDate now = ServiceDate.now();
            DataValue.DataState state = DataValue.DataState.DataStateGood;

            // Past the due date is an error; within the month before it is a warning; otherwise
            // good.
            if (now.isLaterThan(batteryReplacementDue))
                state = DataValue.DataState.DataStateError;
            else if (now.isLaterThan(batteryReplacementDue.subtractMonths(1)))
                state = DataValue.DataState.DataStateWarning;

            setDisplayField(DataField.BATTERY_CHANGE_DATE, new DataValue(stringValue, state));
        } else {
            // Invalid dates are shown as plain text in the normal state.
            setDisplayField(DataField.BATTERY_CHANGE_DATE, stringValue);
        }
    }

    public ServiceDate getLastServiceDate() {
        return lastServiceDate;
    }

    public void setLastServiceDate(ServiceDate date) {
        lastServiceDate = date;
        setDisplayField(DataField.LAST_SERVICE_DATE, date.toString());
    }

    public BatteryDailyReport getBatteryDailyReport() {
        return batteryDailyReport;
    }

    /**
     * Reports with no days are ignored and the previous report is kept; day 0 fills both of the
     * YESTERDAY voltage fields.
     */
    public void setBatteryDailyReport(BatteryDailyReport entry) {
        if (entry.numberOfDays() > 0) {
            batteryDailyReport = entry;
            // Each ADC reading is converted separately so the minimum and maximum voltages each
            // get their own gauge state.
            BatteryLevel.BatteryReading batteryReading = BatteryLevel.getBatteryReading(entry.day(0).minVoltageAdc);
            setDisplayField(DataField.YESTERDAY_MINIMUM_VOLTAGE, new DataValue(batteryReading.getVoltage().toString(), batteryReading.getGaugeLevel().dataState()));
            batteryReading = BatteryLevel.getBatteryReading(entry.day(0).maxVoltageAdc);
            setDisplayField(DataField.YESTERDAY_MAXIMUM_VOLTAGE, new DataValue(batteryReading.getVoltage().toString(), batteryReading.getGaugeLevel().dataState()));
        }
    }

    public CSensorDailyReport getcSensorDailyReport() {
        return cSensorDailyReport;
    }

    /**
     * As with the battery report, an empty report does not replace the stored one; nothing is
     * displayed.
     */
    public void setCSensorDailyReport(CSensorDailyReport entry) {
        if (entry.numberOfDays() > 0) {
            cSensorDailyReport = entry;
        }
    }

    /**
     * Shows a dialog the user cannot cancel and closes it after 25 seconds.
     */
    public void notifyTestModeEntered() {
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.test_led_activated_title)
            .setMessage(R.string.test_led_activated_text)
            .create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Handler() with no arguments uses the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                alertDialog.cancel();
            }
        };

        handler.postDelayed(runnable, 25000);
    }

    /**
     * Picks the passed or failed strings and shows them in a dialog that stays until OK is
     * pressed.
     */
    public void notifyTestModeResult(boolean passed) {
        int titleId = R.string.test_led_failed_title;
        int textId = R.string.test_led_failed_text;

        if (passed) {
            titleId = R.string.test_led_passed_title;
            textId = R.string.test_led_passed_text;
        }

        String message = context.getString(textId);

        AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(titleId)
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();

        alertDialog.show();
    }

    /**
     * Wraps the text using DataValue's single-argument constructor rather than the explicit normal
     * state used by setDisplayField.
     */
    public void setValue(DataField field, String value) {
        setValue(field, new DataValue(value));
    }

    public void setValue(DataField field, DataValue value) {
        // Skips the write when the cached value is equal by DataValue.equals, so repeated
        // identical reports do not touch the display.
        if (!stringFieldValues.containsKey(field) || !stringFieldValues.get(field).equals(value)) {
           setDisplayField(field, value);
        }
    }

    /**
     * Returns null for any field not yet set or cleared by clear.
     */
    public DataValue getValue(DataField field) {
        DataValue rv = null;
        if (stringFieldValues.containsKey(field)) {
            rv = stringFieldValues.get(field);
        }

        return rv;
    }

    /**
     * Plain text values are always shown in the normal state.
     */
    private void setDisplayField(DataField field, String value) {
        setDisplayField(field, new DataValue(value, DataValue.DataState.DataStateNormal));
    }

    /**
     * Every display write goes through here so the cache and the attached display stay in step.
     */
    private void setDisplayField(DataField field, DataValue value) {
        stringFieldValues.put(field, value);
        if (stateDisplay != null) {
            stateDisplay.setValue(field, value);
        }
    }

    /**
     * Builds a text report in DataField declaration order, one "Label: value" line per field that
     * is set, allowed by AppCustomisation and has a non-null value; it returns an empty string
     * when none qualify.
     */
    public String createEmail(Context context)
    {
        String rv = "";

        for (DataField field : DataField.values()) {
            if (stringFieldValues.containsKey(field)) {
                if (AppCustomisation.shouldDisplayField(field)) {
                    String value = stringFieldValues.get(field).getValue();
                    if (value != null) {
                        rv += context.getString(field.getText()) + ": " + value + "\n";
                    }
                }
            }
        }

        return rv;
    }

    /**
     * Without a maximum permitted intensity the requested value is used as is; otherwise a preset
     * is rebuilt against the cap, and a non-preset value keeps its raw intensity paired with the
     * cap.
     */
    private void calculateDisplayedIntensity() {
        if (requestedIntensity != null) {
            if (getMaximumPermittedIntensity() == null) {
                userIntensity = requestedIntensity;
            } else {
                if (requestedIntensity.getPredefinedIntensity() != LanternIntensity.PredefinedIntensity.IntensityUnknown) {
                    userIntensity = LanternIntensity.fromPresetWithMaximum(requestedIntensity.getPredefinedIntensity(), getMaximumPermittedIntensity());
                } else {
                    userIntensity = new LanternIntensity(requestedIntensity.getIntensity(), getMaximumPermittedIntensity());
                }
            }
        } else {
            userIntensity = null;
        }
    }

    /**
     * Displayed intensity must be derived first because the visible range is computed from it.
     */
    private void updateIntensityFields() {
        calculateDisplayedIntensity();
        calculateVisibleRange();
    }

    /**
     * Writes INTENSITY, adding visible range when the rating, flash code and solar options allow
     * it; with null userIntensity nothing is written.
     */
    private void calculateVisibleRange()
    {
        if (userIntensity != null)
        {
            String guiIntensityString = userIntensity.toString(context, peakIntensityRating.getMaximumPermittedIntensity());

            // Both range inputs need a positive rated candela, a flash code and a transmissivity;
            // EFFECTIVE_INTENSITY is only written here, so it keeps its last value otherwise.
            if ((peakIntensityRating != null) && (peakIntensityRating.getPeakIntensityCandela() > 0) && (flashCode != null) && (solarCalculationOptions != null))
            {
                int peakCandela = peakIntensityRating.getPeakIntensityCandela();
                // Peak candela is scaled by the PWM duty cycle and truncated, e.g. 1000 cd at
                // 0.455 gives 455 cd.
                int actualCandela = (int)(peakCandela * userIntensity.getPwmDutyCycle(peakIntensityRating.getMaximumPermittedIntensity()));
                double effectiveCandela = VisibleRange.convertPeakCandelaToEffectiveCandela(actualCandela, flashCode);
                String candelaStr = String.format(Locale.getDefault(), "%.0f ", effectiveCandela) + context.getString(R.string.peak_intensity_units_cd);
                setDisplayField(DataField.EFFECTIVE_INTENSITY, candelaStr);

                // Effective candela is shown with no decimals and range with one, in the default
                // locale.
                double rangeNm = VisibleRange.convertCandelaToRangeNm(effectiveCandela, solarCalculationOptions.getTransmissivity());
                String rangeStr = String.format(Locale.getDefault(), "%.1f", rangeNm) + " " + context.getString(R.string.nautical_mile_units);

                guiIntensityString += "\n" + rangeStr + " " + context.getString(R.string.data_field_visible_range);
            }

            setDisplayField(DataField.INTENSITY, guiIntensityString);
        }
    }

    /**
     * Recomputes autonomy and solar charge state when every input is present, otherwise it leaves
     * powerCalculation and the displayed results unchanged.
     */
    private void calculateAutonomy() {
        // A zero duty cycle ratio is excluded along with missing inputs.
        if ((flashCode != null) && (flashCode.getFlashCharacteristic() != null) && (flashCode.getFlashCharacteristic().getDutyCycleRatio() > 0.0f) && (powerSystem != null) && (peakIntensityRating != null) && (userIntensity != null) &&
                (opmode != null) && (daylightHours != null) && (solarRadiationAtHorizontal != null) && (earthTemperature != null) && (blackoutDays != null)) {
            powerCalculation = PowerCalculation.performPowerCalculations(powerSystem, solarCalculationOptions, peakIntensityRating,
                powerCalculationPrefs, flashCode, userIntensity, opmode, daylightHours, solarRadiationAtHorizontal, earthTemperature, blackoutDays, calculationLatitude);

            // A null result leaves the previous autonomy text and powerCalculation's display
            // values unchanged.
            if (powerCalculation != null) {
                String autonomy_days = context.getString(R.string.autonomy_days);

                DataValue autonomyValue = new DataValue(
                        String.format(Locale.getDefault(),
                                "Minimum: %.1f %s\nBest: %.1f %s\nMean: %.1f %s",
                                powerCalculation.getMinimumDaysAutonomy(), autonomy_days,
                                powerCalculation.getMaximumDaysAutonomy(), autonomy_days,
                                powerCalculation.getAverageDaysAutonomy(), autonomy_days
                        ),
                        powerCalculation.getAutonomyState()
                );

                setDisplayField(DataField.AUTONOMY, autonomyValue);
                setDisplayField(DataField.CALCULATION_LOCATION, autonomyGeolocationString);

                // Error and warning states get their own text; any other state shows the OK text.
                DataValue.DataState state = powerCalculation.getSolarChargeState();
                String message = context.getString(R.string.solar_charge_ok_text);

                if (state == DataValue.DataState.DataStateError) {
                    message = context.getString(R.string.solar_charge_error_text);
                } else if (state == DataValue.DataState.DataStateWarning) {
                    message = context.getString(R.string.solar_charge_warning_text);
                }

                setDisplayField(DataField.SOLAR_CHARGE, new DataValue(message, state));
            }
        }
    }
}
