/*
 * Collects per-day load10mah and charge10mah pairs in insertion order and parcels them as a count
 * followed by each pair.
 */
package com.calnotro.lantern.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CSensorDailyReport implements Parcelable {
    private ArrayList<CSensorDay>       days;


    /**
     * One day's pair of values; both fields are public and mutable.
     */
    public static class CSensorDay {
        public CSensorDay(int load10mah, int charge10mah) {
            this.load10mah      = load10mah;
            this.charge10mah    = charge10mah;
        }

        public int load10mah;
        public int charge10mah;
    }

    public CSensorDailyReport() {
        days = new ArrayList<>();
    }

    public void add(CSensorDay day) {
        days.add(day);
    }

    public void add(int load10mah, int charge10mah) {
        days.add(new CSensorDay(load10mah, charge10mah));
    }


    /**
     * Returns null when dayNumber is at or past the end; a negative number throws from
     * ArrayList.get.
     */
    public CSensorDay day(int dayNumber) {
        CSensorDay      day = null;

        if (dayNumber < days.size()) {
            day = days.get(dayNumber);
        }

        return day;
    }


    public int numberOfDays() {
        return days.size();
    }


    public static final Parcelable.Creator<CSensorDailyReport> CREATOR;
    static {
        CREATOR = new Parcelable.Creator<CSensorDailyReport>() {


            @Override
            public CSensorDailyReport createFromParcel(Parcel in) {
                // Reads the count, then load before charge for each day, matching writeToParcel; a
                // count of zero or less gives an empty report.
                int numberOfDays     = in.readInt();


                CSensorDailyReport   report = new CSensorDailyReport();

                for (int i = 0; i < numberOfDays; i++) {
                    int load10mah   = in.readInt();
                    int charge10mah = in.readInt();

                    report.add(load10mah, charge10mah);
                }

                return report;
            }

            @Override
            public CSensorDailyReport[] newArray(int size) {
                return new CSensorDailyReport[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is the day count, then load and charge per day, so three days write seven ints.
        dest.writeInt(days.size());

        for (CSensorDay day : days) {
            dest.writeInt(day.load10mah);
            dest.writeInt(day.charge10mah);
        }
    }
}
