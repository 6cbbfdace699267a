package com.calnotro.lantern.intensity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class SolarCalcSolution
 *
 * This class contains all input and output values of a solar calculation
 *
 */
public class SolarCalcSolution implements Parcelable {

    /**
     * Constructor
     */
    public SolarCalcSolution(){};

    /**
     * The orientation loss of the solar panel, a yearly average that does not vary
     * month to month.
     */
    public double orientationLoss = 0.0;

    /**
     * The solar panel size
     */
    public double solarSize = 0.0;
    /**
     * The battery capacity
     */
    public double batteryCapacity = 0.0; //AHr
    /**
     * The battery chemistry
     */
    public int batteryChemistry = 0; //INDEX integer
    /**
     * The battery current depth of discharge
     */
    public double batteryDOD = 0.0;  //%

    /**
     * An array of monthly solar calculations
     */
    public List<SolarCalcOutputForMonth> monthCalculations = new ArrayList<SolarCalcOutputForMonth>();

    /**
     * Statistician that tracks the starting charge value of all months
     */
    public Statistician chargeStartStatistician = new Statistician();
    /**
     * Statistician that tracks the charge gained value of all months
     */
    public Statistician chargeGainStatistician = new Statistician();
    /**
     * Statistician that tracks the charge consumed value of all months
     */
    public Statistician chargeConsumedStatistician = new Statistician();
    /**
     * Statistician that tracks the extra charge value of all months
     */
    public Statistician chargeExtraStatistician = new Statistician();
    /**
     * Statistician that tracks the autonomy value of all months
     */
    public Statistician autonomyStatistician = new Statistician();
    /**
     * Statistician that tracks the starting charge percentage of all months
     */
    public Statistician chargeStartPercentStatistician = new Statistician();

    /**
     * Adds a monthly calculation and tracks its values in the statisticians
     * @param calc - Monthly calculations
     */
    public void addMonth(SolarCalcOutputForMonth calc) {
        // Each statistician except chargeStartPercentStatistician is fed here. That one is filled
        // only by calculatePercentages.
        monthCalculations.add(calc);
        chargeStartStatistician.add(calc.chargeStart);
        chargeGainStatistician.add(calc.chargeGain());
        chargeConsumedStatistician.add(calc.chargeConsumed);
        chargeExtraStatistician.add(calc.chargeExtra());
        autonomyStatistician.add(calc.autonomy());
    }

    /**
     * This function calculates each month's charge values as a fraction of the maximum
     * over all months
     */
    public void calculatePercentages() {
        // Call this once, after every month has been added, because each value is divided by the
        // maximum over all months. A second call would add each chargeStartPercent to
        // chargeStartPercentStatistician again. For example, chargeStart values of 40, 80 and 60
        // give the fractions 0.5, 1.0 and 0.75, not values from 0 to 100.
        for(SolarCalcOutputForMonth month : monthCalculations) {
        //The starting data for each month's solar calculations
            month.chargeStartPercent = month.chargeStart / chargeStartStatistician.maximum;
            month.chargeGainPercent = month.chargeGain() / chargeGainStatistician.maximum;
            month.chargeExtraPercent = month.chargeExtra() / chargeExtraStatistician.maximum;
            month.chargeConsumedPercent = month.chargeConsumed / chargeConsumedStatistician.maximum;
            chargeStartPercentStatistician.add(month.chargeStartPercent);
        }
    }

