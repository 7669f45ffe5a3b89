/*
 * Handles saved search words. WordRecordTable.toValues turns a WordRecord into ContentValues, and
 * the table's mapper methods build WordRecord objects from query rows through its factory, reading
 * columns by position. The id is a primitive long stored under "_id", and the other four fields
 * are nullable.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * 搜索词表
 */
public interface WordRecord {

    @Nullable
    Long getUserId();

    @Nullable
    String getWord();

    long getId();

    @Nullable
    Long getUpdateTime();

    @Nullable
    Long type();

    final class WordRecordValues {
        /**
         * Shared by every setter and returned as-is by asContentValues, so later setter calls
         * still affect a map already handed out.
         */
        protected final ContentValues values = new ContentValues();

        /**
         * With a non-null value all five keys are set, null fields included, so an insert or
         * update writes NULL for those columns. With null the map stays empty.
         */
        WordRecordValues(@Nullable WordRecord value) {
            if (value != null) {
                this.setId(value.getId()).setType(value.type()).setUpdateTime(value.getUpdateTime())
                        .setUserId(value.getUserId()).setWord(value.getWord());
            }
        }

        public WordRecordValues setId(long id) {
            values.put("_id", id);
            return this;
        }

        public ContentValues asContentValues() {
            return this.values;
        }

        public WordRecordValues setType(Long type) {
            values.put("type", type);
            return this;
        }

        public WordRecordValues setUpdateTime(Long updateTime) {
            values.put("updateTime", updateTime);
            return this;
        }

        public WordRecordValues setUserId(Long userId) {
            values.put("userId", userId);
            return this;
        }

        public WordRecordValues setWord(String word) {
            values.put("word", word);
            return this;
        }
    }


    interface WordRecordFactory<T extends WordRecord> {
        /**
         * Column layout for reads: 0 id, 1 userId, 2 word, 3 type, 4 updateTime. Only column 2 is
         * read as text.
         */
        T create(long id, @Nullable Long userId, @Nullable String word, @Nullable Long type, @Nullable Long updateTime);

    }


    final class WordRecordTable<T extends WordRecord> {
        public final WordRecordFactory<T> creator;

        public WordRecordTable(WordRecordFactory<T> creator) {
            this.creator = creator;
        }

        public WordRecordValues toValues(WordRecord value) {
            return new WordRecordValues(value);
        }

        /**
         * recordMapper, rowMapper and cursorMapper each return a fresh WordRecordCursorMapper over
         * this table, so all three map rows the same way.
         */
        public WordRecordCursorMapper<T> recordMapper() {
            return new WordRecordCursorMapper<T>(this);
        }

        public WordRecordCursorMapper<T> rowMapper() {
            return new WordRecordCursorMapper<T>(this);
        }

        public WordRecordCursorMapper<T> cursorMapper() {
            return new WordRecordCursorMapper<T>(this);
        }

    }

    final class WordRecordCursorMapper<T extends WordRecord> implements CursorMapper<T> {
        private final WordRecordTable<T> table;

        public WordRecordCursorMapper(WordRecordTable<T> table) {
            this.table = table;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Column 0 is read without isNull because id is a primitive long. The other four
            // columns are guarded so NULL stays null; for example, a row whose type column is NULL
            // yields a null type rather than a number.
            return table.creator.create(cursor.getLong(0), cursor.isNull(1) ? null : cursor.getLong(1),
                    cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getLong(4));
        }
    }

}
