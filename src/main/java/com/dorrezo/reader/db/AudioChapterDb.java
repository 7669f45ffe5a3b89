/*
 * Stores per-user audiobook chapter rows in the DBAudioChapter table and reads them back.
 * saveChapters replaces a book's rows for the current session user with a fresh list built from
 * server chapter responses and already-downloaded files. The mark and update methods later change
 * a row's buyStatus, filePath or downloadUrl in place, matching on bookId, chapterId and userId.
 * Every method except the inserts in saveChapters holds the AudioChapterDb class monitor, so that
 * work runs one call at a time. Exceptions inside the database work are caught and turned into
 * false, 0, or an empty or partial list.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.audio.utils.AudioIdUtils;
import com.dorrezo.reader.audio.model.MusicProvider;
import com.dorrezo.reader.db.entity.RouterHelper;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.TimeUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Query results are AudioChapterRow objects returned under this type.
 */
public abstract class AudioChapterDb implements RouterHelper {

    /**
     * Returns true only when at least one row was deleted. An empty id returns false without
     * touching the database, and a thrown exception also gives false.
     */
    public static boolean deleteChapters(String bookId, String userId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) return false;
        // Takes the same class lock as the queries and mark methods, so a delete cannot interleave
        // with them.
        synchronized (AudioChapterDb.class) {
            int delete = 0;
            try {
                SQLiteDatabase writable = SearchDatabaseHelper.getInstance(App.getInstance()
                        .getApplicationContext()).getWritableDatabase();
                delete = writable.delete("DBAudioChapter", "bookId=? AND userId=? ", new String[]{bookId, userId});
            } catch (Exception e) {
                // a failed delete counts as nothing deleted
            }
            return (delete > 0);
        }
    }

    /**
     * Rebuilds a book's chapter rows by deleting the current session user's old rows and then
     * inserting one row per response. downloadedFileMap is keyed by the media id built from the
     * chapter and book ids, so a chapter found there gets its local file path. Returns false only
     * for an empty list; once inserting starts it returns true, whether or not the transaction
     * commits.
     */
    public static boolean saveChapters(Book book, String speaker, List<ChapterResponse> chapters, HashMap<String, DownloadTask> downloadedFileMap) {
        int total = chapters.size();
        // An empty list returns before anything is deleted, so the existing chapters stay.
        if (total == 0) return false;

        String userId = UserSessionUtils.getUserId();
        // This delete commits on its own before the transaction below begins, so the rows it
        // removes are not restored if the inserts roll back.
        deleteChapters(book.getBookId(), userId);

        SQLiteDatabase writable = null;
        try {
            writable = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
            // All inserts share one transaction. endTransaction in the finally block keeps them
            // only if setTransactionSuccessful was reached; otherwise none are kept.
            writable.beginTransaction();

            // Both branches below assign it for every chapter, so no value carries over from the
            // previous chapter.
            int buyStatus;
            boolean isLimitFree = NumberUtils.toFlag(book.getIsLimitFree()) == 1;
            long timeStart = book.getLimitFreeStartTime();
            long timeEnd = book.getLimitFreeEndTime();
            // Read once, so every chapter in this call is judged against the same instant.
            long now = TimeUtils.currentTimeSeconds();
            for (ChapterResponse chapter : chapters) {
                ContentValues values = new ContentValues();
                values.put("chapterIndex", chapter.getIndex());
                values.put("chapterId", chapter.getChapterId());
                values.put("bookId", book.getBookId());
                values.put("userId", userId);
                // Lookups in downloadedFileMap use this combined id, not the raw chapter id.
                String musicId = AudioIdUtils.buildMediaId(chapter.getChapterId(), book.getBookId());
                // A downloaded chapter starts as status 1 with its stored path. Otherwise it
                // starts as 0 and no filePath is written.
                if (downloadedFileMap.containsKey(musicId)) {
                    buyStatus = 1;
                    values.put("filePath", downloadedFileMap.get(musicId).filePath);
                } else {
                    // This put is replaced by the final buyStatus written further down.
                    values.put("buyStatus", 0);
                    buyStatus = 0;
                }
                int price = NumberUtils.parseIntOrZero(chapter.getPrice());
                // A parsed price of zero or below gives status 2, overriding the downloaded status
                // 1.
                if (price <= 0) {
                    buyStatus = 2;
                }
                // chapters are free while the book's limited free period runs
                if (isLimitFree && now < timeEnd && now > timeStart) {
                    // Both bounds are exclusive: with start 100 and end 200, now 150 gives status
                    // 2, while now 100 or 200 keeps the earlier status.
                    buyStatus = 2;
                }
                values.put("buyStatus", buyStatus);
                values.put("fileSize", chapter.getFileSize());
                // The response duration is multiplied by 1000 before storing, so a duration of
                // "90" is saved as 90000.
                values.put("duration", NumberUtils.parseIntOrZero(chapter.getDuration())
                        * 1000);
                values.put("price", chapter.getPrice());
                values.put("speaker", speaker);
                values.put("updateTime", TimeUtils.currentTimeSeconds());
                values.put("title", chapter.getTitle());
                writable.insert("DBAudioChapter", null, values);
            }
            // Reached only if no insert threw. SQLiteDatabase.insert reports a failed row as -1
            // rather than throwing, and that does not stop the loop.
            writable.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (writable != null) {
                writable.endTransaction();
            }
        }
        return true;
    }


    /**
     * Returns all of the user's chapters for a book in ascending chapterIndex order. Gives an
     * empty list when none are stored or the query fails.
     */
    public static synchronized List<AudioChapterDb> getChapters(String bookId, String userId) {
        return queryChapters(bookId, null, null, userId);
    }

    /**
     * Passes chapterId as the filter with index null, so the result holds the user's rows for this
     * book whose chapterId matches.
     */
    public static synchronized List<AudioChapterDb> getChapterByIndex(String bookId, String chapterId, String userId) {
        return queryChapters(bookId, chapterId, null, userId);
    }


    /**
     * Builds one of three queries: by user and book only, narrowed by chapterId when it is
     * non-empty, or else by chapterIndex when index is non-empty. chapterId wins if both are
     * given. Exceptions are swallowed and the rows read so far are returned; the finally block
     * closes the cursor in every case.
     */
    private static List<AudioChapterDb> queryChapters(String bookId, String chapterId, String index, String userId) {
        // The public callers already hold this lock through static synchronized. Java monitors are
        // reentrant, so taking it again here does not block.
        synchronized (AudioChapterDb.class) {
            List<AudioChapterDb> chapters = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase readableDatabase = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase();
                String table = "DBAudioChapter";
                // User and book ids are bound as arguments; only the constant table name is joined
                // into the SQL text.
                String sql = "select * from " + table + " where userId=? AND bookId=?  order by chapterIndex asc";
                String[] selectArgs = new String[]{userId, bookId};
                if (!TextUtils.isEmpty(chapterId)) {
                    sql = "select * from " + table + " where userId=? AND bookId=? AND chapterId=?  order by chapterIndex asc";
                    selectArgs = new String[]{userId, bookId, chapterId};
                } else if (!TextUtils.isEmpty(index)) {
                    sql = "select * from " + table + " where userId=? AND bookId=? AND chapterIndex=?  order by chapterIndex asc";
                    selectArgs = new String[]{userId, bookId, index};
                }
                cursor = readableDatabase.rawQuery(sql, selectArgs);
                if (cursor == null) {
                    return chapters;
                }
                // Column positions are looked up once by name, so the loop reads each row without
                // repeating the lookup and does not depend on the table's column order.
                int _IDCol = cursor.getColumnIndex("_id");
                int chapterIndexCol = cursor.getColumnIndex("chapterIndex");
                int chapterIdCol = cursor.getColumnIndex("chapterId");
                int bookIdCol = cursor.getColumnIndex("bookId");
                int userIdCol = cursor.getColumnIndex("userId");
                int buyStatusCol = cursor.getColumnIndex("buyStatus");
                int fileSizeCol = cursor.getColumnIndex("fileSize");
                int durationCol = cursor.getColumnIndex("duration");
                int downloadUrlCol = cursor.getColumnIndex("downloadUrl");
                int filePathCol = cursor.getColumnIndex("filePath");
                int priceCol = cursor.getColumnIndex("price");
                int speakerCol = cursor.getColumnIndex("speaker");
                int updateTimeCol = cursor.getColumnIndex("updateTime");
                int titleCol = cursor.getColumnIndex("title");
                while (cursor.moveToNext()) {
                    // Arguments follow the AudioChapterRow constructor order; keep this list
                    // aligned with the column lookups above.
                    chapters.add(new AudioChapterRow(
                            cursor.getLong(_IDCol),
                            cursor.getLong(chapterIndexCol),
                            cursor.getString(chapterIdCol),
                            cursor.getString(bookIdCol),
                            cursor.getString(userIdCol),
                            cursor.getLong(buyStatusCol),
                            cursor.getLong(fileSizeCol),
                            cursor.getLong(durationCol),
                            cursor.getString(downloadUrlCol),
                            cursor.getString(filePathCol),
                            cursor.getString(priceCol),
                            cursor.getString(speakerCol),
                            cursor.getLong(updateTimeCol),
                            cursor.getString(titleCol)
                    ));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return chapters;
        }
    }

    /**
     * For each entry, sets buyStatus 1 and refreshes updateTime. The map value is matched against
     * chapterId and the key is written into chapterIndex. Returns the row count of the last update
     * run, not a total, and 0 for an empty map.
     */
    public static int markChaptersBought(String bookId, String userId, HashMap<String, String> chapters) {
        synchronized (AudioChapterDb.class) {
            int affectedRows = 0;
            SQLiteDatabase database = null;
            try {
                database = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getWritableDatabase();
                database.beginTransaction();
                Iterator<Map.Entry<String, String>> entries = chapters.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("buyStatus", 1);
                    contentValues.put("chapterIndex", entry.getKey());
                    contentValues.put("updateTime", TimeUtils.currentTimeSeconds());
                    affectedRows = database.update("DBAudioChapter", contentValues, "bookId=? AND chapterId=? AND userId=? ",
                            new String[]{bookId, entry.getValue(), userId});
                }
                // Skipped if any update throws; endTransaction then rolls back every update made
                // in this call.
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            return affectedRows;
        }
    }

    /**
     * 根据索引将章节标记为已购买
     *
     * @param index 以1开始
     */
    public static int markBoughtByIndex(String bookId, String userId, String... index) {
        // Each 1-based index becomes the 0-based position MusicProvider uses, and that entry's
        // media id is taken as the chapterId to update. Indexes with no metadata are skipped. As
        // in markChaptersBought, the count returned is that of the last update run.
        synchronized (AudioChapterDb.class) {
            int affectedRows = 0;
            SQLiteDatabase database = null;
            try {
                database = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getWritableDatabase();
                database.beginTransaction();
                for (String chapterIndex : index) {
                    // Index "3" reads position 2. A non-numeric index throws
                    // NumberFormatException, which ends the loop and rolls back every update in
                    // this call.
                    MediaMetadataCompat metadata = MusicProvider.getInstance().getMetadataAt(Integer.parseInt(chapterIndex) - 1, bookId);
                    if (null == metadata) {
                        continue;
                    }
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("buyStatus", 1);
                    // The index text is stored as given, so chapterIndex keeps the 1-based value.
                    contentValues.put("chapterIndex", chapterIndex);
                    contentValues.put("updateTime", TimeUtils.currentTimeSeconds());
                    affectedRows = database.update("DBAudioChapter", contentValues, "bookId=? AND chapterId=? AND userId=? ",
                            new String[]{bookId, metadata.getDescription().getMediaId(), userId});
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            return affectedRows;
        }
    }


    /**
     * isFile true writes file into filePath, and false writes it into downloadUrl; the other
     * column is left unchanged. Returns the number of matching rows, or 0 if the update throws.
     */
    public static synchronized int updateChapterSource(String bookId, String userId, String chapterId, String file, boolean isFile) {
        int affectedRows = 0;
        try {

            SQLiteDatabase writableDatabase = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                    .getWritableDatabase();

            final ContentValues contentValues = new ContentValues();
            if (isFile) {
                contentValues.put("filePath", file);
            } else {
                contentValues.put("downloadUrl", file);
            }
            contentValues.put("updateTime", TimeUtils.currentTimeSeconds());
            affectedRows = writableDatabase.update("DBAudioChapter", contentValues, "bookId=? AND chapterId=? AND userId=? ",
                    new String[]{bookId, chapterId, userId});
        } catch (Exception e) {
        }
        return affectedRows;
    }

}
