/*
 * Reads and writes rows of the AppActivity table in the database opened by SearchDatabaseHelper.
 * Each row becomes an AppActivity2 through the shared mapper, and each AppActivity2 becomes column
 * values through factory. Rows are scoped by userId: deleteByUser drops a user's rows, and
 * getActiveActivities returns those of one user and type whose start and end times enclose the
 * current time in seconds. insert replaces a clashing row rather than failing.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.db.entity.Banner;

import app.data.mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class AppActivity2 implements Banner {
    /**
     * Must stay declared above mapper, because static fields initialise in textual order and
     * mapper would otherwise call toMapper on null.
     */
    public static final Banner.BannerFactory<AppActivity2> factory =
            new Banner.BannerFactory<>(new Banner.BannerCreator<AppActivity2>() {
                @Override
                public AppActivity2 create(@Nullable String imageUrl, @Nullable String actionUrl, @Nullable Long startTime,
                                     @Nullable Long endTime, @Nullable String userId, @Nullable Long type) {
                    return AppActivity2.create(imageUrl, actionUrl, startTime, endTime, userId, type);
                }
            });

    public static final CursorMapper<AppActivity2> mapper = factory.toMapper();

    public static AppActivity2 create(@Nullable String imageUrl, @Nullable String actionUrl, @Nullable Long startTime,
                                      @Nullable Long endTime, @Nullable String userId, @Nullable Long type) {
        return new AppActivityRecord(imageUrl, actionUrl, startTime, endTime, userId, type);
    }

    public static void deleteByUser(String userId) {
        // String.valueOf turns a null userId into the text "null" instead of binding SQL NULL.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("AppActivity","userId=?", new String[]{String.valueOf(userId)});
    }


    public synchronized static void loadAll() {
        List<AppActivity2> apps = new ArrayList<>();
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "select * from AppActivity", null);
        while (c.moveToNext()) {
            apps.add(mapper.map(c));
        }
        c.close();
    }

    public static void insert(AppActivity2 appActivity){
        // Conflict code 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that breaks a unique
        // constraint is deleted and this one is written in its place.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().insertWithOnConflict("AppActivity",null,factory.toValues(appActivity).asContentValues(),5);
    }
    public synchronized static List<AppActivity2> getActiveActivities( String userId, int type){
        List<AppActivity2> activities = new ArrayList<>();
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "select * from AppActivity where AppActivity.startTime <= ? AND AppActivity.endTime >= ? AND AppActivity.userId==? AND type==?", new String[]{String.valueOf(System.currentTimeMillis()/1000), String.valueOf(System.currentTimeMillis()/1000), userId, String.valueOf(type)});
        while (c.moveToNext()) {
            activities.add(mapper.map(c));
        }
        c.close();
        return activities;
    }
}