    /**
     * Describe the parcel contents
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * write this solar calc solution to a parcel
     *
     * @param dest destination parcel
     * @param flags control mechanism
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly.
        dest.writeDouble(orientationLoss);
        dest.writeDouble(solarSize);
        dest.writeDouble(batteryCapacity);
        dest.writeInt(batteryChemistry);
        dest.writeDouble(batteryDOD);

        // This pairs with createTypedArrayList and SolarCalcOutputForMonth.CREATOR on the read
        // side.
        dest.writeTypedList(monthCalculations);

        // writeParcelable records the class name, so the reader needs a class loader that can
        // resolve Statistician.
        dest.writeParcelable(chargeStartStatistician, 0);
        dest.writeParcelable(chargeGainStatistician, 0);
        dest.writeParcelable(chargeConsumedStatistician, 0);
        dest.writeParcelable(chargeExtraStatistician, 0);
        dest.writeParcelable(autonomyStatistician, 0);
        dest.writeParcelable(chargeStartPercentStatistician, 0);
    }

    /**
     * Builds a new solar calc solution from a parcel
     *
     * @param in the parcel
     */
   SolarCalcSolution(Parcel in) {
        // Field initializers run first, and each field is then overwritten from the parcel.
        this();

        orientationLoss = in.readDouble();
        solarSize = in.readDouble();
        batteryCapacity = in.readDouble();
        batteryChemistry = in.readInt();
        batteryDOD = in.readDouble();

        monthCalculations = in.createTypedArrayList(SolarCalcOutputForMonth.CREATOR);

        // The statisticians are read in the same order they were written.
        ClassLoader statisticianLoader = Statistician.class.getClassLoader();
        chargeStartStatistician = in.readParcelable(statisticianLoader);
        chargeGainStatistician = in.readParcelable(statisticianLoader);
        chargeConsumedStatistician = in.readParcelable(statisticianLoader);
        chargeExtraStatistician = in.readParcelable(statisticianLoader);
        autonomyStatistician = in.readParcelable(statisticianLoader);
        chargeStartPercentStatistician = in.readParcelable(statisticianLoader);
    }

    /**
     * A Creator that builds a new list of solar calc solutions from a parcel
     */
    public static final Creator<SolarCalcSolution> CREATOR
            = new Creator<SolarCalcSolution>() {
        /**
         * Builds a new solar calc solution from a parcel
         *
         * @param in the parcel to unpack
         * @return the new solar calc solution
         */
        @Override
        public SolarCalcSolution createFromParcel(Parcel in) {
            return new SolarCalcSolution(in);
        }

        /**
         * Creates a new list of solar calc solutions
         *
         * @param size the size of the list of solar calc solutions
         * @return the list of new solar calc solutions
         */
        @Override
        public SolarCalcSolution[] newArray(int size) {
            return new SolarCalcSolution[size];
        }
    };

    /**
     * This class is used to track MAX, MIN and AVG for data in montly calculation
     */

    public static class Statistician implements Parcelable{

        /**
         * Initial maximum is as low as possible and minimum as high as possible,
         * so the first value added sets both
         */
        public double maximum = -Double.MAX_VALUE;
        /**
         * With nothing added, maximum stays -Double.MAX_VALUE and minimum stays Double.MAX_VALUE.
         */
        public double minimum = Double.MAX_VALUE;

        /**
         * total as summation of the month's value so the average can be calculated
         */
        public double total = 0;
        public int count = 0;

        /**
         * Empty constructor
         */
        public Statistician(){
        }


        /**
         * Function to track new data to be added
         * @param value
         */
        public void add(double value) {
            //First check what the data is
            if (value > maximum)
                maximum = value;

            // This is not an else-if, so the first value sets both the maximum and the minimum.
            if (value < minimum)
                minimum = value;

            total += value;
            count++; //this is only used for the mean
        }

        /**
         * Returns 0 when nothing has been added, which avoids 0/0. For example, the values 3, 5
         * and 10 give a total of 18, a count of 3 and a mean of 6.
         */
        public double mean() {
            double result = 0.0;

            if (count > 0)
                result = total / (double)count;

            return result;
        }

        /**
         * Describe the parcel contents
         *
         * @return 0
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write this statistician to a parcel
         *
         * @param dest the destination parcel
         * @param flags control flags for the write process
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match Statistician(Parcel).
            dest.writeDouble(maximum);
            dest.writeDouble(minimum);
            dest.writeDouble(total);
            dest.writeInt(count);
        }

        /**
         * Rebuilds a statistician from a parcel
         *
         * @param in the parcel to unpack
         */
        Statistician(Parcel in) {
            this();

            maximum = in.readDouble();
            minimum = in.readDouble();
            total = in.readDouble();
            count = in.readInt();

        }

