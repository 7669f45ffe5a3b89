/*
 * Keeps per-user download records in the download table and reads them back as DownloadTask
 * objects or as per-book summaries for the downloaded list. A record is identified by _key
 * together with userId. Insert adds a row, update rewrites every column of the matching row,
 * delete removes it, and the count queries test whether a row exists or has state 2. Every method
 * does its database work under the DownloadDb class lock, so these calls run one at a time.
 * Nothing here catches exceptions, so database errors reach the caller.
 */
package com.dorrezo.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.download.DownloadTask;
import com.dorrezo.reader.ui.audio.DownloadedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static helpers and no fields; the class is abstract, so it is never instantiated itself.
 */
public abstract class DownloadDb {

    /**
     * Returns true when a row was removed. A null task returns false without touching the
     * database. ownerId is passed as its decimal text for the userId match.
     */
    public static boolean deleteDownload(DownloadTask task) {
        if (task == null) return false;
        synchronized (DownloadDb.class) {
            SQLiteDatabase writableDatabase = SearchDatabaseHelper.getInstance(App.getInstance()
                    .getApplicationContext()).getWritableDatabase();
            // Matches on _key and userId, so only this owner's row is removed.
            int delete = writableDatabase.delete("download", "_key=? AND userId=?",
                    new String[]{task.key, String.valueOf(task.ownerId)});

            return (delete > 0);
        }
    }


