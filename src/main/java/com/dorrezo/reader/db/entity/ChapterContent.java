/*
 * Stores and loads chapter text with its position data. ChapterContentTable.toValues flattens a
 * ChapterContent into ContentValues by column name, and cursorMapper builds objects from query
 * rows through the factory supplied to the table. The mapper reads columns by position in the
 * factory's parameter order. It treats bookId and content as required and the other seven columns
 * as nullable.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * 章节内容实体表
 */
public interface ChapterContent {

    @Nullable
    Long getUserId();

    @NonNull
    String getBookId();

    @NonNull
    String getContent();

    @Nullable
    Long getChapterIndex();

    @Nullable
    Long getPageCount();

    @Nullable
    String getTitle();

    @Nullable
    Long getPageNum();

    @Nullable
    Long getCreateTime();

    @Nullable
    Long getProgress();

    final class ChapterContentValues {
        /**
         * Handed out directly by asContentValues, so setter calls made afterwards still change the
         * map the caller holds.
         */
        protected final ContentValues values = new ContentValues();

        /**
         * For a null value the map stays empty. Otherwise nine keys are written, null fields
         * included, so an update through these values sets those columns to NULL.
         */
        ChapterContentValues(@Nullable ChapterContent value) {
            if (value != null) {
                this.setBookId(value.getBookId()).setChapterIndex(value.getChapterIndex()).setContent(value.getContent())
                        .setCreateTime(value.getCreateTime()).setPageCount(value.getPageCount()).setPageNum(value.getPageNum())
                        .setProgress(value.getProgress()).setTitle(value.getTitle()).setUserId(value.getUserId());
            }
        }

        public ContentValues asContentValues() {
            return this.values;
        }

        public ChapterContentValues setBookId(String bookId) {
            values.put("bookId", bookId);
            return this;
        }

        public ChapterContentValues setChapterIndex(Long chapterIndex) {
            values.put("chapterIndex", chapterIndex);
            return this;
        }

        public ChapterContentValues setContent(String content) {
            values.put("content", content);
            return this;
        }

        public ChapterContentValues setCreateTime(Long createTime) {
            values.put("createTime", createTime);
            return this;
        }

        public ChapterContentValues setPageCount(Long pageCount) {
            values.put("pageCount", pageCount);
            return this;
        }

        public ChapterContentValues setPageNum(Long pageNum) {
            values.put("pageNum", pageNum);
            return this;
        }

        public ChapterContentValues setProgress(Long progress) {
            values.put("progress", progress);
            return this;
        }

        public ChapterContentValues setTitle(String title) {
            values.put("title", title);
            return this;
        }

        public ChapterContentValues setUserId(Long userId) {
            values.put("userId", userId);
            return this;
        }
    }


    interface ChapterContentFactory<T extends ChapterContent> {
        /**
         * Column layout for reads: 0 bookId, 1 chapterIndex, 2 pageCount, 3 pageNum, 4 progress, 5
         * userId, 6 title, 7 content, 8 createTime. Title and content come after the numeric
         * columns, unlike the getter order.
         */
        T create(@NonNull String bookId, @Nullable Long chapterIndex, @Nullable Long pageCount, @Nullable Long pageNum,
                 @Nullable Long progress, @Nullable Long userId, @Nullable String title, @NonNull String content,
                 @Nullable Long createTime);

    }

    final class ChapterContentTable<T extends ChapterContent> {
        /**
         * The factory the mapper calls for every row; the table only holds it.
         */
        public final ChapterContentFactory<T> creator;

        public ChapterContentTable(ChapterContentFactory<T> creator) {
            this.creator = creator;
        }

        public ChapterContentValues toValues(ChapterContent value) {
            return new ChapterContentValues(value);
        }

        public ChapterContentCursorMapper<T> cursorMapper() {
            return new ChapterContentCursorMapper<T>(this);
        }
    }

    final class ChapterContentCursorMapper<T extends ChapterContent> implements CursorMapper<T> {
        private final ChapterContentTable<T> table;

        public ChapterContentCursorMapper(ChapterContentTable<T> table) {
            this.table = table;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Columns 0 and 7 are taken straight from getString without the null guard the other
            // columns get, because bookId and content are declared non-null. Queries feeding this
            // mapper should therefore never yield NULL in those two positions.
            return table.creator.create(cursor.getString(0), cursor.isNull(1) ? null : cursor.getLong(1),
                    cursor.isNull(2) ? null : cursor.getLong(2), cursor.isNull(3) ? null : cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getLong(4), cursor.isNull(5) ? null : cursor.getLong(5),
                    cursor.isNull(6) ? null : cursor.getString(6), cursor.getString(7),
                    cursor.isNull(8) ? null : cursor.getLong(8));
        }
    }
}
