package com.calnotro.lantern.intensity;

import com.calnotro.lantern.data.LanternPowerSystem;
import com.calnotro.lantern.data.PeakIntensityRating;
import com.calnotro.lantern.data.PowerCalculationPrefs;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.state.DataValue;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;

/**
 * Performs calculations for sizing the solar panels and batteries for a {@link LanternPowerSystem} in a given situation
 */

public class PowerCalculation {


    /**
     * The solar constant
     *
     * <p>Solar irradiance on the outer limits of the atmosphere, in W/m<sup>2</sup>
     */
    private static final double Isc = 1367.0;

    /**
     * An approximation of the average number of days in a month
     *
     * <p>
     *     The Gregorian calendar defines an average year as 365.2425 days, so the average month contains
     *     daysPerMonth = 365.2425 / 12 = 30.4375 days
     * </p>
     *
     */
    public static final double daysPerMonth = 30.4375;

    /**
     * The day of year for the "middle" of each month
     * <p>
     * These day of year values are selected to give the average declination for each month.
     * </p>
     */
    private static final ValuesByMonth dateInMonth = new ValuesByMonth(new float[] {17f, 47f, 75f, 105f, 135f, 162f, 198f, 228f, 258f, 288f, 318f, 344f});

    /**
     * The declination for each month, in degrees, calculated at the day of year for the "middle" of the month
     */
    private static final ValuesByMonth declination = new ValuesByMonth(new float[] {-20.9f, -13.0f, -2.4f, 9.4f, 18.8f, 23.1f, 21.2f, 13.5f, 2.2f, -9.6f, -18.9f, -23.0f});

    private LanternPowerSystem powerSystem;
    private SolarCalculationOptions solarCalculationOptions;
    private PeakIntensityRating peakIntensityRating;
    private PowerCalculationPrefs calculationPrefs;
    private LanternFlashCode flashCode;
    private LanternIntensity intensity;
    private LanternOperationMode operationMode;
    private ValuesByMonth daylightHours;
    private ValuesByMonth radiationAtHorizontal;
    private ValuesByMonth earthTemperature;
    private ValuesByMonth blackoutDays;
    private double latitudeDegrees;
    private double latitudeRadians;
    private double totalUsableBatteryCapacity;
    private double chargeCurrentInSunlight_mA_per_kW_per_m2;
    private double boardConsumption_mA;
    private SolarCalcSolution solution;
    private double minimumDaysAutonomy;
    private double maximumDaysAutonomy;
    private double averageDaysAutonomy;
    private boolean solarChargeSufficient;
    private DataValue.DataState autonomyState;
    private DataValue.DataState solarChargeState;

    private class HtCalculationSteps {
        public double dayOfAverageDeclination = 0;
        public double declinationRadians = 0;
        public double SSHA = 0;
        public double NHSA = 0;
        public double KT = 0;
        public double HdH = 0;
        public double HdHNasa = 0;
        public RbExtendedCalculation RbExtended = new RbExtendedCalculation();
        public double Ht = 0;
    }

    /**
     * Intermediates of the azimuth-aware tilt factor: ws, wss and wsr are in degrees, and
     * RbExtended is the resulting ratio.
     */
    private class RbExtendedCalculation {
        public double ws = 0;
        public double a = 0;
        public double b = 0;
        public double wss = 0;
        public double wsr = 0;
        public double RbExtended = 0;

        public RbExtendedCalculation() {

        }

        public RbExtendedCalculation(double ws, double a, double b, double wss, double wsr, double RbExtended) {
            this.ws = ws;
            this.a = a;
            this.b = b;
            this.wss = wss;
            this.wsr = wsr;
            this.RbExtended = RbExtended;
        }
    }


    // creates the class and performs the calculations
    public static PowerCalculation performPowerCalculations(
            LanternPowerSystem powerSystem, SolarCalculationOptions solarCalculationOptions,
            PeakIntensityRating peakIntensityRating,
            PowerCalculationPrefs calculationPrefs,
            LanternFlashCode flashCode, LanternIntensity intensity, LanternOperationMode operationMode,
            ValuesByMonth daylightHours, ValuesByMonth radiationAtHorizontal,
            ValuesByMonth earthTemperature, ValuesByMonth blackoutDays, double latitudeDegrees) {

        // Stays null when any input is null or the latitude is outside [-90, 90], so callers must
        // check for null.
        PowerCalculation powerCalculation = null;

        // if all fields are filled with some data and within the bounds
        if (powerSystem != null && solarCalculationOptions != null && peakIntensityRating != null && calculationPrefs != null && flashCode != null && intensity != null && operationMode != null && daylightHours != null && radiationAtHorizontal != null
                && earthTemperature != null && blackoutDays != null
                && latitudeDegrees >= -90 && latitudeDegrees <= 90) {

            // create new instance of PowerCalculation and do the calculations
            powerCalculation = new PowerCalculation(powerSystem, solarCalculationOptions, peakIntensityRating, calculationPrefs, flashCode, intensity, operationMode, daylightHours, radiationAtHorizontal, earthTemperature, blackoutDays, latitudeDegrees);
            powerCalculation.doCalculations();
        }
        return powerCalculation;
    }