        /**
         * A creator that builds a statistician from parcel data
         */
        public static final Creator<Statistician> CREATOR
                = new Creator<Statistician>() {
            /**
             * Builds a statistician from parcel data
             *
             * @param in the parcel to unpack
             * @return the statisctician that is built
             */
            @Override
            public Statistician createFromParcel(Parcel in) {
                return new Statistician(in);
            }

            /**
             * Creates a list of statisticians
             *
             * @param size the list size to build
             * @return the list of statisticians
             */
            @Override
            public Statistician[] newArray(int size) {
                return new Statistician[size];
            }
        };

    }

    /**
     * Class SolarCalcOutputForMonth
     *
     * This class contains all input and output values of the solar calculation for one month
     *
     */

    public static class SolarCalcOutputForMonth implements Parcelable {

        /**
         * Constructor
         */
        public SolarCalcOutputForMonth() {
        };

        // Hours before Dawn, allowed only to operate from Dusk to Dawn
        public double hoursBeforeDuskDawn = 0.0;
        public int month = 0;
        /**
         * The year starts at 1, and months are counted into years from there.
         */
        public int year = 1; // reference Year 1st for the year to calculate the Months into Years operation

        //The average consumption of the node for day and night operations
        public double avgDayconsumption = 0.0; // mA
        public double avgNightConsumption = 0.0; // mA

        //The daily consumption of the node for day and night operations
        public double dayConsumption = 0.0; // mA
        public double nightConsumption = 0.0; // mA

        //The solar charge current
        public double  solarChargeCurrent = 0.0;

        // Daily Radiation for the month reference
        public double dailyRadiation = 0.0;
        // Total Hours of day light per day
        public double dayLight = 0.0;

        //The marketed battery Capacity (or total capacity option used)
        public double batteryCapacity = 0.0;
        //The maximum and minimum battery charge levels for the specified Depth Of Discharge
        public double batteryMax = 0.0;
        public double batteryMin = 0.0;

        //The starting charge value for this month calculation
        public double chargeStart = 0.0;
        //The amount of charge consumed in nightly operation
        public double chargeConsumed = 0.0;

        //The chargeStart percentage according to the maximum from all months calculations (chargeStartStatistician.maximum)
        public double chargeStartPercent = 0.0;
        //The chargeGain percentage according to the maximum from all months calculations (chargeGainStatistician.maximum)
        public double chargeGainPercent = 0.0;
        //The chargeConsumed percentage according to the maximum from all months calculations (chargeConsumedStatistician.maximum)
        public double chargeConsumedPercent = 0.0;
        //The chargeExtra percentage according to the maximum from all months calculations (chargeExtraStatistician.maximum)
        public double chargeExtraPercent = 0.0;


        /**
         * the number of hours the light will operate during each night
         *
         * @return a double
         */
        public double nightOperation() {
            // Night hours equal 24 minus daylight, plus twice hoursBeforeDuskDawn. For example,
            // dayLight 11 and hoursBeforeDuskDawn 0.5 give 24 - 11 + 1 = 14.
            return (24.0) - dayLight + (2.0 * hoursBeforeDuskDawn);

        }

        /**
         * the charge gained over a one month period
         *
         * @return a double
         */
        public double chargeGain() {
            // 30.4375 is 365.25 / 12, the average number of days in a month. For example,
            // dailyRadiation 5 and solarChargeCurrent 400 give 30.4375 * 5 * 400 / 1000 = 60.875.
            return (PowerCalculation.daysPerMonth * dailyRadiation * solarChargeCurrent)/1000;
        }

        /**
         * the extra charge over a one month period
         *
         * @return a double
         */
        public double chargeExtra() {
            // A positive value is a monthly surplus and a negative value is a deficit.
            return chargeGain() - chargeConsumed;
        }

