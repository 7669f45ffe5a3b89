/*
 * Abstract splash entry whose rows live in the Splash table of the database opened through
 * SearchDatabaseHelper. A factory bound to SplashRow builds instances and converts between objects
 * and rows. Static helpers delete rows by adType, insert or replace one entry, and load the
 * entries whose start/end window contains the current time, split by adType 1 or 0.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.AdInfo;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class SplashAd implements AdInfo {

    /**
     * The generic table wrapper receives this callback so it can build SplashAd objects from
     * column values; the callback just forwards to create.
     */
    public static final AdInfo.AdInfoTable<SplashAd> factory = new AdInfoTable<>(new AdInfoFactory<SplashAd>() {
        @Override
        public SplashAd create(@Nullable String splashId, @Nullable String adImg, @Nullable String adUrl, @Nullable Long startTime, @Nullable Long endTime, @Nullable String content, @Nullable Long adType) {
            return SplashAd.create(splashId, adImg, adUrl, startTime, endTime, content, adType);
        }
    });

    public static SplashAd create(@Nullable String splashId, @Nullable String adImg, @Nullable String adUrl, @Nullable Long startTime, @Nullable Long endTime, @Nullable String content, @Nullable Long adType) {
        // Every argument may be null; the concrete object is always a SplashRow.
        return new SplashRow(splashId, adImg, adUrl, startTime, endTime, content, adType);
    }

    /**
     * Built from the factory once, when the class initialises; both query methods use it to turn
     * each cursor row into a SplashAd.
     */
    public static final app.data.mapper.CursorMapper<SplashAd> cursorMapper = factory.cursorMapper();

    public static void deleteByAdType(int adType) {
        // Removes every row with this adType; the adType is bound as a string argument, and the
        // count of deleted rows is not used.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("Splash", "adType=?", new String[]{String.valueOf(adType)});
    }

    public static void insert(SplashAd splashAd) {
        // With CONFLICT_REPLACE, a row that clashes with an existing row on a unique or primary
        // key replaces the old row instead of failing.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().insertWithOnConflict("Splash", null, factory.toValues(splashAd).asContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Declared static synchronized, so it locks on SplashAd.class; the two queries never run at
     * the same time, while insert and delete take no lock.
     */
    public synchronized static List<SplashAd> queryAds() {
        List<SplashAd> list = new ArrayList<>();
        // Times are compared in seconds: 12345678 ms becomes 12345. The window is inclusive at
        // both ends, so a row with startTime equal to endTime matches only during that one second.
        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase()
                .rawQuery("select * from Splash where Splash.startTime <= ?" +
                        " AND Splash.endTime >= ?" +
                        " AND adType=1", new String[]{String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(System.currentTimeMillis() / 1000)});

        while (cursor.moveToNext()) {
            list.add(SplashAd.cursorMapper.map(cursor));
        }

        // The cursor is closed only after all rows have been mapped into the list.
        cursor.close();
        return list;
    }

    /**
     * Same inclusive time-window query as queryAds, but it selects rows with adType 0.
     */
    public synchronized static List<SplashAd> queryNonAds() {
        List<SplashAd> list = new ArrayList<>();
        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase()
                .rawQuery("select * from Splash where Splash.startTime <= ?" +
                        " AND Splash.endTime >= ?" +
                        " AND adType=0", new String[]{String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(System.currentTimeMillis() / 1000)});

        while (cursor.moveToNext()) {
            list.add(SplashAd.cursorMapper.map(cursor));
        }

        cursor.close();
        return list;
    }

}
