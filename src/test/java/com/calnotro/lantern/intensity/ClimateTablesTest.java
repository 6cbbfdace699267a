/*
 * Reads the four climate tables (daylight hours, horizontal radiation, earth temperature and
 * blackout days) through their readers for three cities, then checks the grid's last rows and
 * points just outside it. Daylight is looked up by latitude alone; the other three tables are
 * keyed by latitude and longitude. Each test builds a fresh reader from the Robolectric
 * application context. The expected values differ from the neighbouring rows, so a lookup that
 * lands one row off fails.
 */
package com.calnotro.lantern.intensity;

import android.content.Context;

import com.calnotro.lantern.types.Geolocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Looks up Melbourne, London and Singapore in the raw climate tables through their readers. The
 * expected figures are the models' values for the cell's latitude (months 0 = Jan, 5 = Jun, 6 = Jul),
 * which neighbouring rows do not share, so each lookup must land on the right row.
 */
@RunWith(RobolectricTestRunner.class)
public class ClimateTablesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The cells noted here match rounding each coordinate down: -37.81 goes to -38 rather than
     * -37, and -0.13 to -1 rather than 0. Truncating toward zero would therefore pick a
     * neighbouring row.
     */
    private final Geolocation melbourne = new Geolocation(-37.81, 144.96);  // cell -38, 144
    private final Geolocation london = new Geolocation(51.51, -0.13);       // cell 51, -1
    private final Geolocation singapore = new Geolocation(1.35, 103.82);    // cell 1, 103

    @Test
    public void daylightHours() {
        DaylightHoursDatabase db = new DaylightHoursDatabase(context);
        // Month 5 is June: Melbourne's short winter day, London's long summer day, and Singapore's
        // roughly twelve hours.
        assertEquals(9.41, db.getDaylightHoursAtLocation(melbourne).getByMonth(5), 0.001);
        assertEquals(16.23, db.getDaylightHoursAtLocation(london).getByMonth(5), 0.001);
        // Month 11 gives London's December day, checking the same row from the other end of the
        // year.
        assertEquals(7.77, db.getDaylightHoursAtLocation(london).getByMonth(11), 0.001);
        assertEquals(12.06, db.getDaylightHoursAtLocation(singapore).getByMonth(5), 0.001);
    }

    @Test
    public void globalRadiation() {
        GlobalRadiationDatabase db = new GlobalRadiationDatabase(context);
        ValuesByMonth melbourneRadiation = db.getHorizontalRadiationAtGeolocation(melbourne);
        // Melbourne's January and June radiation are both taken from one ValuesByMonth, so a
        // single lookup must carry the whole year.
        assertEquals(6.0, melbourneRadiation.getByMonth(0), 0.001);
        assertEquals(1.95, melbourneRadiation.getByMonth(5), 0.001);
        assertEquals(5.77, db.getHorizontalRadiationAtGeolocation(london).getByMonth(5), 0.001);
        assertEquals(5.26, db.getHorizontalRadiationAtGeolocation(singapore).getByMonth(2), 0.001);
        // every longitude of a latitude holds the same row
        assertEquals(5.77, db.getHorizontalRadiationAtLatitudeLongitude(51, 120).getByMonth(5), 0.001);
    }

    @Test
    public void earthTemperature() {
        EarthTemperatureDatabase db = new EarthTemperatureDatabase(context);
        // January and July at Melbourne check both halves of the same row.
        assertEquals(22.8, db.getEarthTemperatureAtGeolocation(melbourne).getByMonth(0), 0.001);
        assertEquals(10.5, db.getEarthTemperatureAtGeolocation(melbourne).getByMonth(6), 0.001);
        assertEquals(2.1, db.getEarthTemperatureAtGeolocation(london).getByMonth(0), 0.001);
        assertEquals(27.8, db.getEarthTemperatureAtGeolocation(singapore).getByMonth(0), 0.001);
    }

    @Test
    public void blackoutDays() {
        BlackoutDaysDatabase db = new BlackoutDaysDatabase(context);
        assertEquals(6.3, db.getBlackoutDaysAtGeolocation(melbourne).getByMonth(6), 0.001);
        assertEquals(7.4, db.getBlackoutDaysAtGeolocation(london).getByMonth(0), 0.001);
        ValuesByMonth singaporeDays = db.getBlackoutDaysAtGeolocation(singapore);
        assertEquals(2.1, singaporeDays.getByMonth(0), 0.001);
        // Compares whole ranges: Singapore's highest monthly blackout figure is below London's
        // lowest.
        assertTrue(singaporeDays.getMaximum() < db.getBlackoutDaysAtGeolocation(london).getMinimum());
    }

    @Test
    public void gridEdgesAndMisses() {
        // The last rows (latitude 90; 90, 179) are found like any other; longitude 180 and
        // latitude 91 lie outside the tables and give null.
        assertEquals(24, new DaylightHoursDatabase(context).getDaylightHoursAtLatitude(90).getByMonth(5), 0.001);
        // Radiation, temperature and blackout days are keyed by both coordinates, so their last
        // cell is (90, 179). Daylight, keyed by latitude only, ends at 90.
        assertEquals(6.23, new GlobalRadiationDatabase(context).getHorizontalRadiationAtLatitudeLongitude(90, 179).getByMonth(5), 0.001);
        assertEquals(-10.7, new EarthTemperatureDatabase(context).getEarthTemperatureAtLatitudeLongitude(90, 179).getByMonth(1), 0.001);
        assertEquals(6.8, new BlackoutDaysDatabase(context).getBlackoutDaysAtLatitudeLongitude(90, 179).getByMonth(4), 0.001);
        // Longitude 180 is past the last column, 179, so the lookup gives null rather than
        // wrapping round to -180.
        assertNull(new GlobalRadiationDatabase(context).getHorizontalRadiationAtLatitudeLongitude(0, 180));
        assertNull(new BlackoutDaysDatabase(context).getBlackoutDaysAtLatitudeLongitude(0, 180));
        // Daylight takes only a latitude, and 91 lies past its last row, 90.
        assertNull(new DaylightHoursDatabase(context).getDaylightHoursAtLatitude(91));
    }
}