    // creates a new instance of PowerCalculation
    private PowerCalculation(
            LanternPowerSystem powerSystem, SolarCalculationOptions solarCalculationOptions, PeakIntensityRating peakIntensityRating, PowerCalculationPrefs calculationPrefs,
            LanternFlashCode flashCode, LanternIntensity intensity, LanternOperationMode operationMode,
            ValuesByMonth daylightHours, ValuesByMonth radiationAtHorizontal,
            ValuesByMonth earthTemperature, ValuesByMonth blackoutDays, double latitudeDegrees) {
        this.powerSystem = powerSystem;
        this.solarCalculationOptions = solarCalculationOptions;
        this.peakIntensityRating = peakIntensityRating;
        this.calculationPrefs = calculationPrefs;
        this.flashCode = flashCode;
        this.intensity = intensity;
        this.operationMode = operationMode;
        this.daylightHours = daylightHours;
        this.radiationAtHorizontal = radiationAtHorizontal;
        this.earthTemperature = earthTemperature;
        this.blackoutDays = blackoutDays;
        this.latitudeDegrees = latitudeDegrees;
        // Converted once here; the solar geometry methods read latitudeRadians instead of
        // converting again.
        this.latitudeRadians = Math.toRadians(latitudeDegrees);
    }

    public SolarCalcSolution getSolution() {
        return solution;
    }


    // returns a scalar value for battery capacity at the given temperature
    private float batteryCapacityScalarFromTemperature(float temperatureDegC) {
        // Worked values: 0.8058 at 0 C, about 1.008 at 25 C and 0.655 at -10 C, peaking near 32.75
        // C at about 1.020.
        float scalar = (-0.0002f * temperatureDegC * temperatureDegC) + (0.0131f * temperatureDegC) + (0.8058f);
        return scalar;
    }

    // Performs the calculations
    private void doCalculations() {
        // work out the total usable battery capacity
        totalUsableBatteryCapacity = powerSystem.getBatteryCapacityAmpHours() * batteryCapacityScalarFromTemperature(earthTemperature.getMinimum()) * calculationPrefs.getBatteryCapacityScalar();

        // calculate the amount of power in W that the solar panels generate given the geometric factor and the combined charge efficiency:
        float solarPowerFromPanels_W = powerSystem.getPowerPerSolarPanelWatts() * powerSystem.getNumberOfSolarPanels() * powerSystem.getSolarGeometricFactor() * powerSystem.getPvChargeEfficiency();
        // calculate the amount of power in W that the boosters provide, given their efficiency
        float solarPowerFromBoosters_W = powerSystem.getBoosterWatts() * powerSystem.getBoosterFac() * powerSystem.getPvChargeEfficiency();
        // calculate the total usable solar power in W at the battery voltage
        float totalUsableSolarPowerAtBatteryVoltage_W = solarPowerFromPanels_W + solarPowerFromBoosters_W;
        // calculate the charged current when in sun
        chargeCurrentInSunlight_mA_per_kW_per_m2 = (totalUsableSolarPowerAtBatteryVoltage_W * 1000) / powerSystem.getBatteryVoltage();

        // tilt the horizontal radiation for each month to the solar panel tilt angle
        ValuesByMonth radiationAtLanternTilt = calculateRadiationForTiltAngle();

        // get the board consumption
        boardConsumption_mA = powerSystem.getBoardConsumptionmA(solarCalculationOptions.hasGsm(), solarCalculationOptions.hasGps(), true);

        // 3 simulated years means 36 months, and the statistics read below cover all of them.
        solution = populateSPData(radiationAtLanternTilt, daylightHours, earthTemperature, 45, 3, calculationPrefs.getHoursBeforeDuskAndAfterDawn());

        // populate autonomy state, initially set to normal
        autonomyState = DataValue.DataState.DataStateNormal;
        // set the minimum, maximum and average days autonomy according to calculated values from solution
        minimumDaysAutonomy = solution.autonomyStatistician.minimum;
        maximumDaysAutonomy = solution.autonomyStatistician.maximum;
        averageDaysAutonomy = solution.autonomyStatistician.mean();

        // The worst month's blackout days; both autonomy thresholds below scale with it.
        double maximumBlackoutDays = blackoutDays.getMaximum();

        // the minimum starting charge fraction above which the battery is considered good
        double minimumDaysAutonomySufficient = 0.49;

        DataValue.DataState batteryViability = DataValue.DataState.DataStateError;

        // compare the lowest starting charge against the required level and the allowed depth of discharge
        double minimumChargeStart = solution.chargeStartPercentStatistician.minimum;
        // Good above 0.49; warning when above DOD/100 but not above 0.49; otherwise error. With a
        // DOD of 30 the warning band is 0.30 to 0.49, and with a DOD of 49 or more there is no
        // warning band.
        if (minimumChargeStart > minimumDaysAutonomySufficient) {
            batteryViability = DataValue.DataState.DataStateGood;
        } else if (minimumChargeStart > ((solution.batteryDOD / 100.0))) {
            batteryViability = DataValue.DataState.DataStateWarning;
        }

        // good from 1.25 times the blackout days, warning from 0.75 times, otherwise error
        DataValue.DataState autonomyViability = DataValue.DataState.DataStateError;

        // With a worst month of 4 blackout days, autonomy is good from 5 days and a warning from
        // 3. Zero blackout days make any non-negative autonomy good.
        if (minimumDaysAutonomy >= (1.25 * maximumBlackoutDays)) {
            autonomyViability = DataValue.DataState.DataStateGood;
        } else if (minimumDaysAutonomy >= (0.75 * maximumBlackoutDays)) {
            autonomyViability = DataValue.DataState.DataStateWarning;
        }

        //We initialise to good, set to error if either criterion is an error, otherwise to warning if either is a warning
        solarChargeState = DataValue.DataState.DataStateGood;
        // An error in either criterion outranks any warning, so the result is good only when both
        // are good.
        if (autonomyViability == DataValue.DataState.DataStateError || batteryViability == DataValue.DataState.DataStateError) {
            solarChargeState = DataValue.DataState.DataStateError;
        } else if (autonomyViability == DataValue.DataState.DataStateWarning || batteryViability == DataValue.DataState.DataStateWarning) {
            solarChargeState = DataValue.DataState.DataStateWarning;
        }

    }

