/*
 * Moves book records between API responses, the "book" SQLite table and Book values. Every Book is
 * built by create as a BookValue. FACTORY wraps that same call, and its toValues turns a Book into
 * ContentValues for writes. CURSOR_MAPPER, built from FACTORY, turns a cursor row back into a Book
 * for reads. All table access goes through the SearchDatabaseHelper singleton fetched with App's
 * application context, so App's instance must exist first. A typical path is fromBookDetail or
 * fromBookResponse, then save, with findByBookId or queryByBookId reading the row back.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrezo.reader.api.response.BookDetailResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.BookModel;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.utils.LongParseUtils;

import app.data.mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class Book implements BookModel {
    /**
     * The creator forwards its 29 arguments to create in the same order, so every Book the factory
     * builds comes from create.
     */
    public static final BookFactory<Book> FACTORY = new BookFactory(new BookCreator<Book>() {
        @Override
        public Book create(@NonNull String s, @Nullable String s2, @Nullable String s3, @Nullable String s4, @Nullable String s5, @Nullable String s6, @Nullable String s7, @Nullable Long aLong, @Nullable Long aLong2, @Nullable Long aLong3, @Nullable Long aLong4, @Nullable Long aLong5, @Nullable Long aLong6, @Nullable Long aLong7, @Nullable Long aLong8, @Nullable Long aLong9, @Nullable Long aLong10, @Nullable String s8, @Nullable String s9, @Nullable Long aLong11, @Nullable String s10, @Nullable String s11, @Nullable String s12, @Nullable Long aLong12, @Nullable Long aLong13, @Nullable String s13, @Nullable Long aLong14, @Nullable Long aLong15, @Nullable Long aLong16) {
            return Book.create(s, s2, s3, s4, s5, s6, s7, aLong, aLong2, aLong3, aLong4, aLong5, aLong6, aLong7, aLong8, aLong9, aLong10, s8, s9, aLong11, s10, s11, s12, aLong12, aLong13, s13, aLong14, aLong15, aLong16);
        }
    });
    /**
     * Assigned in the static block at the end of the class, once FACTORY is set; queryByBookId
     * maps every row through it.
     */
    public static final CursorMapper<Book> CURSOR_MAPPER;

    /**
     * Removes every row whose bookId equals id; an id with no row simply deletes nothing.
     */
    public static void deleteByBookId(String id) {
        SearchDatabaseHelper database = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
        database.getWritableDatabase().delete("book", "bookId=?", new String[]{id});
    }

    /**
     * For type "normal" the incoming comment count is dropped and the stored one kept: incoming 12
     * with a stored 40 saves 40, and with no stored row, or a stored null, saves 0. Any other
     * type, including a null type, is saved with the count it carries.
     */
    public static void save(Book book) {
        SearchDatabaseHelper database = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
        long commentsNum = 0L;
        if ("normal".equals(book.type())) {
            // keep the comment count already stored for this book
            List<Book> books = queryByBookId(book.getBookId());
            if (books != null && !books.isEmpty()) {
                Book book1 = books.get(0);
                if (book1.getCommentsNum() != null) {
                    commentsNum = book1.getCommentsNum();
                }
            }

            // Copies every field from the incoming book unchanged except commentsNum, which takes
            // the value chosen above; the arguments must stay in create's parameter order.
            book = create(book.getBookId(), book.name(), book.getAuthor(), book.getCoverUrl(), book.getDescription(), book.getPublisher(), book.getFileFormat(), book.getIsReward(), book.getIsFinished(), book.getIsLimitFree(), book.getLimitFreeStartTime(), book.getLimitFreeEndTime(), book.getMaxFreeChapter(), book.getTotalChapters(), book.getStatus(), book.getUpdateDate(), book.getInsertTime(), book.getLastChapterTitle(), book.getPublisherCode(), commentsNum, book.type(), book.getPlayer(), book.getDesUrl(), book.getLastChapterUpdateTime(), book.getBookSize(), book.getClassName(), book.getHasVip(), book.getSellType(), book.getIsShowAd());
        }

        // 5 = SQLiteDatabase.CONFLICT_REPLACE
        database.getWritableDatabase().insertWithOnConflict("book", null, FACTORY.toValues(book).asContentValues(), 5);
    }

    /**
     * Publisher falls back to a fixed string when it is empty or null. fileFormat is always "txt"
     * and desUrl is always empty. The speaker goes into the player field. insertTime is the
     * current time in whole seconds, so 1,234,567 ms becomes 1234. Integer flags and counts are
     * passed through LongParseUtils.parseIntToLong.
     */
    public static Book fromBookDetail(BookDetailResponse bookDetailResponse) {
        return create(bookDetailResponse.getBookId(), bookDetailResponse.getBookName(), bookDetailResponse.getBookAuthor(), bookDetailResponse.getBookCoverUrl(), bookDetailResponse.getBookDescription(), TextUtils.isEmpty(bookDetailResponse.getPublisher()) ? "示例" : bookDetailResponse.getPublisher(), "txt", LongParseUtils.parseIntToLong(bookDetailResponse.getIsReward()), LongParseUtils.parseIntToLong(bookDetailResponse.getIsFinished()), LongParseUtils.parseIntToLong(bookDetailResponse.getIsLimitFree()), bookDetailResponse.getLimitFreeStartTime(), bookDetailResponse.getLimitFreeEndTime(), LongParseUtils.parseIntToLong(bookDetailResponse.getMaxFreeChapter()), LongParseUtils.parseIntToLong(bookDetailResponse.getTotalChapters()), LongParseUtils.parseIntToLong(bookDetailResponse.getStatus()), bookDetailResponse.getUpdateTime(), System.currentTimeMillis() / 1000L, bookDetailResponse.getLastChapterTitle(), bookDetailResponse.getPublisherCode(), bookDetailResponse.getCommentsNum(), bookDetailResponse.getType(), bookDetailResponse.getSpeaker(), "", bookDetailResponse.getLastChapterUpdateTime(), bookDetailResponse.getBookSize(), bookDetailResponse.getClassName(), LongParseUtils.parseIntToLong(bookDetailResponse.getHasVip()), LongParseUtils.parseIntToLong(bookDetailResponse.getSellType()), LongParseUtils.parseIntToLong(bookDetailResponse.getIsShowAd()));
    }

    /**
     * Applies the same field mapping as fromBookDetail to a BookResponse; a new column has to be
     * added to both mappings.
     */
    public static Book fromBookResponse(BookResponse bookDetailResponse) {
        return create(bookDetailResponse.getBookId(), bookDetailResponse.getBookName(), bookDetailResponse.getBookAuthor(), bookDetailResponse.getBookCoverUrl(), bookDetailResponse.getBookDescription(), TextUtils.isEmpty(bookDetailResponse.getPublisher()) ? "示例" : bookDetailResponse.getPublisher(), "txt", LongParseUtils.parseIntToLong(bookDetailResponse.getIsReward()), LongParseUtils.parseIntToLong(bookDetailResponse.getIsFinished()), LongParseUtils.parseIntToLong(bookDetailResponse.getIsLimitFree()), bookDetailResponse.getLimitFreeStartTime(), bookDetailResponse.getLimitFreeEndTime(), LongParseUtils.parseIntToLong(bookDetailResponse.getMaxFreeChapter()), LongParseUtils.parseIntToLong(bookDetailResponse.getTotalChapters()), LongParseUtils.parseIntToLong(bookDetailResponse.getStatus()), bookDetailResponse.getUpdateTime(), System.currentTimeMillis() / 1000L, bookDetailResponse.getLastChapterTitle(), bookDetailResponse.getPublisherCode(), bookDetailResponse.getCommentsNum(), bookDetailResponse.getType(), bookDetailResponse.getSpeaker(), "", bookDetailResponse.getLastChapterUpdateTime(), bookDetailResponse.getBookSize(), bookDetailResponse.getClassName(), LongParseUtils.parseIntToLong(bookDetailResponse.getHasVip()), LongParseUtils.parseIntToLong(bookDetailResponse.getSellType()), LongParseUtils.parseIntToLong(bookDetailResponse.getIsShowAd()));
    }

    /**
     * Returns at most one Book because the query has LIMIT 1, and an empty list rather than null
     * when no row matches. Rows are mapped while the cursor is open, and the cursor is closed
     * before returning.
     */
    public static List<Book> queryByBookId(String bookId) {
        List<Book> bookList = new ArrayList();
        SearchDatabaseHelper database = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
        Cursor cursor = database.getReadableDatabase().rawQuery("SELECT *\nFROM book\nWHERE book.bookId = ?\nLIMIT 1", new String[]{bookId});

        while(cursor.moveToNext()) {
            bookList.add(CURSOR_MAPPER.map(cursor));
        }

        cursor.close();
        return bookList;
    }

    /**
     * Null when queryByBookId finds no row, otherwise its only element.
     */
    @Nullable
    public static Book findByBookId(String bookId) {
        List<Book> books = queryByBookId(bookId);
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * Changes only the commentsNum column of the matching row; when no row has that bookId nothing
     * is inserted, so a new book needs save first.
     */
    public static void updateCommentsNum(String bookId, long commentsNum) {
        SearchDatabaseHelper database = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
        database.getWritableDatabase().execSQL("UPDATE book SET commentsNum=? WHERE bookId=?", new Object[]{commentsNum, bookId});
    }

    /**
     * Sole construction point for Book values: FACTORY, save and both response mappers end here.
     * They pass arguments by position, so reordering these parameters would shift fields in every
     * caller.
     */
    public static Book create(@NonNull String bookId, @Nullable String bookName, @Nullable String author, @Nullable String coverUrl, @Nullable String description, @Nullable String publisher, @Nullable String fileFormat, @Nullable Long isReward, @Nullable Long isFinished, @Nullable Long isLimitFree, @Nullable Long limitFreeStartTime, @Nullable Long limitFreeEndTime, @Nullable Long maxFreeChapter, @Nullable Long totalChapters, @Nullable Long status, @Nullable Long lastUpdateDate, @Nullable Long insertTime, String lastChapterTitle, @Nullable String publisherCode, @Nullable Long commentsNum, @Nullable String type, @Nullable String player, @Nullable String desUrl, @Nullable Long lastChapterUpdateTime, @Nullable Long bookSize, @Nullable String className, @Nullable Long hasVip, @Nullable Long sellType, @Nullable Long isShowAd) {
        return new BookValue(bookId, bookName, author, coverUrl, description, publisher, fileFormat, isReward, isFinished, isLimitFree, limitFreeStartTime, limitFreeEndTime, maxFreeChapter, totalChapters, status, lastUpdateDate, insertTime, lastChapterTitle, publisherCode, commentsNum, type, player, desUrl, lastChapterUpdateTime, bookSize, className, hasVip, sellType, isShowAd);
    }

    // Names the callers read the stored columns under.
    public Long getUpdateTime() {
        // This and getLastUpdateTime both read updateDate, so they always agree.
        return getUpdateDate();
    }

    public Long getLastUpdateTime() {
        return getUpdateDate();
    }

    public Long getChapterCount() {
        return getTotalChapters();
    }

    public Long getCommentCount() {
        return getCommentsNum();
    }

    public Long getSaleStatus() {
        return getStatus();
    }

    static {
        // Static initializers run in source order, so FACTORY is already assigned when this runs.
        CURSOR_MAPPER = FACTORY.toMapper();
    }
}
