/*
 * Data access for the DBGuardain table, whose rows pair a userId and a bookId with update, read
 * and sync-status values. Single rows go through creator and rowMapper as Guardian objects for
 * insert and lookup by book and user. getReadingList instead joins DBGuardain with book and
 * ReadLog and passes the cursor to parseRows, which builds ShelfItem objects by column position.
 * The other methods delete rows or update read times, each scoped by userId.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.ShelfEntry;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import app.data.mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class Guardian implements ShelfEntry {
    /**
     * Wraps a creator that builds Guardian values through create; toValues turns a Guardian into
     * columns for insert, and toMapper turns a row back into one.
     */
    public static final ShelfEntry.ShelfEntryFactory<Guardian> creator = new ShelfEntry.ShelfEntryFactory<>(new ShelfEntry.ShelfEntryCreator<Guardian>() {
        @Override
        public Guardian create(long userId, @NonNull String bookId, long categoryId, @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus) {
            return Guardian.create(userId, bookId, categoryId, updateTime, lastReadTime, syncStatus);
        }
    });
    public static final CursorMapper<Guardian> rowMapper;

    public static void deleteByUserId(String userId) {
        // Removes every row of the user, whatever the book.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("DBGuardain", "userId=?",  new String[]{userId});
    }

    public static Guardian create(long userId, @NonNull String bookId, long categoryId, @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus) {
        return new Guardian2(userId, bookId, categoryId, updateTime, lastReadTime, syncStatus);
    }

    public static void deleteByBookAndUser(String bookId, String userId) {
        // Unlike the bookShelf delete, rows held under userId 0 are not touched.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("DBGuardain", "bookId=? AND userId=?", new String[]{bookId, userId});
    }

    public static void insert(Guardian guardian) {
        // 5 is SQLiteDatabase.CONFLICT_REPLACE
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().insertWithOnConflict("DBGuardain", null, creator.toValues(guardian).asContentValues(), 5);
    }

    // Reads rows in the column order of the shelf query in getReadingList.
    public static List<ShelfItem> parseRows(Cursor cursor) {
        // Leaves the cursor open for the caller to close; a cursor with no rows gives an empty
        // list.
        List<ShelfItem> list = new ArrayList();

        while(cursor.moveToNext()) {
            // bookId is matched by the WHERE join DBGuardain.bookId=book.bookId, which never holds
            // for NULL, so it is read without a null check.
            String bookId = cursor.getString(0);
            String name = cursor.isNull(1) ? null : cursor.getString(1);
            String author = cursor.isNull(2) ? null : cursor.getString(2);
            String coverUrl = cursor.isNull(3) ? null : cursor.getString(3);
            String description = cursor.isNull(4) ? null : cursor.getString(4);
            String publisher = cursor.isNull(5) ? null : cursor.getString(5);
            String fileFormat = cursor.isNull(6) ? null : cursor.getString(6);
            long isReward = cursor.isNull(7) ? 0L : cursor.getLong(7);
            // The null fallback is 1 for isFinished, status and syncStatus, and 0 or null for the
            // other columns.
            long isFinished = cursor.isNull(8) ? 1L : cursor.getLong(8);
            long isLimitFree = cursor.isNull(9) ? 0L : cursor.getLong(9);
            long limitFreeStartTime = cursor.isNull(10) ? 0L : cursor.getLong(10);
            long limitFreeEndTime = cursor.isNull(11) ? 0L : cursor.getLong(11);
            long maxFreeChapter = cursor.isNull(12) ? 0L : cursor.getLong(12);
            long totalChapters = cursor.isNull(13) ? 0L : cursor.getLong(13);
            long status = cursor.isNull(14) ? 1L : cursor.getLong(14);
            long updateDate = cursor.isNull(15) ? 0L : cursor.getLong(15);
            long updateTime = cursor.isNull(16) ? 0L : cursor.getLong(16);
            // Position 17 is ReadLog.lastReadTime from the LEFT JOIN, so a book with no ReadLog
            // row gets 0 here even when DBGuardain holds a read time.
            long lastReadTime = cursor.isNull(17) ? 0L : cursor.getLong(17);
            long syncStatus = cursor.isNull(18) ? 1L : cursor.getLong(18);
            String lastChapterTitle = cursor.isNull(19) ? null : cursor.getString(19);
            String bookProgress = cursor.isNull(20) ? null : cursor.getString(20);
            String lastReadTitle = cursor.isNull(21) ? null : cursor.getString(21);
            String type = cursor.isNull(22) ? null : cursor.getString(22);
            long lastChapterUpdateTime = cursor.isNull(23) ? 0L : cursor.getLong(23);
            // Position 24, ReadLog.modifyTime, is stored as readLogLastChapterUpdateTime and is 0
            // when there is no ReadLog row.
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
            bookEntity.setLastChapterUpdateTime(lastChapterUpdateTime);
            bookEntity.setReadLogLastChapterUpdateTime(modifyTime);
            list.add(bookEntity);
        }

        return list;
    }

    /**
     * Returns every row matching both ids as Guardian objects, or an empty list.
     */
    public static synchronized List<Guardian> getByBookAndUser(String bookId, String userId) {
        List<Guardian> list = new ArrayList();
        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase().rawQuery("SELECT *\nFROM DBGuardain\nWHERE DBGuardain.bookId = ? AND DBGuardain.userId = ?", new String[]{bookId, userId});

        while(cursor.moveToNext()) {
            Guardian guardian = rowMapper.map(cursor);
            list.add(guardian);
        }

        cursor.close();
        return list;
    }

    /**
     * Lists only rows with syncStatus 1 or 2, newest DBGuardain.lastReadTime first; a row whose
     * bookId has no book entry is dropped by the inner join.
     */
    public static synchronized List<ShelfItem> getReadingList(String userId) {
        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase().rawQuery("SELECT book.bookId,book.name,book.author,book.coverUrl,book.description,book.publisher,book.fileFormat,book.isReward,book.isFinished,book.isLimitFree,book.limitFreeStartTime,book.limitFreeEndTime,book.maxFreeChapter,book.totalChapters,book.status,book.updateDate,DBGuardain.updateTime,ReadLog.lastReadTime,DBGuardain.syncStatus,book.lastChapterTitle,ReadLog.bookProgress,ReadLog.lastReadTitle,book.type,book.lastChapterUpdateTime,ReadLog.modifyTime\nFROM DBGuardain,book\nLEFT JOIN ReadLog\nON DBGuardain.bookId=ReadLog.bookId AND DBGuardain.userId=ReadLog.userId\nWHERE DBGuardain.bookId=book.bookId AND DBGuardain.userId = ? AND (DBGuardain.syncStatus = 1 OR DBGuardain.syncStatus = 2)\nORDER BY DBGuardain.lastReadTime DESC", new String[]{userId});
        List<ShelfItem> list = parseRows(cursor);
        cursor.close();
        return list;
    }

    public static void updateReadTime(String bookId, long readTime, String userId) {
        // Both times take readTime, bound as arguments; a missing row is not created, so the
        // update then changes nothing.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().execSQL("UPDATE DBGuardain SET updateTime=?, lastReadTime=? WHERE userId=? AND bookId=?", new Object[]{readTime, readTime, userId, bookId});
    }

    static {
        // Static initialisation runs in textual order, so this block must stay after the creator
        // field, or toMapper would be called on null.
        rowMapper = creator.toMapper();
    }
}