    public double getTotalUsableBatteryCapacity() {
        return totalUsableBatteryCapacity;
    }

    public double getChargeCurrentInSunlight_mA_per_kW_per_m2() {
        return chargeCurrentInSunlight_mA_per_kW_per_m2;
    }

    public double getMinimumDaysAutonomy() {
        return minimumDaysAutonomy;
    }

    public double getMaximumDaysAutonomy() {
        return maximumDaysAutonomy;
    }

    public double getAverageDaysAutonomy() {
        return averageDaysAutonomy;
    }

    public DataValue.DataState getAutonomyState() {
        return autonomyState;
    }

    public DataValue.DataState getSolarChargeState() {
        return solarChargeState;
    }

    public boolean isSolarChargeSufficient() {
        return solarChargeSufficient;
    }

    // simulates the battery charge month by month over the given number of years
    private SolarCalcSolution populateSPData(ValuesByMonth radiationAtLanternTilt, ValuesByMonth daylightHours, ValuesByMonth earthTemperature, double optimalTilt, int yearsToAge, double hoursBeforeDuskDawn) {
        SolarCalcSolution solution = new SolarCalcSolution();

        // calculates the usable battery capacity according to the temperature for month 0
        double fmBattCapacity = powerSystem.getBatteryCapacityAmpHours() * batteryCapacityScalarFromTemperature(earthTemperature.getByMonth(0));

        // Month 0 of year 1 is built before the loop so that lastMonth has a value, and the loop
        // skips it. A yearsToAge below 1 leaves only this month.
        int month = 0;

        // get the consumption during day/night for given day light hours and hours before dusk/dawn
        PowerCalcs avgPower = getConsumption(daylightHours.getByMonth(month), hoursBeforeDuskDawn);

        // use the calculations to populate a SolarCalcOutputForMonth
        SolarCalcSolution.SolarCalcOutputForMonth monthCalculation = new SolarCalcSolution.SolarCalcOutputForMonth();

        // populate the rest of monthCalculation with all the calculations performed
        monthCalculation.month = month;
        monthCalculation.year = 1;
        monthCalculation.avgDayconsumption = avgPower.avgDayConsumption;
        monthCalculation.avgNightConsumption = avgPower.avgNightConsumption;
        monthCalculation.dayConsumption = avgPower.dayConsumption;
        monthCalculation.nightConsumption = avgPower.nightConsumption;
        // Starting charge current, which later months only derate. For example, 20 W usable at 12
        // V gives 20 * 1000 / 12, about 1667.
        monthCalculation.solarChargeCurrent = chargeCurrentInSunlight_mA_per_kW_per_m2;
        monthCalculation.dailyRadiation = radiationAtLanternTilt.getByMonth(month);
        monthCalculation.dayLight = daylightHours.getByMonth(month);
        monthCalculation.chargeConsumed = avgPower.chargeConsumed;
        monthCalculation.batteryCapacity = powerSystem.getBatteryCapacityAmpHours();
        monthCalculation.batteryMax = fmBattCapacity;
        monthCalculation.batteryMin = 0;
        // Starts fully charged at month 0's temperature-scaled capacity, without the prefs battery
        // scalar used for totalUsableBatteryCapacity.
        monthCalculation.chargeStart = fmBattCapacity;
        solution.addMonth(monthCalculation);

        // set lastMonth to monthCalculation for the previous month.
        SolarCalcSolution.SolarCalcOutputForMonth lastMonth = monthCalculation;

        // for each year
        for (int year = 1; year <= yearsToAge; year++) {
            //First set all monthly values and calcs
            for (month = 0; month < 12; month++) {
                // month 0 of year 1 has already been calculated above
                if (!((year == 1) && (month == 0))) {
                    SolarCalcSolution.SolarCalcOutputForMonth outputForMonth = new SolarCalcSolution.SolarCalcOutputForMonth();

                    avgPower = getConsumption(daylightHours.getByMonth(month), hoursBeforeDuskDawn);

                    // populate the rest of outputForMonth with all the calculations performed
                    outputForMonth.year = year;
                    outputForMonth.month = month;
                    outputForMonth.avgDayconsumption = avgPower.avgDayConsumption;
                    outputForMonth.avgNightConsumption = avgPower.avgNightConsumption;
                    outputForMonth.dayConsumption = avgPower.dayConsumption;
                    outputForMonth.nightConsumption = avgPower.nightConsumption;
                    // The yearly percentage is split over 12 months and compounded. At 1% per year
                    // the factor is 0.999167 per month, about 0.971 after 35 steps.
                    outputForMonth.solarChargeCurrent = lastMonth.solarChargeCurrent * (1 - (calculationPrefs.getSolarAgingPerYearsPercentage() / 100f / 12f));
                    outputForMonth.dailyRadiation = radiationAtLanternTilt.getByMonth(month);
                    outputForMonth.dayLight = daylightHours.getByMonth(month);
                    outputForMonth.chargeConsumed = avgPower.chargeConsumed;
                    outputForMonth.batteryCapacity = (lastMonth.batteryCapacity * (1 - (calculationPrefs.getBatteryAgingPerYearPercentage() / 100f / 12f)));
                    // Same aged capacity as batteryCapacity, scaled by this month's temperature
                    // factor; chargeStart is capped at it.
                    outputForMonth.batteryMax = (lastMonth.batteryCapacity * (1 - (calculationPrefs.getBatteryAgingPerYearPercentage() / 100f / 12f)) * batteryCapacityScalarFromTemperature(earthTemperature.getByMonth(month)));
                    // The next lines carry charge over from last month (start + gain - consumed)
                    // and clamp it to [batteryMin, batteryMax]. Any deficit below empty is
                    // therefore not carried forward.
                    outputForMonth.batteryMin = 0;

                    // calculate the charge start using the charge consumed
                    double newCharge = lastMonth.chargeStart + lastMonth.chargeGain() - lastMonth.chargeConsumed;

                    // if the new charge exceeds the maximum battery capacity
                    if (newCharge > outputForMonth.batteryMax) {
                        // set the start charge to the maximum battery capacity
                        outputForMonth.chargeStart = outputForMonth.batteryMax;
                    } else if (newCharge < outputForMonth.batteryMin)
                    // otherwise if it falls below the minimum battery charge
                    {
                        // set the start charge to the minimum battery capacity
                        outputForMonth.chargeStart = outputForMonth.batteryMin;
                    } else
                    // otherwise the charge falls with the margins
                    {
                        // set the start charge to the newly calculated charge remaining
                        outputForMonth.chargeStart = newCharge;
                    }

                    // add this month to the solution
                    solution.addMonth(outputForMonth);

                    // set lastMonth to the month we just calculated
                    lastMonth = outputForMonth;
                }
            }
        }

        // calculates the percentages for the report
        solution.calculatePercentages();

        // set the orientation loss to the geometric factor
        solution.orientationLoss = powerSystem.getSolarGeometricFactor();

        // set the solar size to number of panels * power per panel
        solution.solarSize = powerSystem.getNumberOfSolarPanels() * powerSystem.getPowerPerSolarPanelWatts();

        // set the battery capacity
        solution.batteryCapacity = powerSystem.getBatteryCapacityAmpHours();
        // set the battery chemistry to the default
        solution.batteryChemistry = 0;

        // set the battery DOD
        solution.batteryDOD = calculationPrefs.getBatteryAllowedDischargeDepthPercentage();

        return solution;
    }

