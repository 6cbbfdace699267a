package com.calnotro.lantern.types;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class Geolocation implements Parcelable {
    private double      latitude;
    private double      longitude;
    private String      rawString;

    private final static String GEO_URI_SCHEME_PREFIX = "geo:";
    private final static String degChar               = "\u00B0";


    /**
     * Only the display text is set here; latitude and longitude stay at 0.0 until they are set.
     */
    public Geolocation(String rawString) {
        this.rawString = rawString;
    }


    public String toString() {
        return rawString;
    }


    /**
     * For example, -33.5, 151.25 gives "geo:-33.5,151.25?q=Lantern".
     */
    public Uri constructGeoUri() {
        String  uriString;

        uriString = GEO_URI_SCHEME_PREFIX;
        uriString += toGeoString();
        uriString += "?q=Lantern";

        return Uri.parse(uriString);
    }


    public String toGeoString() {
        String  geoString = "";

        geoString += latitude;
        geoString += ",";
        geoString += longitude;

        return geoString;
    }


    public double getLatitude() {
        return latitude;
    }


    /**
     * Returns the next integer latitude south of this location.
     */
    public int getSouthIntegerLatitude() {
        // The cast truncates toward zero, so a negative latitude steps one further south: -33.5
        // gives -34 and 33.5 gives 33. An exact negative value such as -34.0 also steps, to -35.
        int     lat = (int) latitude;

        lat += (latitude < 0.0) ? (-1) : (0);

        return lat;
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public double getLongitude() {
        return longitude;
    }


    /**
     * Returns the next integer WEST longitude west of this location.
     * Use this value to get a box containing this location.
     */
    public int getWestIntegerLongitude() {
        // Same rounding as the latitude: -70.2 gives -71 and 151.25 gives 151.
        int     intLong = (int) longitude;

        intLong += (longitude < 0) ? (-1) : (0);

        return intLong;
    }


    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public Geolocation(double latitude, double longitude) {
        this.latitude  = latitude;
        this.longitude = longitude;

        final String      latDir = (latitude < 0) ? "S" : "N";
        final String      longDir = (longitude < 0) ? "W" : "E";

        // For example, -33.5, 151.25 gives "33°30.0000S, 151°15.0000E". The remainder keeps the
        // sign of the coordinate, so abs is taken before converting it to minutes.
        final int     latDeg = (int) Math.abs(latitude);
        final int     longDeg = (int) Math.abs(longitude);
        final double  latMin = Math.abs(latitude % 1) * 60;
        final double  longMin = Math.abs(longitude % 1) * 60;

        rawString = String.format(Locale.UK,
                                  "%d%s%02.4f%s, %d%s%02.4f%s",
                                  latDeg, degChar, latMin, latDir,
                                  longDeg, degChar, longMin, longDir);
    }


    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }


    public static Geolocation fromLatLng(LatLng latLng) {
        return new Geolocation(latLng.latitude, latLng.longitude);
    }


    /**
     * Latitude must be two degree digits, an optional one-character symbol, the minutes and a
     * final direction letter. "33°30.0000S" gives -(33 + 30/60) = -33.5. Short strings throw
     * StringIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static Geolocation convertToLocation(String latitude, String longitude) {
        // The display text is the two inputs joined by ", ", not a reformatted string.
        Geolocation     geolocation = new Geolocation(latitude + ", " + longitude);

        // Extract the deg, min, and dir components of the latitude string.
        // The deg is always the first two characters of the string.
        String      latDeg = latitude.substring(0, 2);

        // The dir could be S or N.
        Double      latDir = 1.0;
        // Any final character other than S is taken as north.
        if (latitude.endsWith("S")) {
            latDir = -1.0;
        }

        // The latitude string may or may not have a degrees symbol after the
        // 2-digit degree, so check for a number or anything else.
        int startMin = (Character.isDigit(latitude.charAt(2))) ? 2 : 3;

        // The min part extends from the character after the degree symbol,
        // to the character before the dir which is at the end of the string.
        String      latMin = latitude.substring(startMin, latitude.length() - 1);

        // Calculate the latitude coordinate from the values.
        Double      latValue = Double.valueOf(latDeg);
        latValue += Double.valueOf(latMin) / 60;

        // Set the value in the object.
        geolocation.setLatitude(latValue * latDir);


        // Extract the deg, min, and dir components of the longitude string.
        int         degPos = longitude.indexOf(degChar);

        String      longDeg;
        int         startLongMin;
        if (degPos == -1) {
            // We have no degree symbol to tell us where deg ends and min begins.
            // Assume the deg is the first three characters of the string.

            startLongMin = 3;
            longDeg = longitude.substring(0, startLongMin);
        }
        else {
            startLongMin = degPos + 1;  // Skip the degrees symbol.
            longDeg = longitude.substring(0, degPos);
        }

        // The dir could be W or E.
        Double      longDir = 1.0;
        // Any final character other than W is taken as east.
        if (longitude.endsWith("W")) {
            longDir = -1.0;
        }

        // The dir is always at the end of the string.
        String      longMin = longitude.substring(startLongMin, longitude.length() - 1);

        // Calculate the longitude coordinate from the values.
        Double      longValue = Double.valueOf(longDeg);
        longValue += Double.valueOf(longMin) / 60;

        // Set the value in the object.
        geolocation.setLongitude(longValue * longDir);

        return geolocation;
    }


    public final static Parcelable.Creator<Geolocation> CREATOR;
    static  {
        CREATOR = new Parcelable.Creator<Geolocation>() {
            @Override
            public Geolocation createFromParcel(Parcel in) {
                return new Geolocation(in);
            }

            @Override
            public Geolocation[] newArray(int size) {
                return new Geolocation[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the coordinates are parcelled; the receiving side rebuilds the display text from
        // them.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }


    private Geolocation(Parcel in) {
        // Java evaluates arguments left to right, so latitude is read first, matching the write
        // order.
        this(in.readDouble(), in.readDouble());
    }
}