    /**
     * Tests whether a record exists for the task's key and owner, whatever its state.
     * isDownloadFinished also requires state 2.
     */
    public static boolean isDownloaded(DownloadTask task) {
        if (task == null) return false;
        synchronized (DownloadDb.class) {

            Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                    .getReadableDatabase()
                    .rawQuery("select count(_key) from download where _key=? AND userId=?",
                            new String[]{task.key, String.valueOf(task.ownerId)});
            int count = 0;
            // count(_key) without GROUP BY yields exactly one row, so count stays 0 only when no
            // record matched or the cursor is null or empty.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                cursor.close();
            }
            return count != 0;
        }
    }

    /**
     * Columns are not named after the fields: ownerTag (the book id) to
     * bookId, bookTitle to audioTime, summary to name, extra to source, extraInfo to extras, taskId to
     * downloadId, createdAt to createTime, updatedAt to finishTime, totalBytes to contentLength,
     * downloadedBytes to finishedLength, and status to state. queryDownloads and updateDownload
     * use the same mapping, so keep all three in step.
     */
    public static boolean insertDownload(DownloadTask task) {
        if (task == null) return false;
        synchronized (DownloadDb.class) {
            SQLiteDatabase writableDatabase = SearchDatabaseHelper.getInstance(App.getInstance()
                    .getApplicationContext()).getWritableDatabase();
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_key", task.key);
            contentValues.put("url", task.url);
            contentValues.put("userId", task.ownerId);
            contentValues.put("bookId", task.ownerTag);
            contentValues.put("audioTime", task.bookTitle);
            contentValues.put("name", task.summary);
            contentValues.put("path", task.filePath);
            contentValues.put("source", task.extra);
            contentValues.put("extras", task.extraInfo);
            contentValues.put("downloadId", task.taskId);
            contentValues.put("createTime", task.createdAt);
            contentValues.put("finishTime", task.updatedAt);
            contentValues.put("contentLength", task.totalBytes);
            contentValues.put("finishedLength", task.downloadedBytes);
            contentValues.put("state", task.status);
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is what the
            // result below tests.
            long id = writableDatabase.insert("download", null, contentValues);

            return id != -1;
        }
    }

    /**
     * Counts rows with the given key and owner whose state is 2, the same state value the
     * downloaded-book summaries filter on. Either id being empty returns false.
     */
    public static boolean isDownloadFinished(String key, String ownerId) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(ownerId)) return false;
        synchronized (DownloadDb.class) {

            Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                    .getReadableDatabase()
                    .rawQuery("select count(_key) from download where _key=? AND userId=? AND state =?",
                            new String[]{key, ownerId, String.valueOf(2)});
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                cursor.close();
            }
            return count != 0;
        }
    }

    /**
     * A null bookId selects all of the owner's downloads.
     */
    public static List<DownloadTask> getDownloads(String ownerId) {

        return queryDownloads(ownerId, null);
    }

    /**
     * Reads the owner's downloads in descending createTime order, narrowed to one book when bookId
     * is non-empty. Each row is mapped back into a DownloadTask through the renamed columns, so
     * the lookups below must mirror the names used by insertDownload.
     */
    public static List<DownloadTask> queryDownloads(String ownerId, String bookId) {
        synchronized (DownloadDb.class) {
            List<DownloadTask> tasks = new ArrayList();
            SQLiteDatabase readableDatabase = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
            String sql = "select * from download where userId=? order by createTime desc";
            String[] selectionArgs = new String[]{ownerId};
            if (!TextUtils.isEmpty(bookId)) {
                sql = "select * from download where bookId=? AND userId=? order by createTime desc";
                selectionArgs = new String[]{bookId, ownerId};
            }
            Cursor cursor = readableDatabase.rawQuery(sql, selectionArgs);
            if (cursor == null) {
                return tasks;
            }
            // Each renamed column is resolved once before the loop; for example, bookTitle is read
            // from audioTime and status from state.
            int keyCol = cursor.getColumnIndex("_key");
            int urlCol = cursor.getColumnIndex("url");
            int userIdCol = cursor.getColumnIndex("userId");
            int ownerTagCol = cursor.getColumnIndex("bookId");
            int bookTitleCol = cursor.getColumnIndex("audioTime");
            int summaryCol = cursor.getColumnIndex("name");
            int filePathCol = cursor.getColumnIndex("path");
            int sourceCol = cursor.getColumnIndex("source");
            int extraInfoCol = cursor.getColumnIndex("extras");
            int taskIdCol = cursor.getColumnIndex("downloadId");
            int createdAtCol = cursor.getColumnIndex("createTime");
            int updatedAtCol = cursor.getColumnIndex("finishTime");
            int totalBytesCol = cursor.getColumnIndex("contentLength");
            int downloadedBytesCol = cursor.getColumnIndex("finishedLength");
            int statusCol = cursor.getColumnIndex("state");
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.key = cursor.getString(keyCol);
                task.url = cursor.getString(urlCol);
                // userId is read back as a long to refill ownerId, the field insert and update
                // write into that column.
                task.ownerId = cursor.getLong(userIdCol);
                task.ownerTag = cursor.getString(ownerTagCol);
                task.bookTitle = cursor.getString(bookTitleCol);
                task.summary = cursor.getString(summaryCol);
                task.filePath = cursor.getString(filePathCol);
                task.extra = cursor.getString(sourceCol);
                task.extraInfo = cursor.getString(extraInfoCol);
                task.taskId = cursor.getLong(taskIdCol);
                task.createdAt = cursor.getLong(createdAtCol);
                task.updatedAt = cursor.getLong(updatedAtCol);
                task.totalBytes = cursor.getLong(totalBytesCol);
                task.downloadedBytes = cursor.getLong(downloadedBytesCol);
                task.status = cursor.getInt(statusCol);
                tasks.add(task);
            }
            cursor.close();
            return tasks;
        }
    }

    /**
     * Summarises finished downloads (state 2) per book for one owner. Each result row carries the
     * book's id, name, author and cover from the book table, the number of finished records for
     * that book, and the sum of their contentLength. Books come out in descending bookId order.
     */
    public static List<DownloadedFragment.BookItem> getDownloadedBooks(String ownerId) {
        synchronized (DownloadDb.class) {
            List<DownloadedFragment.BookItem> items = new ArrayList<>();
            SQLiteDatabase readableDatabase = SearchDatabaseHelper.getInstance(App.getInstance()
                    .getApplicationContext()).getReadableDatabase();
            // LEFT JOIN keeps downloads whose book has no row in the book table. For those, name,
            // author and cover come back null, and so does the id, because bookId is selected from
            // book.
            final String sql = "SELECT book.bookId,count(_key) AS downloadedCount, book.name,book.author,book.coverUrl,SUM(contentLength) AS downloadedLength FROM download LEFT JOIN book ON book.bookId = download.bookId WHERE download.userId=? AND download.state=?  GROUP BY download.bookId ORDER BY download.bookId desc";
            Cursor cursor = readableDatabase.rawQuery(sql,
                    new String[]{ownerId, String.valueOf(2)});
            if (cursor == null) {
                return items;
            }
            int bookIdCol = cursor.getColumnIndex("bookId");
            int nameCol = cursor.getColumnIndex("name");
            int authorCol = cursor.getColumnIndex("author");
            int coverCol = cursor.getColumnIndex("coverUrl");
            int downloadedCountCol = cursor.getColumnIndex("downloadedCount");
            int downloadedLengthCol = cursor.getColumnIndex("downloadedLength");
            while (cursor.moveToNext()) {
                DownloadedFragment.BookItem item = new DownloadedFragment.BookItem();
                item.bookId = cursor.getString(bookIdCol);
                item.title = cursor.getString(nameCol);
                item.author = cursor.getString(authorCol);
                item.coverUrl = cursor.getString(coverCol);
                // The count is read as text, so chapterCount holds a string such as "3".
                item.chapterCount = cursor.getString(downloadedCountCol);
                // filePath receives the summed byte length as text, not a path: two 2621440-byte
                // files give "5242880".
                item.filePath = cursor.getString(downloadedLengthCol);
                items.add(item);
            }
            cursor.close();
            return items;
        }
    }

    /**
     * Same summary as getDownloadedBooks, but for one book. Filtering on book.bookId in WHERE
     * drops rows with no book match, so a book missing from the book table yields an empty list.
     * Grouping by bookId leaves at most one item.
     */
    public static List<DownloadedFragment.BookItem> getDownloadedBook(String ownerId, String bookId) {
        synchronized (DownloadDb.class) {
            List<DownloadedFragment.BookItem> items = new ArrayList<>();
            SQLiteDatabase readableDatabase = SearchDatabaseHelper.getInstance(App.getInstance()
                    .getApplicationContext()).getReadableDatabase();
            // _key and path are not aggregated, so under GROUP BY SQLite takes them from one of
            // the book's rows.
            final String sql = "SELECT download._key,download.path,book.bookId,count(_key) AS downloadedCount, book.name,book.author,book.coverUrl,SUM(contentLength) AS downloadedLength FROM download LEFT JOIN book ON book.bookId = download.bookId WHERE download.userId=? AND download.state=? AND book.bookId=?  GROUP BY download.bookId ORDER BY download.bookId desc";
            Cursor cursor = readableDatabase.rawQuery(sql,
                    new String[]{ownerId, String.valueOf(2), bookId});
            if (cursor == null) {
                return items;
            }
            int keyCol = cursor.getColumnIndex("_key");
            int filePathCol = cursor.getColumnIndex("path");
            int bookIdCol = cursor.getColumnIndex("bookId");
            int nameCol = cursor.getColumnIndex("name");
            int authorCol = cursor.getColumnIndex("author");
            int coverCol = cursor.getColumnIndex("coverUrl");
            int downloadedCountCol = cursor.getColumnIndex("downloadedCount");
            int downloadedLengthCol = cursor.getColumnIndex("downloadedLength");
            while (cursor.moveToNext()) {
                DownloadedFragment.BookItem item = new DownloadedFragment.BookItem();
                final String filePath = cursor.getString(filePathCol);
                final String fileKey = cursor.getString(keyCol);
                item.bookId = cursor.getString(bookIdCol);
                item.title = cursor.getString(nameCol);
                item.author = cursor.getString(authorCol);
                item.coverUrl = cursor.getString(coverCol);
                item.chapterCount = cursor.getString(downloadedCountCol);
                item.filePath = cursor.getString(downloadedLengthCol);
                items.add(item);
            }
            cursor.close();
            return items;
        }
    }

    /**
     * Rewrites every mapped column of the record matching the task's key and owner, including _key
     * and userId with their same values. Returns false when no row matched, so the record must
     * have been inserted first.
     */
    public static boolean updateDownload(DownloadTask task) {
        if (task == null) return false;
        synchronized (DownloadDb.class) {
            SQLiteDatabase writableDatabase = SearchDatabaseHelper.getInstance(App.getInstance()
                    .getApplicationContext()).getWritableDatabase();
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_key", task.key);
            contentValues.put("userId", task.ownerId);
            contentValues.put("bookId", task.ownerTag);
            contentValues.put("audioTime", task.bookTitle);
            contentValues.put("url", task.url);
            contentValues.put("name", task.summary);
            contentValues.put("path", task.filePath);
            contentValues.put("source", task.extra);
            contentValues.put("extras", task.extraInfo);
            contentValues.put("downloadId", task.taskId);
            contentValues.put("createTime", task.createdAt);
            contentValues.put("finishTime", task.updatedAt);
            contentValues.put("contentLength", task.totalBytes);
            contentValues.put("finishedLength", task.downloadedBytes);
            contentValues.put("state", task.status);

            int affectedRows = writableDatabase.update("download", contentValues, "_key=? AND userId=?",
                    new String[]{task.key, String.valueOf(task.ownerId)});

            return (affectedRows > 0);
        }
    }
}