    // returns the consumption during day and night for the given day light hours and hours before dusk and after dawn
    private PowerCalcs getConsumption(double dayLightHours, double hoursBeforeDuskDawn) {
        // get the night time hours
        double nightRuntimeHours = 24 - dayLightHours + (2 * hoursBeforeDuskDawn);

        // create instance of PowerCalcs for the average consumption
        PowerCalcs avg = new PowerCalcs();

        // calculate the ratio of LED on based on the flash code (set to 1 if there is no flash characteristic)
        double ledOnRatio = 1;
        // A missing flash characteristic counts as continuously lit.
        if (flashCode.getFlashCharacteristic() != null) {
            ledOnRatio = flashCode.getFlashCharacteristic().getDutyCycleRatio();
        }

        // set the intensity ratio to the lantern's intensity
        double peakCurrentRatio = intensity.getRatio();

        // divide the intensity by the maximum permitted intensity
        peakCurrentRatio /= peakIntensityRating.getMaximumPermittedIntensity().getMaximumPermittedIntensityRatio();

        // calculate power consumption when on as the board consumption + eclipse current + (PLC - (EC + Q)) * peakCurrentRatio * ledOnRatio
        double consumptionWhilstOn = boardConsumption_mA + powerSystem.getEclipseCurrentmA() + ((peakIntensityRating.getPeakLightCurrent_mA() - (powerSystem.getEclipseCurrentmA() + powerSystem.getqCurrentmA())) * peakCurrentRatio * ledOnRatio);
        // power consumption when off can be the default (i.e. the board consumption)
        double consumptionWhilstOff = boardConsumption_mA;

        // An operation mode outside these three cases leaves both averages at 0, so no consumption
        // is counted.
        switch (operationMode) {
            // when operation mode is standby (always off)
            case OpModeStandby:
                // off during day and night, so use consumption when off
                avg.avgDayConsumption = consumptionWhilstOff;
                avg.avgNightConsumption = consumptionWhilstOff;
                break;
            // when operation mode is always on
            case OpModeAlwaysOn:
                // on during day and night, so use consumption when on
                avg.avgDayConsumption = consumptionWhilstOn;
                avg.avgNightConsumption = consumptionWhilstOn;
                break;
            // when operation mode is dusk to dawn only used at night:
            case OpModeDuskTilDawn:
                // on at night, so use consumption when on
                avg.avgDayConsumption = consumptionWhilstOff;
                avg.avgNightConsumption = consumptionWhilstOn;
                break;
        }

        // calculate total day time consumption and night time consumption
        avg.dayConsumption = (24 - nightRuntimeHours) * avg.avgDayConsumption;
        // Night runtime is the dark hours plus the lit hours before dusk and after dawn. For
        // example, 12 h daylight with 0.5 h gives 13 h night and 11 h day. At 100 mA night and 20
        // mA day that is 1520 mAh per day, so chargeConsumed = 30.4375 * 1520 / 1000, about 46.27
        // Ah.
        avg.nightConsumption = avg.avgNightConsumption * nightRuntimeHours;

        // calculate the charge consumed per month in Ah
        avg.chargeConsumed = (daysPerMonth * (avg.dayConsumption + avg.nightConsumption)) / 1000;

        return avg;
    }

