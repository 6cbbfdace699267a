package com.calnotro.lantern.intensity;

import android.content.Context;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.Geolocation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Looks up twelve monthly values for an integer-degree grid cell in the raw resource mx_no_sun.
 * Data rows hold latitude, longitude and twelve values, separated by single spaces.
 */
public class BlackoutDaysDatabase {

    private Context context;

    public BlackoutDaysDatabase(Context context) {
        this.context = context;
    }

    public ValuesByMonth getBlackoutDaysAtGeolocation(Geolocation gl) {
        // Rows are keyed by the south and west integer corner of a cell, so the location is
        // reduced to that corner first.
        int southIntegerLatitude = gl.getSouthIntegerLatitude();
        int westIntegerLongitude = gl.getWestIntegerLongitude();

        return getBlackoutDaysAtLatitudeLongitude(southIntegerLatitude, westIntegerLongitude);
    }

    public ValuesByMonth getBlackoutDaysAtLatitudeLongitude(int degreeLatitude, int degreeLongitude) {
        ValuesByMonth result = null;

        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.mx_no_sun);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            //skip all lines to our point
            String line = reader.readLine(); //first line of header
            // Header lines are skipped until the first data row, which starts at latitude -90.
            while (!line.startsWith("-90"))
                line = reader.readLine();

            //skip after latitudes
            int distanceInTable = (90 + degreeLatitude) * 360 + (180 + degreeLongitude);
            // Rows run by latitude and then by longitude, 360 per latitude, starting from -90,
            // -180. For example, latitude 10 and longitude 20 skip (90 + 10) * 360 + (180 + 20) =
            // 36200 lines.
            for (int i = 0; i < distanceInTable; i++)
                line = reader.readLine();

            //Now we haven't reached eof or blank line
            //And we haven't found our latitude
            //And we haven't built our result
            while (line != null && !line.isEmpty()
                    && result == null) {
                //get this line's lat/long values
                String[] numbers = line.split(" ");
                // A data row has 14 tokens: latitude, longitude and twelve monthly values.
                if (numbers.length == 14) {
                    //we got valid data
                    //is it's latitude our desired latitude?
                    int latitude = Integer.parseInt(numbers[0]);
                    // When the latitude differs, a whole band of 360 rows is skipped at once.
                    if (latitude == degreeLatitude) {
                        //yes we are
                        //is it's longitude our desired longitude?
                        int longitude = Integer.parseInt(numbers[1]);
                        if (longitude == degreeLongitude) {
                            //yes we are
                            //then we build and send our result
                            result = new ValuesByMonth(Arrays.copyOfRange(numbers, 2, numbers.length));

                        } else {
                            //no its not our point
                            //keep looking
                            line = reader.readLine();
                        }
                    } else {
                        //jump 360 lines
                        for (int i = 0; i < 360; i++)
                            line = reader.readLine();
                    }                }
            }

            reader.close();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The result is null when no row matched or when reading or parsing threw.
        return result;
    }
}
