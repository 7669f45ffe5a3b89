/*
 * Records playback events in the DBPlayEvent table and reads or removes them in batches.
 * insertEvent writes one event without its recordId, listByEventType maps matching rows back
 * through mapper into PlayEventRow objects, and deleteByIds removes a list of events by record id
 * inside one transaction. Both write methods hold the PlayEvent class lock; listByEventType does
 * not.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.PlayEventModel;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayEvent implements PlayEventModel{

    static {
        PlayEvent.class.getSimpleName().toLowerCase();
    }

    /**
     * Creator for PlayEventFactory that sends each built row to create, so mapped events are
     * PlayEventRow instances.
     */
    public static final PlayEventFactory<PlayEvent> factory = new PlayEventFactory<>(new PlayEventCreator<PlayEvent>() {
        @Override
        public PlayEvent create(long recordId, @Nullable Long userId, @Nullable String deviceId, @Nullable String eventType, @Nullable String bookId, @Nullable String chapterIndex, @Nullable String chapterId, @Nullable Long createTime) {
            return PlayEvent.create(recordId, userId, deviceId, eventType, bookId, chapterIndex, chapterId, createTime);
        }
    });

    public static final app.data.mapper.CursorMapper<PlayEvent> mapper = factory.toMapper();

    public static PlayEvent create(long recordId, @Nullable Long userId, @Nullable String deviceId, @Nullable String eventType, @Nullable String bookId, @Nullable String chapterIndex, @Nullable String chapterId, @Nullable Long createTime){
        return new PlayEventRow(recordId, userId, deviceId, eventType, bookId, chapterIndex, chapterId, createTime);


    }


    /**
     * Returns true only when at least one row was deleted; an empty list or a caught database
     * exception gives false.
     */
    public synchronized static boolean deleteByIds(List<PlayEvent> playEvents){

        StringBuffer ids = new StringBuffer();
        for (PlayEvent playEvent :
                playEvents) {

            // Builds a comma-separated id list. For record ids 3 and 7 the buffer holds "3,7,"
            // until the trailing comma is cut off below.
            ids.append(String.valueOf(playEvent.getRecordId()));
            ids.append(",");
        }


        // An empty list leaves the buffer empty, so no query is run.
        if (TextUtils.isEmpty(ids)) {
            return false;
        }

        String idsStr = ids.toString().substring(0, ids.toString().length() - 1);
        int deleteCount = 0;

        SQLiteDatabase db = null;
        try {
            db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            db.beginTransaction();
            // The ids are long values joined directly into the IN clause, so no bind arguments are
            // passed.
            deleteCount = db.delete("DBPlayEvent",
                    "_id IN (" + idsStr + ") "
                    , null);
            // If an exception is thrown before this mark, endTransaction in the finally block
            // rolls the delete back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return deleteCount > 0;
    }

    /**
     * 保存播放事件
     */
    synchronized public static boolean insertEvent(PlayEvent playEvent) {

        if (playEvent == null) {
            return false;
        }

        long l = 0;

        try {
            SQLiteDatabase db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("userId", playEvent.getUserId());
            values.put("deviceId", playEvent.getDeviceId());
            values.put("eventType", playEvent.getEventType());
            values.put("bookId", playEvent.getBookId());
            values.put("chapterIndex", playEvent.getChapterIndex());
            values.put("chapterId", playEvent.getChapterId());
            values.put("createTime", playEvent.getCreateTime());
            // No _id is put in values, so SQLite assigns the record id; insert returns -1 when the
            // row is not written.
            l = db.insert("DBPlayEvent", null, values);
        } catch (Exception e) {
        }

        return l != -1;
    }


    /**
     * Returns every row whose eventType equals the argument. There is no ORDER BY, so the order
     * follows SQLite's scan.
     */
    public static List<PlayEvent> listByEventType(String eventType){
        List<PlayEvent> result = new ArrayList<>();

        String format = "SELECT *\n" +
                "FROM DBPlayEvent\n" +
                "WHERE DBPlayEvent.eventType = ?";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{eventType});

        while (cursor.moveToNext()) {
            result.add(mapper.map(cursor));
        }

        cursor.close();

        return result;
    }
}
