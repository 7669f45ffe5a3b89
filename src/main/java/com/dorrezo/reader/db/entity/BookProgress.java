/*
 * Converts reading-progress rows to and from SQLite. BookProgressTable.toValues copies a
 * BookProgress into ContentValues for an insert or update, and cursorMapper returns a mapper that
 * feeds cursor columns, by position, into the factory given to the table. bookId is the only
 * column read as non-null; the other eleven may be NULL. Callers must select columns in the
 * factory's parameter order, because the mapper never looks a column up by name.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * 书籍进度表实体
 */
public interface BookProgress {

    @Nullable
    Long getUserId();

    @NonNull
    String getBookId();

    @Nullable
    Long getChapterIndex();

    @Nullable
    Long getPageCount();

    @Nullable
    Long getLastReadTime();

    @Nullable
    Long getPageNum();

    @Nullable
    String getBookProgress();

    @Nullable
    String getLastReadTitle();

    @Nullable
    String getProgressStr();

    @Nullable
    Long getModifyTime();

    @Nullable
    String getFileCharset();

    @Nullable
    Long getProgress();

    final class BookProgressValues {
        /**
         * The same instance is returned by asContentValues, so setters keep changing it after it
         * has been handed out.
         */
        protected final ContentValues values = new ContentValues();

        /**
         * A null value leaves the map empty. Otherwise all twelve setters run, so null fields are
         * still stored as null entries and an update writes NULL to those columns rather than
         * leaving them untouched.
         */
        BookProgressValues(@Nullable BookProgress value) {
            if (value != null) {
                this.setBookId(value.getBookId()).setBookProgress(value.getBookProgress()).setChapterIndex(value.getChapterIndex())
                        .setFileCharset(value.getFileCharset()).setLastReadTime(value.getLastReadTime()).setLastReadTitle(value.getLastReadTitle())
                        .setModifyTime(value.getModifyTime()).setPageCount(value.getPageCount()).setPageNum(value.getPageNum())
                        .setProgress(value.getProgress()).setProgressStr(value.getProgressStr()).setUserId(value.getUserId());
            }
        }

        public ContentValues asContentValues() {
            return this.values;
        }

        public BookProgressValues setBookId(String bookId) {
            values.put("bookId", bookId);
            return this;
        }

        public BookProgressValues setBookProgress(String bookProgress) {
            values.put("bookProgress", bookProgress);
            return this;
        }

        public BookProgressValues setChapterIndex(Long chapterIndex) {
            values.put("chapterIndex", chapterIndex);
            return this;
        }

        public BookProgressValues setFileCharset(String fileCharset) {
            values.put("fileCharset", fileCharset);
            return this;
        }

        public BookProgressValues setLastReadTime(Long lastReadTime) {
            values.put("lastReadTime", lastReadTime);
            return this;
        }

        public BookProgressValues setLastReadTitle(String lastReadTitle) {
            values.put("lastReadTitle", lastReadTitle);
            return this;
        }

        public BookProgressValues setModifyTime(Long modifyTime) {
            values.put("modifyTime", modifyTime);
            return this;
        }

        public BookProgressValues setPageCount(Long pageCount) {
            values.put("pageCount", pageCount);
            return this;
        }

        public BookProgressValues setPageNum(Long pageNum) {
            values.put("pageNum", pageNum);
            return this;
        }

        public BookProgressValues setProgress(Long progress) {
            values.put("porgress", progress);
            return this;
        }

        public BookProgressValues setProgressStr(String progressStr) {
            values.put("progressStr", progressStr);
            return this;
        }

        public BookProgressValues setUserId(Long userId) {
            values.put("userId", userId);
            return this;
        }
    }


    interface BookProgressFactory<T extends BookProgress> {
        /**
         * This order defines the cursor layout the mapper reads: 0 bookId, 1 userId, 2
         * chapterIndex, 3 pageCount, 4 pageNum, 5 lastReadTime, 6 bookProgress, 7 progress, 8
         * lastReadTitle, 9 modifyTime, 10 progressStr, 11 fileCharset. String and long values must
         * sit at the indices where the mapper reads them as strings or longs.
         */
        T create(@NonNull String bookId, @Nullable Long userId, @Nullable Long chapterIndex,
                 @Nullable Long pageCount, @Nullable Long pageNum, @Nullable Long lastReadTime,
                 @Nullable String bookProgress, @Nullable Long progress, @Nullable String lastReadTitle,
                 @Nullable Long modifyTime, @Nullable String progressStr, @Nullable String fileCharset);

    }


    final class BookProgressTable<T extends BookProgress> {
        /**
         * The only factory the mapper calls. One table can hand out many mappers, and they all
         * share this factory.
         */
        public final BookProgressFactory<T> creator;

        public BookProgressTable(BookProgressFactory<T> creator) {
            this.creator = creator;
        }

        public BookProgressValues toValues(BookProgress value) {
            return new BookProgressValues(value);
        }

        public BookProgressCursorMapper<T> cursorMapper() {
            return new BookProgressCursorMapper<T>(this);
        }
    }

    final class BookProgressCursorMapper<T extends BookProgress> implements CursorMapper<T> {
        private final BookProgressTable<T> table;

        public BookProgressCursorMapper(BookProgressTable<T> table) {
            this.table = table;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Column 0 is read without an isNull check, matching the non-null bookId, while
            // columns 1 to 11 are guarded so SQL NULL stays Java null. For example, a row with
            // NULL progress at index 7 passes a null progress argument, not a number.
            return table.creator.create(cursor.getString(0), cursor.isNull(1) ? null : cursor.getLong(1),
                    cursor.isNull(2) ? null : cursor.getLong(2), cursor.isNull(3) ? null : cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getLong(4), cursor.isNull(5) ? null : cursor.getLong(5),
                    cursor.isNull(6) ? null : cursor.getString(6), cursor.isNull(7) ? null : cursor.getLong(7),
                    cursor.isNull(8) ? null : cursor.getString(8), cursor.isNull(9) ? null : cursor.getLong(9),
                    cursor.isNull(10) ? null : cursor.getString(10), cursor.isNull(11) ? null : cursor.getString(11));
        }
    }
}