    // tilts the lantern radiation for the average declination and angle
    private ValuesByMonth calculateRadiationForTiltAngle() {
        float[] radiationForTiltAngle = new float[12];

        for (int month = 0; month < 12; month++) {
            // The day comes from the dateInMonth table, cast to int, while the declination is
            // computed by Declination() for that day rather than read from the declination table.
            // Index 0 is the month whose middle is day 17.
            radiationForTiltAngle[month] = getHt((int)dateInMonth.getByMonth(month), radiationAtHorizontal.getByMonth(month), powerSystem.getSolarPanelTiltAngleDeg(), Declination((int)dateInMonth.getByMonth(month)));
        }

        return new ValuesByMonth(radiationForTiltAngle);
    }

    // calculates the solar declination in degrees for the given day of year
    private double Declination(int Day) {
        double s = Math.sin(Math.toRadians(-23.44));
        // The day product is an int, but dividing by the double 365.24 keeps the fraction. Day 172
        // gives close to +23.44 degrees, and day 17 gives about -20.7.
        double sd = ((Day - 2) * 360) / 365.24;
        double s1 = Math.sin(Math.toRadians(sd));
        double cd = ((Day + 10) * 360) / 365.24;
        double c = cd + 1.9136790357369495 * s1;
        double a = s * Math.cos(Math.toRadians(c));
        double d = Math.toDegrees(Math.asin(a));
        return d;
    }