        /**
         * the number of days the battery can last based on the charge consumed
         * per day and the current starting battery charge
         *
         * @return a double
         */
        public double autonomy() {
            // chargeConsumed / 30.4375 is the charge used per day. For example, chargeStart 40 and
            // chargeConsumed 60.875 give 40 / 2 = 20 days. With doubles, a chargeConsumed of 0
            // gives Infinity, or NaN if chargeStart is also 0.
            return chargeStart / (chargeConsumed/PowerCalculation.daysPerMonth);
        }

        /**
         * the ratio of the charge gained to the charge consumed during one month
         *
         * @return a double
         */
        public double ALR() {
            // A value above 1 means the monthly gain exceeds consumption. For example, 60.875 / 50
            // is about 1.22.
            return chargeGain() / chargeConsumed;
        }

        /**
         * Solar calc output for calculated month parcel description
         *
         * @return the description contents
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * write the solar calc output for calculated month to a parcel
         *
         * @param dest contains the write process
         * @param flags control mechanism
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match SolarCalcOutputForMonth(Parcel). Values derived by methods are
            // not written, since they are recomputed from the stored inputs.
            dest.writeDouble(hoursBeforeDuskDawn);
            dest.writeInt(month);
            dest.writeInt(year);

            dest.writeDouble(avgDayconsumption);
            dest.writeDouble(avgNightConsumption);

            dest.writeDouble(dayConsumption);
            dest.writeDouble(nightConsumption);

            dest.writeDouble(solarChargeCurrent);
            dest.writeDouble(dailyRadiation);
            dest.writeDouble(dayLight);

            dest.writeDouble(batteryCapacity);
            dest.writeDouble(batteryMax);
            dest.writeDouble(batteryMin);

            dest.writeDouble(chargeStart);
            dest.writeDouble(chargeConsumed);

            dest.writeDouble(chargeStartPercent);
            dest.writeDouble(chargeGainPercent);
            dest.writeDouble(chargeConsumedPercent);
            dest.writeDouble(chargeExtraPercent);
        }


        /**
         * Reads solar calc output for calculated month parcel values
         *
         * @param in a parcel containing saved data
         */
        SolarCalcOutputForMonth(Parcel in) {
            // Reads the fields in exactly the order writeToParcel wrote them.
            this();

            hoursBeforeDuskDawn = in.readDouble();
            month = in.readInt();
            year = in.readInt();

            avgDayconsumption = in.readDouble();
            avgNightConsumption = in.readDouble();

            dayConsumption = in.readDouble();
            nightConsumption = in.readDouble();

            solarChargeCurrent = in.readDouble();
            dailyRadiation = in.readDouble();
            dayLight = in.readDouble();

            batteryCapacity = in.readDouble();
            batteryMax = in.readDouble();
            batteryMin = in.readDouble();

            chargeStart = in.readDouble();
            chargeConsumed = in.readDouble();

            chargeStartPercent = in.readDouble();
            chargeGainPercent = in.readDouble();
            chargeConsumedPercent = in.readDouble();
            chargeExtraPercent = in.readDouble();
        }

        /**
         * A Creator to build solar calc output for calculated months from parcel data
         */
        public static final Creator<SolarCalcOutputForMonth> CREATOR
                = new Creator<SolarCalcOutputForMonth>() {
            /**
             * Builds solar calc output for computed months from a parcel
             *
             * @param in the parcel to unpack
             * @return new solar calc output for computed months parcel
             */
            @Override
            public SolarCalcOutputForMonth createFromParcel(Parcel in) {
                return new SolarCalcOutputForMonth(in);
            }

            /**
             * Creates a list of solar calc output for calculated months
             *
             * @param size the size of the list to create
             * @return the new list of solar calc output for calculated months
             */
            @Override
            public SolarCalcOutputForMonth[] newArray(int size) {
                return new SolarCalcOutputForMonth[size];
            }
        };
    }
}
