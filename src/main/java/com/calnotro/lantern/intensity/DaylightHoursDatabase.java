package com.calnotro.lantern.intensity;

import android.content.Context;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.Geolocation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Looks up twelve monthly daylight values by integer latitude in the raw resource daylight. There
 * is one row per latitude, starting at -90.
 */
public class DaylightHoursDatabase {

    private Context context;

    public DaylightHoursDatabase(Context context) {
        this.context = context;
    }

    public ValuesByMonth getDaylightHoursAtLocation(Geolocation gl) {
        // Only latitude is used, because the table has no longitude column.
        int southIntegerLatitude = gl.getSouthIntegerLatitude();

        return getDaylightHoursAtLatitude(southIntegerLatitude);
    }

    public ValuesByMonth getDaylightHoursAtLatitude(int degreeLatitude) {
        ValuesByMonth result = null;

        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.daylight);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            //skip all lines to our point
            String line = reader.readLine(); //first line of header
            while (!line.startsWith("-90"))
                line = reader.readLine();

            //skip after latitudes
            int distanceInTable = (degreeLatitude + 90);
            // There is one line per latitude, so latitude 35 skips 35 + 90 = 125 lines past the
            // -90 row.
            for (int i = 0; i < distanceInTable; i++)
                line = reader.readLine();

            //Now we haven't reached eof or blank line
            //And we haven't found our latitude
            //And we haven't built our result
            while (line != null && !line.isEmpty()
                    && result == null) {
                //get this line's latitude values
                String numbers[] = line.split(" ");
                // A data row has 13 tokens: latitude and twelve monthly values.
                if (numbers.length == 13) {
                    //we got valid data
                    //is it's latitude our desired latitude?
                    int latitude = Integer.parseInt(numbers[0]);
                    // Only an exact latitude match ends the loop, and tokens 1 to 12 become the
                    // monthly values.
                    if (latitude == degreeLatitude) {
                        //then we build and send our result
                        result = new ValuesByMonth(Arrays.copyOfRange(numbers, 1, numbers.length));
                    }
                }
                //move on to the next line
                line = reader.readLine();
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