    // returns the radiation falling on the tilted solar panel
    private float getHt (int dayOfAverageDeclination, float horizontalRadiation, float tiltAngleDegrees, double declinationDegrees) {
        double declinationRadians = Math.toRadians(declinationDegrees);                             // Turn the declinations into radians
        double _SSHA = SSHA(declinationRadians);                                                    // Calculates Sunset hour angle from sunrise to sunset
        double _NHSA = NHSA(declinationDegrees);                                                    // Calculates the angle from noon to sunrise/sunset... careful not to use sunrise/sunset hour angle here (or in KT calculation i.e. Hdh_NasaSSE6).
        // Clearness index, the measured horizontal radiation over the extraterrestrial value for
        // that day. Beyond the polar circles SSHA is NaN, so KT and the returned Ht are NaN too.
        double _KT = horizontalRadiation / Hoh(dayOfAverageDeclination, declinationRadians, _SSHA); // Calculates the clearness index

        double _hdh_Nasa = Hdh_NasaSSE6(_SSHA, _KT, _NHSA);                                         // Find the ratio between Diffuse and Global (i.e. diffuse + beam) from the NASA formula
        double _HdH;                                                                                // Set the output hdh
        // The NASA fit can go negative at some clearness values; only then is Collares-Pereira
        // used.
        if (_hdh_Nasa < 0){
            _HdH = Hdh_CollaresPereira(_SSHA, _KT, _NHSA);                                          // Find the ratio between Diffuse and Global (i.e. diffuse + beam) from the Collares-Pereira formula
        }
        else{
            _HdH = _hdh_Nasa;
        }

        double _Rb = Rb(tiltAngleDegrees, declinationRadians, _SSHA);                               // Get the beam radiation tilt factor
        // Azimuth is 0 on or north of the equator and 180 south of it, matching the sign flip in
        // Rb.
        double azimuth = latitudeDegrees < 0 ? 180 : 0;
        RbExtendedCalculation RbExtendedCalculation = RbExtended(declinationRadians, Math.toRadians(tiltAngleDegrees), Math.toRadians(azimuth)); // Calculates the tilt factor allowing for the panel azimuth
        double rbExtended = RbExtendedCalculation.RbExtended;                                       // Use the extended tilt factor by default

        // Falls back to the plain Rb when the extended factor differs from it by more than half.
        // For example, Rb 1.2 against 0.7 gives |1.714 - 1| = 0.71. A clamped extended value of 0
        // makes the quotient infinite, so the fallback is taken then as well.
        if (Math.abs(_Rb/rbExtended - 1) > 0.5) {                                                     // Fall back to Rb if they differ by more than 50%
            rbExtended = _Rb;
        }
        // 0.2 is the ground albedo passed as reflectivity.
        return (float)Ht(horizontalRadiation, _HdH, rbExtended, Math.toRadians(tiltAngleDegrees), 0.2);                                   // Calculate and return the Ht value
    };

    private double SSHA (double declinationRadians) {
        // The acos argument -tan(lat) * tan(dec) leaves [-1, 1] in polar day or night, giving NaN.
        // For example, latitude 40 and declination 23.44 give acos(-0.3638), about 111.3 degrees.
        double ssha = Math.toDegrees(Math.acos(-Math.tan(latitudeRadians) * Math.tan(declinationRadians)));
        return ssha;
    };

    private double NHSA (double declinationDegrees) {
        // For latitude 50 and declination 23.44 this gives 63.44, the noon sun elevation. Latitude
        // 0 takes the second branch, giving 90 - declination.
        double nhsa = (latitudeDegrees > 0) ? 90 - (latitudeDegrees - declinationDegrees) : latitudeDegrees - declinationDegrees + 90;
        return nhsa;
    };

    private double Hoh (int day, double declinationRadians, double ssha) {
        double sshaRadians = Math.toRadians(ssha);
        // The 0.033 cosine term varies the extraterrestrial radiation by up to 3.3% over the year;
        // day 17 gives a factor of 1.0316.
        double Hoh = 24 / Math.PI * Isc * (1 + 0.033 * Math.cos(2 * Math.PI * day / 365)) * (Math.cos(latitudeRadians) * Math.cos(declinationRadians) * Math.sin(sshaRadians) + Math.sin(latitudeRadians) * sshaRadians * Math.sin(declinationRadians)) / 1000;
        return Hoh;
    };

    private double HdH (double ssha, double KT, double nhsa) {   // Find the ratio between Diffuse and Global (i.e. diffuse + beam) from NASA, falling back to Collares-Pereira when NASA gives a negative value
        double _hdh = Hdh_NasaSSE6(ssha, KT, nhsa);
        if(_hdh < 0){
            _hdh = Hdh_CollaresPereira(ssha, KT, nhsa);
        };
        return _hdh;
    };

