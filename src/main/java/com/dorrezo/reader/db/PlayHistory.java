/*
 * Stores playback positions for each book and user in DBPlayHistory. save inserts a new row, and
 * updateProgress rewrites the chapter, position and update time of existing rows for a book and
 * user; both stamp updateTime with the current time in seconds. findLatestByUser and
 * findByUserAndBook read one row back column by column into a PlayHistoryRow, and getUpdateCount
 * counts DBAudioChapter rows past the stored chapter index. The static methods lock on the
 * PlayHistory class, and each method catches exceptions rather than rethrowing them.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.AudioBookInfo;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.utils.TimeUtils;

public abstract class PlayHistory implements AudioBookInfo {

    /**
     * The two finder methods build their results through this factory.
     */
    public static PlayHistory create(long recordId, @Nullable String chapterId, @Nullable String bookId, @Nullable String userId, @Nullable Long playTime, @Nullable Long updateTime, @Nullable Long chapterIndex, @Nullable Long currentPosition){
        return new PlayHistoryRow(recordId, chapterId, bookId, userId, playTime, updateTime, chapterIndex, currentPosition);
    }


    synchronized public static boolean save(PlayHistory playHistory) {

        if (playHistory == null) {
            return false;
        }

        long id = 0;

        try {
            SQLiteDatabase db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("chapterId", playHistory.getChapterId());
            values.put("bookId", playHistory.getBookId());
            values.put("userId", playHistory.getUserId());
            values.put("playTime", playHistory.getPlayTime());
            // updateTime is taken from the clock rather than from playHistory, so findLatestByUser
            // ranks rows by when they were last saved or updated.
            values.put("updateTime", TimeUtils.currentTimeSeconds());
            values.put("chapterIndex", playHistory.getChapterIndex());
            values.put("currentPosition", playHistory.getCurrentPosition());
            // No _id is given, so SQLite assigns it; insert returns -1 when the row is not
            // written.
            id = db.insert("DBPlayHistory", null, values);
        } catch (Exception e) {
        }

        return id != -1;
    }

    synchronized public static PlayHistory findLatestByUser(String userId) {

        PlayHistory playHistory = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
            // Picks the single newest row for the user by updateTime, which both save and
            // updateProgress refresh.
            String sql = "select * from DBPlayHistory where userId=? order by updateTime desc  LIMIT 1 ";
            cursor = db.rawQuery(sql, new String[]{userId});
            // An empty result leaves playHistory null, and null is returned.
            if (cursor != null && cursor.moveToFirst()) {
                int baseIndex = cursor.getColumnIndex("_id");
                int chapterIdIndex = cursor.getColumnIndex("chapterId");
                int bookIdIndex = cursor.getColumnIndex("bookId");
                int userIdIndex = cursor.getColumnIndex("userId");
                int playTimeIndex = cursor.getColumnIndex("playTime");
                int updateTimeIndex = cursor.getColumnIndex("updateTime");
                int chapterIndexIndex = cursor.getColumnIndex("chapterIndex");
                int currentPositionIndex = cursor.getColumnIndex("currentPosition");

                long recordId = cursor.getLong(baseIndex);
                String chapterId = cursor.getString(chapterIdIndex);
                String bookId = cursor.getString(bookIdIndex);
                long playTime = cursor.getLong(playTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                long chapterIndex = cursor.getLong(chapterIndexIndex);
                long currentPosition = cursor.getLong(currentPositionIndex);

                // The userId argument is reused for the result instead of being read from the row;
                // the query filtered on it.
                playHistory = create(recordId, chapterId, bookId, userId, playTime, updateTime, chapterIndex, currentPosition);
            }
        } catch (Exception e) {
        } finally {
            // Closes the cursor on every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return playHistory;
    }


    /**
     * 通过bookId查找,userId查找，返回历史浏览记录的第一条
     */
    synchronized public static PlayHistory findByUserAndBook(String userId, String bookId) {

        PlayHistory playHistory = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
            // There is no ORDER BY, so when several rows share the user and book, SQLite decides
            // which one is returned.
            String sql = "select * from DBPlayHistory where userId=? AND bookId=?  LIMIT 1 ";
            cursor = db.rawQuery(sql, new String[]{userId,bookId});
            if (cursor != null && cursor.moveToFirst()) {
                int baseIndex = cursor.getColumnIndex("_id");
                int chapterIdIndex = cursor.getColumnIndex("chapterId");
                int bookIdIndex = cursor.getColumnIndex("bookId");
                int userIdIndex = cursor.getColumnIndex("userId");
                int playTimeIndex = cursor.getColumnIndex("playTime");
                int updateTimeIndex = cursor.getColumnIndex("updateTime");
                int chapterIndexIndex = cursor.getColumnIndex("chapterIndex");
                int currentPositionIndex = cursor.getColumnIndex("currentPosition");

                long recordId = cursor.getLong(baseIndex);
                String chapterId = cursor.getString(chapterIdIndex);
                long playTime = cursor.getLong(playTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                long chapterIndex = cursor.getLong(chapterIndexIndex);
                long currentPosition = cursor.getLong(currentPositionIndex);

                // bookId and userId come from the arguments the query matched on.
                playHistory = create(recordId, chapterId, bookId, userId, playTime, updateTime, chapterIndex, currentPosition);
            }
        } catch (Exception e) {
        } finally
        {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return playHistory;
    }

    /**
     * Changes only existing rows for the book and user and never inserts, so the first row for a
     * pair must come from save. Returns false when no row matched or an exception was caught.
     */
    synchronized public static boolean updateProgress(String chapterId, long chapterIndex, String bookId, String userId, Long currentPosition) {
        boolean result = false;

        try {
            SQLiteDatabase db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("chapterId", chapterId);
            values.put("chapterIndex", chapterIndex);
            values.put("updateTime", TimeUtils.currentTimeSeconds());
            values.put("currentPosition", currentPosition);
            int effectedCount = db.update("DBPlayHistory", values, "bookId=? AND userId=? ", new String[]{bookId, userId});
            result = effectedCount > 0;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Chapters stored for this book and user after the one last played.
     */
    @Override
    public int getUpdateCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
            // Counts chapters of this book and user whose chapterIndex is above the stored one; a
            // null chapterIndex counts from 0. Example: a stored index of 5 with chapters 1 to 8
            // present gives 3 (chapters 6, 7 and 8).
            cursor = db.rawQuery("select count(*) from DBAudioChapter where bookId=? AND userId=? AND chapterIndex>?",
                    new String[]{getBookId(), getUserId(), String.valueOf(getChapterIndex() == null ? 0 : getChapterIndex())});
            // count(*) always yields one row. The 0 fallback covers a cursor that cannot move to
            // it, and the catch below returns 0 on any exception.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
