/*
 * Data access for the ReadLog table, which holds per-book progress fields and times for each user.
 * Single rows move through creator and rowMapper as ReadLog objects for insert and lookup.
 * getRecentReads joins ReadLog with book and passes the cursor to parseRows, which builds
 * ShelfItem objects by column position. The delete and the modifyTime update are scoped by both
 * book and user.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.BookProgress;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import app.data.mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class ReadLog implements BookProgress {
    /**
     * Builds ReadLog values through create; toValues supplies the column values for insert, and
     * cursorMapper supplies rowMapper in the static block at the end.
     */
    public static final BookProgress.BookProgressTable<ReadLog> creator = new BookProgress.BookProgressTable<>(new BookProgress.BookProgressFactory<ReadLog>() {
        @Override
        public ReadLog create(@NonNull String bookId, @Nullable Long userId, @Nullable Long chapterIndex, @Nullable Long pageNum, @Nullable Long pageCount, @Nullable Long progress, @Nullable String progressStr, @Nullable Long modifyTime, @Nullable String fileCharset, @Nullable Long lastReadTime, @Nullable String bookProgress, @Nullable String lastReadTitle) {
            return ReadLog.create(bookId, userId, chapterIndex, pageNum, pageCount, progress, progressStr, modifyTime, fileCharset, lastReadTime, bookProgress, lastReadTitle);
        }
    });
    public static final CursorMapper<ReadLog> rowMapper;

    public static ReadLog create(@NonNull String bookId, @Nullable Long userId, @Nullable Long chapterIndex, @Nullable Long pageNum, @Nullable Long pageCount, @Nullable Long progress, @Nullable String progressStr, @Nullable Long modifyTime, @Nullable String fileCharset, @Nullable Long lastReadTime, @Nullable String bookProgress, @Nullable String lastReadTitle) {
        return new ReadLog2(bookId, userId, chapterIndex, pageNum, pageCount, progress, progressStr, modifyTime, fileCharset, lastReadTime, bookProgress, lastReadTitle);
    }

    public static void deleteByBook(String bookId, String userId) {
        // Matches both bookId and userId, so other users' logs for the same book remain.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().execSQL("delete from ReadLog where ReadLog.bookId = ? AND ReadLog.userId= ?", new Object[]{bookId, userId});
    }

    /**
     * Returns the row id from insertWithOnConflict, or -1 if the insert failed; a row that breaks
     * a unique constraint is replaced.
     */
    public static long insert(ReadLog readLog) {
        // 5 is SQLiteDatabase.CONFLICT_REPLACE
        return SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().insertWithOnConflict("ReadLog", null, creator.toValues(readLog).asContentValues(), 5);
    }

    // Reads rows in the column order of the query in getRecentReads.
    public static List<ShelfItem> parseRows(Cursor cursor) {
        // Leaves the cursor open for the caller to close; a cursor with no rows gives an empty
        // list.
        List<ShelfItem> list = new ArrayList();

        while(cursor.moveToNext()) {
            // bookId is matched by the WHERE join ReadLog.bookId=book.bookId, which never holds
            // for NULL, so it needs no null check.
            String bookId = cursor.getString(0);
            String name = cursor.isNull(1) ? null : cursor.getString(1);
            String author = cursor.isNull(2) ? null : cursor.getString(2);
            String coverUrl = cursor.isNull(3) ? null : cursor.getString(3);
            String description = cursor.isNull(4) ? null : cursor.getString(4);
            String publisher = cursor.isNull(5) ? null : cursor.getString(5);
            String fileFormat = cursor.isNull(6) ? null : cursor.getString(6);
            long isReward = cursor.isNull(7) ? 0L : cursor.getLong(7);
            long isFinished = cursor.isNull(8) ? 1L : cursor.getLong(8);
            long isLimitFree = cursor.isNull(9) ? 0L : cursor.getLong(9);
            long limitFreeStartTime = cursor.isNull(10) ? 0L : cursor.getLong(10);
            long limitFreeEndTime = cursor.isNull(11) ? 0L : cursor.getLong(11);
            long maxFreeChapter = cursor.isNull(12) ? 0L : cursor.getLong(12);
            long totalChapters = cursor.isNull(13) ? 0L : cursor.getLong(13);
            long status = cursor.isNull(14) ? 1L : cursor.getLong(14);
            long updateDate = cursor.isNull(15) ? 0L : cursor.getLong(15);
            // In getRecentReads, positions 16 and 17 are both ReadLog.lastReadTime, so updateTime
            // and lastReadTime come out equal.
            long updateTime = cursor.isNull(16) ? 0L : cursor.getLong(16);
            long lastReadTime = cursor.isNull(17) ? 0L : cursor.getLong(17);
            // getRecentReads selects a literal NULL at position 18, so every row it returns gets
            // the fallback syncStatus 1.
            long syncStatus = cursor.isNull(18) ? 1L : cursor.getLong(18);
            String lastChapterTitle = cursor.isNull(19) ? null : cursor.getString(19);
            String bookProgress = cursor.isNull(20) ? null : cursor.getString(20);
            String lastReadTitle = cursor.isNull(21) ? null : cursor.getString(21);
            String type = cursor.isNull(22) ? null : cursor.getString(22);
            // In getRecentReads, position 23 is book.isShowAd and position 24 is
            // book.lastChapterUpdateTime; they are stored as readCount and, through modifyTime, as
            // lastChapterUpdateTime.
            long readCount = cursor.isNull(23) ? 0L : cursor.getLong(23);
            long modifyTime = cursor.isNull(24) ? 0L : cursor.getLong(24);
            ShelfItem bookEntity = new ShelfItem();
            bookEntity.setBookId(bookId);
            bookEntity.setAuthor(author);
            bookEntity.setCoverUrl(coverUrl);
            bookEntity.setDescription(description);
            bookEntity.setFileFormat(fileFormat);
            bookEntity.setIsFinished(isFinished);
            bookEntity.setIsLimitFree(isLimitFree);
            bookEntity.setIsReward(isReward);
            bookEntity.setLimitFreeEndTime(limitFreeEndTime);
            bookEntity.setLimitFreeStartTime(limitFreeStartTime);
            bookEntity.setMaxFreeChapter(maxFreeChapter);
            bookEntity.setPublisher(publisher);
            bookEntity.setStatus(status);
            bookEntity.setName(name);
            bookEntity.setTotalChapters(totalChapters);
            bookEntity.setUpdateDate(updateDate);
            bookEntity.setUpdateTime(updateTime);
            bookEntity.setLastReadTime(lastReadTime);
            bookEntity.setSyncStatus(syncStatus);
            bookEntity.setLastChapterTitle(lastChapterTitle);
            bookEntity.setBookProgress(bookProgress);
            bookEntity.setLastReadTitle(lastReadTitle);
            bookEntity.setType(type);
            bookEntity.setReadCount(readCount);
            bookEntity.setLastChapterUpdateTime(modifyTime);
            list.add(bookEntity);
        }

        return list;
    }

    public static synchronized List<ReadLog> getByBook(String bookId, String userId) {
        List<ReadLog> list = new ArrayList();
        // TextUtils.isEmpty is true for null as well as for an empty string, so either returns an
        // empty list without touching the database.
        if (!TextUtils.isEmpty(bookId)) {
            Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase().rawQuery("SELECT *\nFROM ReadLog\nWHERE ReadLog.bookId = ?", new String[]{bookId});

            while(cursor.moveToNext()) {
                ReadLog readLog = rowMapper.map(cursor);
                list.add(readLog);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * The query has no userId condition, so logs of all users compete for the 50 slots ordered by
     * ReadLog.lastReadTime; logs whose bookId has no book row are dropped by the join.
     */
    public static synchronized List<ShelfItem> getRecentReads() {
        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase().rawQuery("SELECT book.bookId,book.name,book.author,book.coverUrl,book.description,book.publisher,book.fileFormat,book.isReward,book.isFinished,book.isLimitFree,book.limitFreeStartTime,book.limitFreeEndTime,book.maxFreeChapter,book.totalChapters,book.status,book.updateDate,ReadLog.lastReadTime,ReadLog.lastReadTime,NULL,book.lastChapterTitle,ReadLog.bookProgress,ReadLog.lastReadTitle,book.type,book.isShowAd,book.lastChapterUpdateTime,ReadLog.modifyTime\nFROM ReadLog,book\nWHERE ReadLog.bookId=book.bookId\nORDER BY ReadLog.lastReadTime DESC\nLIMIT 50", null);
        List<ShelfItem> list = parseRows(cursor);
        cursor.close();
        return list;
    }

    public static void updateModifyTime(String bookId, String userId, long modifyTime) {
        // Changes only the row matching both bookId and userId; no row is created when none
        // matches.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().execSQL("UPDATE ReadLog SET modifyTime=? WHERE bookId =? AND userId=?", new Object[]{modifyTime, bookId, userId});
    }

    static {
        // Static blocks run in textual order, so this one must stay after the creator field it
        // reads.
        rowMapper = creator.cursorMapper();
    }
}
