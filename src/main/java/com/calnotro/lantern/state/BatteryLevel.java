/*
 * Turns a raw battery ADC count into a BatteryReading that holds the count, a gauge level and a
 * voltage. The factory always builds the SL75 variant, which works out the level from an ascending
 * threshold table and the voltage from a fixed divider formula before the base constructor runs.
 * Each gauge level carries a display label, a DataValue.DataState that sets its colour, and a pair
 * of drawables picked by charging state.
 */
package com.calnotro.lantern.state;

import com.avlite.avlitepro.R;

import java.util.ArrayList;

public class BatteryLevel {

    /**
     * Every reading goes through the SL75 table and formula; no other variant is chosen here.
     */
    public static BatteryReading getBatteryReading(int adc) {
        return new SL75BatteryReading(adc);
    }

    public static class BatteryReading {
        private int adc;
        private BatteryGaugeLevel gaugeLevel;
        private Voltage voltage;

        public BatteryReading(int adc, BatteryGaugeLevel gaugeLevel, Voltage voltage) {
            this.adc = adc;
            this.gaugeLevel = gaugeLevel;
            this.voltage = voltage;
        }

        public int getAdc() {
            return adc;
        }

        public BatteryGaugeLevel getGaugeLevel() {
            return gaugeLevel;
        }

        public Voltage getVoltage() {
            return voltage;
        }
    }

    public static class Voltage {
        private double voltage;

        /**
         * The parameter is a boxed Double, so passing null throws NullPointerException when it is
         * unboxed into the field.
         */
        public Voltage(Double voltage) {
            this.voltage = voltage;
        }

        @Override
        public String toString() {
            // Rounds to one decimal and adds a unit suffix, e.g. 3.416 formats as "3.4V".
            String asString = String.format("%.1fV", voltage);
            return asString;
        }

        public double getVoltage() {
            return voltage;
        }
    }

    /**
     * maximumAdc is read directly by SL75BatteryReading.getBatteryLevel as the exclusive upper
     * bound of this entry's level.
     */
    public static class BatteryTableEntry {
        private BatteryGaugeLevel level;
        private int maximumAdc;

        public BatteryTableEntry(BatteryGaugeLevel level, int adc) {
            this.level = level;
            this.maximumAdc = adc;
        }
    }

    private static class SL75BatteryReading extends BatteryReading {

        private static final ArrayList<BatteryTableEntry> SL75BatteryGaugeTable;
        static {

            // Each entry's ADC value is the exclusive upper bound for its gauge level
            SL75BatteryGaugeTable = new ArrayList<>();
            SL75BatteryGaugeTable.add(new BatteryTableEntry(BatteryGaugeLevel.EmptyLessThan10Percent, 555));
            SL75BatteryGaugeTable.add(new BatteryTableEntry(BatteryGaugeLevel.NearlyEmpty10To20Percent, 565));
            SL75BatteryGaugeTable.add(new BatteryTableEntry(BatteryGaugeLevel.Poor20To40Percent, 580));
            SL75BatteryGaugeTable.add(new BatteryTableEntry(BatteryGaugeLevel.Ok40To60Percent, 583));
            SL75BatteryGaugeTable.add(new BatteryTableEntry(BatteryGaugeLevel.Good60To80Percent, 598));
            SL75BatteryGaugeTable.add(new BatteryTableEntry(BatteryGaugeLevel.Full80To100Percent, 683));
        }

        public SL75BatteryReading(int adc) {
            // Both helpers are static because nothing on the instance may be called before the
            // super constructor has run.
            super(adc, getBatteryLevel(adc), getVoltage(adc));
        }

        /**
         * With equal resistors the divider ratio is 2, so voltage = adc * 3.0 / 1024 * 2; an ADC
         * count of 583 gives 1.708 * 2, about 3.416 V.
         */
        private static Voltage getVoltage(int adc) {
            double smallR = 100.0d;
            double largeR = 100.0d;
            double adcBits = 10.0d;
            double adcMax = Math.pow(2.0d, adcBits);
            double microVdd = 3.0d;
            double voltage = (double) adc * microVdd / adcMax * ((smallR + largeR) / smallR);
            return new Voltage(voltage);
        }

        /**
         * Returns the level of the first entry whose bound exceeds adc, so the table must stay in
         * ascending order. For example, 570 fails 555 and 565 but is below 580, giving Poor; any
         * count below 555, negative included, gives Empty. Any count of 683 or more falls through
         * to Full.
         */
        static BatteryGaugeLevel getBatteryLevel(int adc) {
            for (BatteryTableEntry tableEntry : SL75BatteryGaugeTable) {
                if (adc < tableEntry.maximumAdc) {
                    return tableEntry.level;
                }
            }
            return BatteryGaugeLevel.Full80To100Percent;
        }
    }


    /**
     * getImage picks the charging or discharging drawable, and dataState supplies the colour
     * state: Error for the two lowest levels, Warning for Poor, Good above.
     */
    public enum BatteryGaugeLevel {
        EmptyLessThan10Percent("Empty (<10%)", DataValue.DataState.DataStateError, R.drawable.battery_empty, R.drawable.battery_empty_charge),
        NearlyEmpty10To20Percent("Very Low (10-20%)", DataValue.DataState.DataStateError, R.drawable.battery_20, R.drawable.battery_20_charge),
        Poor20To40Percent("Low (20-40%)", DataValue.DataState.DataStateWarning, R.drawable.battery_40, R.drawable.battery_40_charge),
        Ok40To60Percent("OK (40-60%)", DataValue.DataState.DataStateGood, R.drawable.battery_60, R.drawable.battery_60_charge),
        Good60To80Percent("Good (60-80%)", DataValue.DataState.DataStateGood, R.drawable.battery_80, R.drawable.battery_80_charge),
        Full80To100Percent("Full (>80%)", DataValue.DataState.DataStateGood, R.drawable.battery_100, R.drawable.battery_100_charge);

        private String description;
        private DataValue.DataState state;
        private int dischargingImageResource;
        private int chargingImageResource;

        BatteryGaugeLevel(String description,
                          DataValue.DataState state,
                          int dischargingImageResource,
                          int chargingImageResource) {
            this.description = description;
            this.state = state;
            this.dischargingImageResource = dischargingImageResource;
            this.chargingImageResource = chargingImageResource;
        }

        @Override
        public String toString() {
            return description;
        }

        public DataValue.DataState dataState() {
            return state;
        }

        public int getImage(boolean isCharging) {
            return isCharging ? chargingImageResource : dischargingImageResource;
        }
    }
}
