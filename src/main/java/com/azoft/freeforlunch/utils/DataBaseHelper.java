/*
 * Keeps the server's cities in one SQLite table behind a single process-wide helper that init
 * builds. Every static method that reaches the database goes through sInstance, so calling it
 * before init throws a NullPointerException. writeServerCities upserts a whole batch in one
 * transaction. getCityById and getAllCities share query, which turns each row into a City by
 * reading columns in the order of CITY_COLUMNS. A version change drops the table and recreates it
 * empty, so cities are gone until the next write.
 */
package com.azoft.freeforlunch.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.server.data.ServerCity;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database: the cities the server sends, kept between launches. init(Context) must run
 * first, in the Application.
 */
public final class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "free4lunch.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which discards every stored city.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CITIES = "cities";
    /**
     * query reads columns by index 0 to 5, so reordering this array changes which value fills
     * which City field.
     */
    private static final String[] CITY_COLUMNS = {"id", "name", "name_en", "name_es", "lat", "lng"};

    /**
     * Null until init runs; later calls to init keep the first instance.
     */
    private static DataBaseHelper sInstance;

    private DataBaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void init(final Context context) {
        if (sInstance == null) {
            // The application context outlives any Activity that might be passed in, so the
            // singleton holds no screen.
            sInstance = new DataBaseHelper(context.getApplicationContext());
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CITIES + " (id INTEGER PRIMARY KEY, name TEXT, name_en TEXT, "
                + "name_es TEXT, lat REAL, lng REAL)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // No migration is kept: the old rows are dropped and onCreate builds the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
        onCreate(db);
    }

    /**
     * Adds the cities, or replaces those already stored under the same id.
     */
    public static void writeServerCities(final List<ServerCity> cities) {
        // Null or empty input returns before sInstance is touched, so it works even before init.
        if (cities == null || cities.isEmpty()) {
            return;
        }
        final SQLiteDatabase db = sInstance.getWritableDatabase();
        // One transaction for the batch: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and every row of the batch is rolled back.
        db.beginTransaction();
        try {
            for (final ServerCity city : cities) {
                final ContentValues values = new ContentValues();
                values.put("id", city.getId());
                values.put("name", city.getName());
                values.put("name_en", city.getNameEn());
                values.put("name_es", city.getNameEs());
                values.put("lat", city.getLat());
                values.put("lng", city.getLng());
                // CONFLICT_REPLACE deletes the row with the same id and inserts the new one, so
                // writing city 4 twice keeps only the later values.
                db.insertWithOnConflict(TABLE_CITIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored city with this id, or null when the id is null or unknown.
     */
    public static City getCityById(final Long id) {
        if (id == null) {
            return null;
        }
        final List<City> cities = query("id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so the list holds at most one city.
        return cities.isEmpty() ? null : cities.get(0);
    }

    public static List<City> getAllCities() {
        return query(null, null);
    }

    private static List<City> query(final String selection, final String[] arguments) {
        final List<City> cities = new ArrayList<>();
        final Cursor cursor = sInstance.getReadableDatabase().query(TABLE_CITIES, CITY_COLUMNS, selection, arguments,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                // getDouble would turn a NULL coordinate into 0.0, so NULL lat or lng are checked
                // first and become null.
                cities.add(new City(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.isNull(4) ? null : cursor.getDouble(4), cursor.isNull(5) ? null : cursor.getDouble(5)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if building a City throws.
            cursor.close();
        }
        return cities;
    }
}
