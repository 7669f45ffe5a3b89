/*
 * Keeps reading time for each user and day in the ReadTime table, with a sync column dividing the
 * rows: listUnsynced reads the rows set to 0 and deleteSynced removes the rows set to 1. save
 * merges a new amount into today's row for the session user with the same flag. It does this by
 * reading that row, deleting it and inserting a replacement that holds the sum. The list and sum
 * queries read rows back through the three cursor mappers, and most methods lock on the ReadTime
 * class, while the deletes do not.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.IdRow;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading time for each user and day, stored in ReadTime.
 */
public abstract class ReadTime implements IdRow {
    /**
     * Creator for IdRowTable that routes each built row to create, so mapped rows are ReadTimeRow
     * instances.
     */
    public static final IdRowTable<ReadTime> factory = new IdRowTable<>(new IdRowFactory<ReadTime>() {
        @Override
        public ReadTime create(@Nullable Long recordId, @Nullable Long userId, @Nullable Long readDate, @Nullable Long readTime, @Nullable Long sync) {
            return ReadTime.create(recordId, userId, readDate, readTime, sync);
        }
    });

    public static final app.data.mapper.CursorMapper<ReadTime> mapper = factory.cursorMapper();
    public static final app.data.mapper.CursorMapper<Long> longMapper = factory.idMapper();
    /**
     * Used by sumTodayReadTime; sumReadTime reads its SUM through longMapper instead.
     */
    public static final app.data.mapper.CursorMapper<Long> sumMapper = factory.valueMapper();

    public static ReadTime create(@Nullable Long recordId, @Nullable Long userId, @Nullable Long readDate, @Nullable Long readTime, @Nullable Long sync){
        return new ReadTimeRow(recordId, userId, readDate, readTime, sync);
    }


    public static void deleteById(long Id){

        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("ReadTime", "_id=? ", new String[]{String.valueOf(Id)});

    }


    public static void deleteSynced(){
        // Scoped to the session user; rows with sync 0 are kept.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("ReadTime", "userId=? AND sync=1", new String[]{UserSessionUtils.getUserId()});
    }

    /**
     * Merges into today's row that has the same sync flag. That row's readTime is added to the
     * new value, and the old row is deleted before the insert. Example: an existing 120 plus a new
     * 30 leaves one row with readTime 150. The lookup uses the session user and today's start, not
     * readTime.getUserId or getReadDate.
     */
    public synchronized static void save(ReadTime readTime) {

        if (readTime == null) {
            return ;
        }

        long timeDelta = 0;

        // listByUserAndSync returns an empty list for an empty user id, so with no session user
        // nothing is merged and the new value is inserted as it is.
        List<ReadTime> readTimeList =
                listByUserAndSync(UserSessionUtils.getUserId(), readTime.getSync());

        if (!readTimeList.isEmpty()){
            // Only the first matching row is added in and deleted; any further matches stay in the
            // table.
            timeDelta = readTimeList.get(0).getReadTime();
            deleteById(readTimeList.get(0).getRecordId());
        }

        SQLiteDatabase db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", readTime.getUserId());
        values.put("readDate", readTime.getReadDate());
        // getReadTime is unboxed here, so the incoming entry must carry a non-null readTime.
        values.put("readTime", readTime.getReadTime().longValue() + timeDelta);
        values.put("sync", readTime.getSync());

        db.insert("ReadTime", null, values);
    }

    public synchronized static List<ReadTime> listByUser(String userId) {



        List<ReadTime> result = new ArrayList<>();

        // A null or empty user id returns an empty list without touching the database.
        if(TextUtils.isEmpty(userId)){
            return result;
        }

        String format = "SELECT *\n" +
                "FROM ReadTime\n" +
                "WHERE ReadTime.userId = ?";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId});

        while (cursor.moveToNext()) {
            result.add(mapper.map(cursor));
        }

        cursor.close();

        return result;
    }

    public synchronized static Long sumReadTime(String userId) {
        long result = 0L;

        List<Long> resultList = new ArrayList<>();

        String format = "SELECT SUM(ReadTime.readTime)\n" +
                "FROM ReadTime\n" +
                "WHERE ReadTime.userId = ?";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId});

        // SUM over no rows yields one row holding NULL; a null mapped value leaves the result at
        // 0.
        if (cursor.moveToNext()) {
            resultList.add(longMapper.map(cursor));
        }

        cursor.close();

        if (!resultList.isEmpty() && resultList.get(0) != null){
            result = resultList.get(0).longValue();
        }

        return result;
    }


    public synchronized static List<ReadTime> listUnsynced(String userId) {



        List<ReadTime> result = new ArrayList<>();

        if(TextUtils.isEmpty(userId)){
            return result;
        }

        String format = "SELECT *\n" +
                "FROM ReadTime\n" +
                "WHERE ReadTime.userId = ? AND ReadTime.sync=0";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId});

        while (cursor.moveToNext()) {
            result.add(mapper.map(cursor));
        }

        cursor.close();

        return result;
    }


    public synchronized static List<ReadTime> listByUserAndSync(String userId, long sync) {


        List<ReadTime> result = new ArrayList<>();

        if(TextUtils.isEmpty(userId)){
            return result;
        }

        // readDate must equal the start of today in seconds, so rows stored with any other
        // readDate are never found here, and save does not merge into them.
        String format = "SELECT * FROM ReadTime WHERE ReadTime.userId = ? AND ReadTime.sync=? AND ReadTime.readDate=?";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId, String.valueOf(sync), String.valueOf(TimeUtils.getTodayStartSeconds())});

        while (cursor.moveToNext()) {
            result.add(mapper.map(cursor));
        }

        cursor.close();

        return result;
    }

    public synchronized static Long sumTodayReadTime(String userId) {
        long result = 0L;

        List<Long> resultList = new ArrayList<>();

        String format = "SELECT SUM(ReadTime.readTime)\n" +
                "FROM ReadTime\n" +
                "WHERE ReadTime.userId = ? AND ReadTime.readDate = ?";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId, String.valueOf(TimeUtils.getTodayStartSeconds())});

        if (cursor.moveToNext()) {
            resultList.add(sumMapper.map(cursor));
        }

        cursor.close();

        // No rows today makes SUM return NULL, so the result stays 0.
        if (!resultList.isEmpty() && resultList.get(0) != null){
            result = resultList.get(0).longValue();
        }

        return result;
    }

}
