/*
 * Data access for the bookShelf table, whose rows pair a userId with a bookId plus update, read
 * and sync-status columns. Single rows move through factory and mapper as BookShelf2 values. The
 * list queries instead join bookShelf with book, LEFT JOIN ReadLog, and hand the cursor to
 * toBookList, which builds each ShelfItem by column position. The sync methods group shelf rows by
 * syncStatus 1, 2 or 3, and updateSyncStatus moves a row between those groups. Rows stored under
 * userId 0 can be moved to a given user with reassignUserId.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;

import app.data.mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class BookShelf2 implements com.dorrezo.reader.db.entity.ShelfItem {
    /**
     * Declared before mapper because mapper is built from it during static initialisation, which
     * follows textual order.
     */
    public static final ShelfItemFactory<BookShelf2> factory = new ShelfItemFactory<>(new ShelfItemCreator<BookShelf2>() {
        @Override public BookShelf2 create(long userId, @NonNull String bookId, long categoryId, @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus) {
            return BookShelf2.create(userId, bookId, categoryId, updateTime, lastReadTime, syncStatus);
        }
    });
    /**
     * Maps a full bookShelf row, as returned by SELECT *, to a BookShelf2; findByBookAndUser uses
     * it.
     */
    public static final CursorMapper<BookShelf2> mapper = factory.toMapper();

    public static BookShelf2 create(long userId, @NonNull String bookId, long categoryId, @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus) {
        return new BookShelfRecord(userId, bookId, categoryId, updateTime, lastReadTime, syncStatus);
    }

    public static void deleteByBookAndUser(String bookId, String userId){
        // Besides the given user's row, this also removes any row for the book still held under
        // userId 0.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("bookShelf","bookId=? AND "+"("+"userId=?"+" OR "+"userId=0"+")",new String[]{bookId,userId});
    }

    public static void insert(BookShelf2 bookShelf){
        // Conflict code 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that breaks a unique
        // constraint is replaced by this one instead of the insert failing.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().insertWithOnConflict("bookShelf",null,factory.toValues(bookShelf).asContentValues(),5);
    }

    /**
     * Reads every remaining row of c by position, so any query passed in must select 26 columns in
     * the order used by getShelfBooks. The cursor is left open for the caller to close, and a
     * cursor with no rows gives an empty list.
     */
    public static List<ShelfItem> toBookList(Cursor  c){
        List<ShelfItem>   bookList  =   new ArrayList<ShelfItem>();
        while(c.moveToNext()){
            // The WHERE join bookShelf.bookId=book.bookId never matches a NULL id, so column 0 is
            // read without a null check.
            String bookId = c.getString(0);
            String name = c.isNull(1)?null:c.getString(1);
            String author = c.isNull(2)?null:c.getString(2);
            String coverUrl = c.isNull(3)?null:c.getString(3);
            String description = c.isNull(4)?null:c.getString(4);
            String publisher = c.isNull(5)?null:c.getString(5);
            String fileFormat = c.isNull(6)?null:c.getString(6);
            long isReward = c.isNull(7)?0:c.getLong(7);
            // Null fallbacks differ by column: isFinished, status and syncStatus fall back to 1,
            // other numbers to 0 and text to null. A row with every optional column NULL yields
            // isFinished 1, isLimitFree 0 and name null.
            long isFinished = c.isNull(8)?1:c.getLong(8);
            long isLimitFree = c.isNull(9)?0:c.getLong(9);
            long limitFreeStartTime = c.isNull(10)?0:c.getLong(10);
            long limitFreeEndTime = c.isNull(11)?0:c.getLong(11);
            long maxFreeChapter = c.isNull(12)?0:c.getLong(12);
            long totalChapters = c.isNull(13)?0:c.getLong(13);
            long status = c.isNull(14)?1:c.getLong(14);
            long updateDate = c.isNull(15)?0:c.getLong(15);
            long updateTime = c.isNull(16)?0:c.getLong(16);
            // When the query takes lastReadTime from ReadLog, a shelf book with no ReadLog row
            // gets NULL from the LEFT JOIN and so 0 here.
            long lastReadTime = c.isNull(17)?0:c.getLong(17);
            long syncStatus = c.isNull(18)?1:c.getLong(18);
            String lastChapterTitle = c.isNull(19)?null:c.getString(19);
            String bookProgress = c.isNull(20)?null:c.getString(20);
            String lastReadTitle = c.isNull(21)?null:c.getString(21);
            String type = c.isNull(22)?null:c.getString(22);
            long lastChapterUpdateTime = c.isNull(23)?0:c.getLong(23);
            // In every query of this class, position 24 is book.isShowAd and position 25 is
            // ReadLog.modifyTime; they are stored as readCount and readLogLastChapterUpdateTime.
            long readCount = c.isNull(24)?0:c.getLong(24);
            long readLogLastChapterUpdateTime = c.isNull(25)?0:c.getLong(25);

            ShelfItem   shelfItem     =   new ShelfItem();
            shelfItem.setBookId(bookId);
            shelfItem.setAuthor(author);
            shelfItem.setCoverUrl(coverUrl);
            shelfItem.setDescription(description);
            shelfItem.setFileFormat(fileFormat);
            shelfItem.setIsFinished(isFinished);
            shelfItem.setIsLimitFree(isLimitFree);
            shelfItem.setIsReward(isReward);
            shelfItem.setLimitFreeEndTime(limitFreeEndTime);
            shelfItem.setLimitFreeStartTime(limitFreeStartTime);
            shelfItem.setMaxFreeChapter(maxFreeChapter);
            shelfItem.setPublisher(publisher);
            shelfItem.setStatus(status);
            shelfItem.setName(name);
            shelfItem.setTotalChapters(totalChapters);
            shelfItem.setUpdateDate(updateDate);
            shelfItem.setUpdateTime(updateTime);
            shelfItem.setLastReadTime(lastReadTime);
            shelfItem.setSyncStatus(syncStatus);
            shelfItem.setLastChapterTitle(lastChapterTitle);
            shelfItem.setBookProgress(bookProgress);
            shelfItem.setLastReadTitle(lastReadTitle);
            shelfItem.setType(type);
            shelfItem.setLastChapterUpdateTime(lastChapterUpdateTime);
            shelfItem.setReadLogLastChapterUpdateTime(readLogLastChapterUpdateTime);
            shelfItem.setReadCount(readCount);

            bookList.add(shelfItem);
        }
        return  bookList;
    }
    /**
     * Returns every shelf row of userId joined with its book, newest bookShelf.lastReadTime first;
     * a shelf row whose bookId has no book entry is left out by the join.
     */
    public synchronized static List<ShelfItem> getShelfBooks (String userId) {
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "SELECT book.bookId,book.name,book.author,book.coverUrl,book.description,book.publisher,book.fileFormat,book.isReward,book.isFinished,"
                                + "book.isLimitFree,book.limitFreeStartTime,book.limitFreeEndTime,book.maxFreeChapter,book.totalChapters,"
                                + "book.status,book.updateDate,bookShelf.updateTime,ReadLog.lastReadTime,bookShelf.syncStatus,book.lastChapterTitle,ReadLog.bookProgress,ReadLog.lastReadTitle,book.type,book.lastChapterUpdateTime,book.isShowAd,ReadLog.modifyTime\n"
                                + "FROM bookShelf,book\n"
                                + "LEFT JOIN ReadLog\n"
                                + "ON bookShelf.bookId=ReadLog.bookId AND bookShelf.userId=ReadLog.userId\n"
                                + "WHERE bookShelf.bookId=book.bookId AND bookShelf.userId = ?\n"
                                + "ORDER BY bookShelf.lastReadTime DESC"  , new String[]{userId});
        // toBookList has already read every row into ShelfItem objects, so the cursor can be
        // closed before returning.
        List<ShelfItem> bookList = toBookList(c);
        c.close();

        return bookList;
    }

    /**
     * Unlike deleteByBookAndUser, this matches only the exact userId and not rows held under
     * userId 0; it returns an empty list when none match.
     */
    public synchronized static List<BookShelf2> findByBookAndUser(String bookId, String userId){
        List<BookShelf2> bookShelfList  =   new ArrayList<BookShelf2>();
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "SELECT *\n"
                                + "FROM bookShelf\n"
                               + "WHERE bookShelf.bookId = ? AND bookShelf.userId = ?",
                        new String[]{bookId, userId});
        while (c.moveToNext()) {
            bookShelfList.add(mapper.map(c));
        }
        c.close();
        return  bookShelfList;
    }
    /**
     * Same columns and order as getShelfItems, limited to syncStatus 1 or 2.
     */
    public synchronized static List<ShelfItem> getSyncedBooks (String userId) {
        // Rows with syncStatus 3 are left out here; getBooksWithSyncStatus3 returns them.
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "SELECT book.bookId,book.name,book.author,book.coverUrl,book.description,book.publisher,book.fileFormat,book.isReward,book.isFinished,"
                                + "book.isLimitFree,book.limitFreeStartTime,book.limitFreeEndTime,book.maxFreeChapter,book.totalChapters,"
                                + "book.status,book.updateDate,bookShelf.updateTime,ReadLog.lastReadTime,bookShelf.syncStatus,book.lastChapterTitle,ReadLog.bookProgress,ReadLog.lastReadTitle,book.type,book.lastChapterUpdateTime,book.isShowAd,ReadLog.modifyTime\n"
                                + "FROM bookShelf,book\n"
                                + "LEFT JOIN ReadLog\n"
                                + "ON bookShelf.bookId=ReadLog.bookId AND bookShelf.userId=ReadLog.userId\n"
                                + "WHERE bookShelf.bookId=book.bookId AND bookShelf.userId = ? AND (bookShelf.syncStatus = 1 OR bookShelf.syncStatus = 2)\n"
                                + "ORDER BY bookShelf.lastReadTime DESC", new String[]{userId});
        List<ShelfItem> bookList = toBookList(c);
        c.close();

        return bookList;
    }

    // Returns two lists: book ids with syncStatus 2 first, then those with syncStatus 3.
    public static ArrayList<ArrayList<String>> getSyncIds(String userId){
        // Both inner lists are added even when the query throws, so callers always get two
        // entries, possibly empty or holding only the rows read before the failure.
        ArrayList<ArrayList<String>>  idListArray =   new ArrayList<ArrayList<String>>();
        ArrayList<String>  needSyncList =   new ArrayList<String>();
        ArrayList<String>  syncedIdList =   new ArrayList<String>();
        Cursor c = null;

        try{
            // Both status values and userId are bound as arguments, and because the filter is
            // in(2,3), the else branch below only ever sees status 3.
            c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().query("bookShelf", new String[]{"bookId","syncStatus"}, "syncStatus in(?,?) and userId = ?", new String[]{String.valueOf(2), String.valueOf(3), userId}, null,null,null,null);
            while (c.moveToNext()){
                if (c.getInt(1) == 2){
                    syncedIdList.add(c.getString(0));
                }else {
                    needSyncList.add(c.getString(0));
                }
            }
        }catch (Exception e){
            // Exceptions are printed and not rethrown, and the lists keep whatever rows were read.
            e.printStackTrace();
        }finally {
            // c stays null if the query itself threw, hence the check before closing.
            if (c != null) c.close();
        }
        idListArray.add(syncedIdList);
        idListArray.add(needSyncList);
        return idListArray;
    }
    /**
     * Same columns and order as getShelfItems, limited to syncStatus 2.
     */
    public synchronized static List<ShelfItem> getPendingUploadBooks(String userId) {
        // Same columns as getSyncedBooks but status 2 only, so for the same userId its result is a
        // subset of that list.
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "SELECT book.bookId,book.name,book.author,book.coverUrl,book.description,book.publisher,book.fileFormat,book.isReward,book.isFinished,"
                                + "book.isLimitFree,book.limitFreeStartTime,book.limitFreeEndTime,book.maxFreeChapter,book.totalChapters,"
                                + "book.status,book.updateDate,bookShelf.updateTime,ReadLog.lastReadTime,bookShelf.syncStatus,book.lastChapterTitle,ReadLog.bookProgress,ReadLog.lastReadTitle,book.type,book.lastChapterUpdateTime,book.isShowAd,ReadLog.modifyTime\n"
                                + "FROM bookShelf,book\n"
                                + "LEFT JOIN ReadLog\n"
                                + "ON bookShelf.bookId=ReadLog.bookId AND bookShelf.userId=ReadLog.userId\n"
                                + "WHERE bookShelf.bookId=book.bookId AND bookShelf.userId = ? AND bookShelf.syncStatus = 2\n"
                                + "ORDER BY bookShelf.lastReadTime DESC", new String[]{userId});
                        List<ShelfItem> bookList = toBookList(c);
        c.close();

        return bookList;
    }
    /**
     * Returns the status 3 rows of one user. Unlike getShelfBooks, position 17 is
     * bookShelf.lastReadTime, so a book with no ReadLog row still carries its shelf read time.
     */
    public synchronized static List<ShelfItem> getBooksWithSyncStatus3(
            String userId) {
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "SELECT book.bookId,book.name,book.author,book.coverUrl,book.description,book.publisher,book.fileFormat,book.isReward,book.isFinished,"
                                + "book.isLimitFree,book.limitFreeStartTime,book.limitFreeEndTime,book.maxFreeChapter,book.totalChapters,"
                                + "book.status,book.updateDate,bookShelf.updateTime,bookShelf.lastReadTime,bookShelf.syncStatus,book.lastChapterTitle,ReadLog.bookProgress,ReadLog.lastReadTitle,book.type,book.lastChapterUpdateTime,book.isShowAd,ReadLog.modifyTime\n"
                                + "FROM bookShelf,book\n"
                                + "LEFT JOIN ReadLog\n"
                                + "ON bookShelf.bookId=ReadLog.bookId AND bookShelf.userId=ReadLog.userId\n"
                                + "WHERE bookShelf.bookId=book.bookId AND bookShelf.userId = ? AND bookShelf.syncStatus = 3\n"
                                + "ORDER BY bookShelf.lastReadTime DESC", new String[]{userId});
                        List<ShelfItem> bookList = toBookList(c);
        c.close();

        return bookList;
    }
    /**
     * Returns shelf books of userId whose name or author contains keywords. The text is wrapped in
     * % on both sides, so SQLite LIKE matches it anywhere and, for ASCII letters, ignores case. A
     * % or _ inside keywords acts as a wildcard, and a null keywords becomes the text "null".
     */
    public synchronized static List<ShelfItem> searchShelfBooks(String userId, String keywords){
        Cursor c = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                .getReadableDatabase().rawQuery(
                        "SELECT book.bookId,book.name,book.author,book.coverUrl,book.description,book.publisher,book.fileFormat,book.isReward,book.isFinished,"
                                + "book.isLimitFree,book.limitFreeStartTime,book.limitFreeEndTime,book.maxFreeChapter,book.totalChapters,"
                                + "book.status,book.updateDate,bookShelf.updateTime,bookShelf.lastReadTime,bookShelf.syncStatus,book.lastChapterTitle,ReadLog.bookProgress,ReadLog.lastReadTitle,book.type,book.lastChapterUpdateTime,book.isShowAd,ReadLog.modifyTime\n"
                                + "FROM bookShelf,book\n"
                                + "LEFT JOIN ReadLog\n"
                                + "ON bookShelf.bookId=ReadLog.bookId AND bookShelf.userId=ReadLog.userId\n"
                                + "WHERE bookShelf.bookId=book.bookId AND bookShelf.userId = ? AND (book.name LIKE ? OR book.author LIKE ?)\n"
                                + "ORDER BY bookShelf.lastReadTime DESC", new String[]{userId, "%"+keywords+"%", "%"+keywords+"%"});
        List<ShelfItem> bookList = toBookList(c);
        c.close();

        return bookList;
    }

    public static void reassignUserId(String userId){
        // Only rows with userId 0 change, so a second call for another user moves only rows added
        // under 0 since the first call.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().execSQL("UPDATE bookShelf SET userId=? WHERE userId=0", new Object[]{userId});
    }
    public static void updateReadTime(String bookId, long updateTime, String userId) {
        // Both updateTime and lastReadTime get the same value, so the book moves to the top of the
        // lists ordered by bookShelf.lastReadTime once that value is the largest.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().execSQL("UPDATE bookShelf SET updateTime=" + updateTime + ", lastReadTime=" + updateTime + " WHERE userId=? AND bookId=?", new Object[]{userId, bookId});
    }

    public static void updateSyncStatus(String bookId, int status, String userId) {
        // A row shows in the sync queries only for status 1, 2 or 3: getSyncedBooks takes 1 or 2,
        // getPendingUploadBooks takes 2, and getBooksWithSyncStatus3 and getSyncIds take 3.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().execSQL("UPDATE bookShelf SET syncStatus=" + status + " WHERE userId=? AND bookId=?", new Object[]{userId, bookId});
    }
}