    private double Hdh_CollaresPereira (double ssha, double KT, double nhsa)  { // Collares-Pereira formula
        // For example, SSHA 90 and KT 0.5 give 0.775 - 0.505 * cos(-45.5 degrees), about 0.421.
        double _hdh = 0.775 + 0.00606 * (ssha - 90) - (0.505 + 0.00455 * (ssha - 90)) * Math.cos(Math.toRadians(115 * KT - 103));
        return _hdh;
    };

    private double Hdh_NasaSSE6 (double ssha, double KT, double nhsa) { // NASA formula
        double _hdh;
        // Between 45 S and 45 N the first fit applies whatever SSHA is; farther out the band is
        // picked by SSHA. A NaN SSHA fails every test and lands in the last branch.
        if (latitudeDegrees < 45 && latitudeDegrees > -45) {
            _hdh = 0.96268 - 1.452 * KT + 0.27365 * Math.pow(KT,2) + 0.04279 * Math.pow(KT,3) + 0.000246 * ssha + 0.001189 * nhsa;
        }
        else if  (ssha <= 81.4 && ssha > 0) {
            _hdh = 1.441 - 3.6839 * KT + 6.4927 * Math.pow(KT,2) - 4.147 * Math.pow(KT,3) + 0.0008 * ssha - 0.008175 * nhsa;
        }
        else if  (ssha <= 100 && ssha > 81.4) {
            _hdh = 1.6821 - 2.5866 * KT + 2.373 * Math.pow(KT,2) - 0.5294 * Math.pow(KT,3) - 0.00277 * ssha - 0.004233 * nhsa;
        }
        else if (ssha <= 125 && ssha > 100) {
            _hdh = 0.3498 + 3.8035 * KT - 11.765 * Math.pow(KT,2) + 9.1748 * Math.pow(KT,3) + 0.001575 * ssha - 0.002837 * nhsa;
        }
        else if (ssha <= 150 && ssha > 125){
            _hdh = 1.6586 - 4.412 * KT + 5.8 * Math.pow(KT,2) - 3.1223 * Math.pow(KT,3) + 0.000144 * ssha - 0.000829 * nhsa;
        }
        else {
            _hdh = 0.6563 - 2.893 * KT + 4.594 * Math.pow(KT,2) - 3.23 * Math.pow(KT,3) + 0.004 * ssha - 0.0023 * nhsa;
        }
        return _hdh;
    };

    private double tiltAzimuthCoefficientA(double tiltRadians, double azimuthRadians){
        return (Math.cos(latitudeRadians) / (Math.sin(azimuthRadians) * Math.tan(tiltRadians)) + Math.sin(latitudeRadians) / Math.tan(azimuthRadians));
    }

    private double declinationCoefficientB(double declinationRadians, double tiltRadians, double azimuthRadians){
        return (Math.tan(declinationRadians) * (Math.cos(latitudeRadians) / Math.tan(azimuthRadians) - Math.sin(latitudeRadians) / (Math.sin(azimuthRadians) * Math.tan(tiltRadians))));
    }

    private double Wsr(double Ws, double a, double b, double azimuthRadians) {
        double abValue;
        if (azimuthRadians > 0) {
            // The sign of the square-root term flips with the azimuth sign and is the opposite of
            // the one in Wss, so the two roots give sunrise and sunset.
            abValue = Math.acos((a * b - Math.sqrt(a * a - b * b + 1)) / (a * a + 1));
        } else {
            abValue = Math.acos((a * b + Math.sqrt(a * a - b * b + 1)) / (a * a + 1));
        }
        // When the acos argument leaves [-1, 1] the result is NaN. MAX_VALUE then makes the min
        // below pick ws, so sunrise falls back to the horizontal angle -ws.
        if (Double.isNaN(abValue)) {
            abValue = Double.MAX_VALUE;
        }
        // Negated so sunrise lies before noon. acos is never negative, so the magnitude is at most
        // ws.
        return -Math.min(Ws, Math.toDegrees(abValue));
    }

    private double Wss(double Ws, double a, double b, double azimuthRadians) {
        double abValue;
        if (azimuthRadians > 0) {
            abValue = Math.acos((a * b + Math.sqrt(a * a - b * b + 1)) / (a * a + 1));
        } else {
            abValue = Math.acos((a * b - Math.sqrt(a * a - b * b + 1)) / (a * a + 1));
        }
        // Same NaN guard as in Wsr. The sunset angle then becomes ws.
        if (Double.isNaN(abValue)) {
            abValue = Double.MAX_VALUE;
        }
        return Math.min(Ws, Math.toDegrees(abValue));
    }

