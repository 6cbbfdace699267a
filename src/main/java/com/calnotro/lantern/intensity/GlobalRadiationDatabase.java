package com.calnotro.lantern.intensity;

import android.content.Context;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.Geolocation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Looks up twelve monthly horizontal radiation values for an integer-degree grid cell in the raw
 * resource global_radiation. Rows hold latitude, longitude, twelve values and one trailing value.
 */
public class GlobalRadiationDatabase {

    private Context context;

    public GlobalRadiationDatabase(Context context) {
        this.context = context;
    }

    public ValuesByMonth getHorizontalRadiationAtGeolocation(Geolocation gl) {
        int southIntegerLatitude = gl.getSouthIntegerLatitude();
        // Rows are keyed by the south and west integer corner of a cell.
        int westIntegerLongitude = gl.getWestIntegerLongitude();

        return getHorizontalRadiationAtLatitudeLongitude(southIntegerLatitude, westIntegerLongitude);
    }

    public ValuesByMonth getHorizontalRadiationAtLatitudeLongitude(int degreeLatitude, int degreeLongitude) {
        ValuesByMonth result = null;

        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.global_radiation);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            //skip all lines to our point
            String line = reader.readLine(); //first line of header
            while (!line.startsWith("-90"))
                line = reader.readLine();

            //skip after latitudes
            int distanceInTable = (90 + degreeLatitude) * 360 + (180 + degreeLongitude);
            // Rows run by latitude and then by longitude, 360 per latitude, from -90, -180. For
            // example, latitude 0 and longitude 0 skip 90 * 360 + 180 = 32580 lines.
            for (int i = 0; i < distanceInTable; i++)
                line = reader.readLine();

            //Now we haven't reached eof or blank line
            //And we haven't found our latitude
            //And we haven't built our result
            while (line != null && !line.isEmpty()
                    && result == null) {
                //get this line's lat/long values
                String[] numbers = line.split(" ");
                // A data row has 15 tokens. The final token is not one of the months.
                if (numbers.length == 15) {
                    //we got valid data
                    //is it's latitude our desired latitude?
                    int latitude = Integer.parseInt(numbers[0]);
                    // When the latitude differs, a whole band of 360 rows is skipped.
                    if (latitude == degreeLatitude) {
                        //yes we are
                        //is it's longitude our desired longitude?
                        int longitude = Integer.parseInt(numbers[1]);
                        // copyOfRange(2, length - 1) keeps tokens 2 to 13 and drops the trailing
                        // value.
                        if (longitude == degreeLongitude) {
                            //yes we are
                            //then we build and send our result
                            result = new ValuesByMonth(Arrays.copyOfRange(numbers, 2, numbers.length - 1));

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
