/*
 * Collects per-day minVoltageAdc and maxVoltageAdc pairs in insertion order and parcels them as a
 * count followed by each pair.
 */
package com.calnotro.lantern.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BatteryDailyReport implements Parcelable {
    /**
     * One day's readings; both fields are public and mutable.
     */
    public static class BatteryDay {
        public BatteryDay(int minVoltageAdc, int maxVoltageAdc) {
            this.minVoltageAdc = minVoltageAdc;
            this.maxVoltageAdc = maxVoltageAdc;
        }

        public int minVoltageAdc;
        public int maxVoltageAdc;
    }

    private ArrayList<BatteryDay>       days;

    public BatteryDailyReport() {
        days = new ArrayList<>();
    }

    public void add(BatteryDay day) {
        days.add(day);
    }


    public void add(int minVoltageAdc, int maxVoltageAdc) {
        days.add(new BatteryDay(minVoltageAdc, maxVoltageAdc));
    }


    /**
     * Returns null when dayNumber is at or past the end; a negative number throws from
     * ArrayList.get.
     */
    public BatteryDay day(int dayNumber) {
        BatteryDay      day = null;

        if (dayNumber < days.size()) {
            day = days.get(dayNumber);
        }

        return day;
    }


    public int numberOfDays() {
        return days.size();
    }


    public static final Parcelable.Creator<BatteryDailyReport> CREATOR;
    static {
        // Reads the count, then one min/max pair per day, matching the order writeToParcel uses.
        CREATOR = new Parcelable.Creator<BatteryDailyReport>() {

            @Override
            public BatteryDailyReport createFromParcel(Parcel in) {
                int numberOfDays     = in.readInt();


                BatteryDailyReport   report = new BatteryDailyReport();

                // A count of zero or less yields an empty report.
                for (int i = 0; i < numberOfDays; i++) {
                    int minVoltageAdc = in.readInt();
                    int maxVoltageAdc = in.readInt();

                    report.add(minVoltageAdc, maxVoltageAdc);
                }

                return report;
            }

            @Override
            public BatteryDailyReport[] newArray(int size) {
                return new BatteryDailyReport[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is the day count, then min and max per day, so two days write five ints.
        dest.writeInt(days.size());

        for (BatteryDay day : days) {
            dest.writeInt(day.minVoltageAdc);
            dest.writeInt(day.maxVoltageAdc);
        }
    }
}