    private RbExtendedCalculation RbExtended (double declinationRadians, double tiltRadians, double azimuthRadians) {
        double ws = SSHA(declinationRadians);
        double a = tiltAzimuthCoefficientA(tiltRadians,azimuthRadians);
        double b = declinationCoefficientB(declinationRadians, tiltRadians, azimuthRadians);

        double wss = Wss(ws, a, b, azimuthRadians);
        double wsr = Wsr(ws, a, b, azimuthRadians);

        // The numerator covers beam light on the tilted panel from wsr to wss; the denominator is
        // twice the horizontal term over plus and minus ws.
        double value = (Math.cos(tiltRadians) * Math.sin(declinationRadians) * Math.sin(latitudeRadians) * Math.toRadians(wss - wsr) - Math.sin(declinationRadians) * Math.cos(latitudeRadians) * Math.sin(tiltRadians) * Math.cos(azimuthRadians) * Math.toRadians(wss - wsr) + Math.cos(latitudeRadians) * Math.cos(declinationRadians) * Math.cos(tiltRadians) * (Math.sin(Math.toRadians(wss)) - Math.sin(Math.toRadians(wsr))) + Math.cos(declinationRadians) * Math.cos(azimuthRadians) * Math.sin(latitudeRadians) * Math.sin(tiltRadians) * (Math.sin(Math.toRadians(wss)) - Math.sin(Math.toRadians(wsr))) - Math.cos(declinationRadians) * Math.sin(tiltRadians) * Math.sin(azimuthRadians) * (Math.cos(Math.toRadians(wss)) - Math.cos(Math.toRadians(wsr)))) / (2*(Math.cos(latitudeRadians) * Math.cos(declinationRadians) * Math.sin(Math.toRadians(ws)) + Math.toRadians(ws) * Math.sin(latitudeRadians) * Math.sin(declinationRadians)));
        // Negative results are clamped to 0, which getHt then treats as a mismatch and replaces
        // with Rb.
        if (value < 0) {
            value = 0;
        }
        RbExtendedCalculation RbExtendedCalculation = new RbExtendedCalculation(ws, a, b, wss, wsr, value);
        return RbExtendedCalculation;
    }

    // ratio of beam radiation on the tilted panel to that on the horizontal
    private double Rb(double tiltAngleDegrees, double declinationRadians, double sunsetHourAngleDegrees) {
        // South of the equator the tilt is negated, so the equivalent latitude becomes latitude
        // plus tilt.
        double d = latitudeDegrees < 0 ? tiltAngleDegrees * -1 : tiltAngleDegrees;
        double latidudeTiltDifferenceRadians = Math.toRadians(latitudeDegrees - d);
        double sunsetHourAngleRadians = Math.toRadians(sunsetHourAngleDegrees);
        // Sunset hour angle for a surface at latitude minus tilt; the smaller of this and the
        // horizontal one is kept for the tilted numerator, while the horizontal denominator keeps
        // sunsetHourAngleRadians. Latitude 30 with tilt 30 gives acos(0) = 90 degrees.
        double Ws2 = Math.toDegrees(Math.acos(-Math.tan(latidudeTiltDifferenceRadians) * Math.tan(declinationRadians)));
        if (Ws2 < sunsetHourAngleDegrees) {
            sunsetHourAngleDegrees = Ws2;
        }

        double Rb = (Math.cos(latidudeTiltDifferenceRadians) * Math.cos(declinationRadians) * Math.sin(Math.toRadians(sunsetHourAngleDegrees)) + Math.toRadians(sunsetHourAngleDegrees) * Math.sin(latidudeTiltDifferenceRadians) * Math.sin(declinationRadians)) / (Math.cos(latitudeRadians) * Math.cos(declinationRadians) * Math.sin(sunsetHourAngleRadians) + sunsetHourAngleRadians * Math.sin(latitudeRadians) * Math.sin(declinationRadians));
        return Rb;
    };

    private double Ht(double H, double HdH, double Rb, double tiltRadians, double reflectivity) { // reflectivity is the ground albedo

        // Direct radiation hitting panel + diffuse radiation + ground reflection hitting panel (i.e. albedo)
        double Ht = (1 - HdH) * H * Rb + H * HdH * ((1 + Math.cos(tiltRadians)) / 2) + (H * reflectivity * (1 - Math.cos(tiltRadians)) / 2);
        return Ht;
    };

    // Holds the consumption results for a month
    private class PowerCalcs {
        /**
         * The averages are in mA, the day and night totals in mAh per day, and chargeConsumed in
         * Ah per month.
         */
        public double dayConsumption = 0;       // the total daytime power consumption
        public double nightConsumption = 0;     // the total night time power consumption
        public double avgDayConsumption = 0;    // the average daytime power consumption
        public double avgNightConsumption = 0;  // the average night time power consumption
        public double chargeConsumed = 0;       // the charge consumed
    }

}
