package com.calnotro.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnotro.lantern.types.Geolocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The city list behind the location page. The first createDataBase builds an SQLite database
 * from the city table shipped in the assets (world_cities.txt: country, city, latitude, longitude
 * per line, comma separated, '#' starts a comment line); later calls find it built and leave it.
 */
public class WorldCityDatabaseHelper {

    private static final String DB_NAME = "world_cities.db";
    private static final String CITY_TABLE_ASSET = "world_cities.txt";

    private final Context context;
    private SQLiteDatabase database;

    public WorldCityDatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the city database unless it exists already. The table file is read in full before the
     * database is written, so a failed read leaves no database behind.
     */
    public void createDataBase() throws IOException {
        File dbFile = context.getDatabasePath(DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        List<String[]> rows = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_TABLE_ASSET), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] columns = line.split(",");
                if (columns.length != 4) {
                    throw new IOException("Bad city table line: " + line);
                }
                rows.add(columns);
            }
        } finally {
            reader.close();
        }

        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE cities (country TEXT NOT NULL, city TEXT NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL)");
            SQLiteStatement insert = db.compileStatement("INSERT INTO cities (country, city, latitude, longitude) VALUES (?, ?, ?, ?)");
            for (String[] columns : rows) {
                insert.bindString(1, columns[0].trim());
                insert.bindString(2, columns[1].trim());
                insert.bindDouble(3, Double.parseDouble(columns[2].trim()));
                insert.bindDouble(4, Double.parseDouble(columns[3].trim()));
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Opens the database that createDataBase built, read only.
     */
    public void openDataBase() throws SQLException {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public void close() {
        database.close();
    }

    /**
     * All countries in alphabetical order. The list may be changed by the caller.
     */
    public List<String> getCountries() {
        return readStrings(database.rawQuery("SELECT DISTINCT country FROM cities ORDER BY country", null));
    }

    /**
     * The cities of one country in alphabetical order. The list may be changed by the caller, as
     * the city spinner's adapter inserts a blank entry into it.
     */
    public List<String> getCitiesForCountry(String country) {
        return readStrings(database.rawQuery("SELECT city FROM cities WHERE country = ? ORDER BY city", new String[] {country}));
    }

    /**
     * The position of the named city, or null if the country has no city of that name.
     */
    public Geolocation getLocationOfCity(String country, String city) {
        Cursor cursor = database.rawQuery("SELECT latitude, longitude FROM cities WHERE country = ? AND city = ?", new String[] {country, city});
        try {
            if (cursor.moveToFirst()) {
                return new Geolocation(cursor.getDouble(0), cursor.getDouble(1));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private static List<String> readStrings(Cursor cursor) {
        List<String> values = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }
}
