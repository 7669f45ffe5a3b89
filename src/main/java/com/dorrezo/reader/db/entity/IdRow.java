/*
 * Reads rows of five long columns into objects through a factory supplied by the caller. It also
 * offers two single-column mappers for queries that return just one long. All reading is by
 * position, and only reading is provided.
 */
package com.dorrezo.reader.db.entity;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * A ReadTime row: five nullable long columns (_id, userId, readDate, readTime, sync), read by
 * position.
 */
public interface IdRow {

    @Nullable
    Long getRecordId();

    @Nullable
    Long getUserId();

    @Nullable
    Long getReadDate();

    @Nullable
    Long getReadTime();

    @Nullable
    Long getSync();

    interface IdRowFactory<T extends IdRow> {

        T create(@Nullable Long recordId, @Nullable Long userId, @Nullable Long readDate, @Nullable Long readTime, @Nullable Long sync);

    }

    final class IdRowTable<T extends IdRow> {
        public final IdRowFactory<T> creator;

        public IdRowTable(IdRowFactory<T> creator) {
            this.creator = creator;
        }

        /**
         * Reads only column 0, so it suits a query that selects a single id. A NULL comes back as
         * null, not 0.
         */
        public CursorMapper<Long> idMapper() {
            return new CursorMapper<Long>() {
                @Override
                public Long map(Cursor cursor) {
                    return cursor.isNull(0) ? null : cursor.getLong(0);
                }
            };
        }

        public IdRowCursorMapper<T> cursorMapper() {
            return new IdRowCursorMapper<T>(this);
        }

        /**
         * Does the same column-0 read as idMapper, for queries whose first column is some other
         * long value.
         */
        public CursorMapper<Long> valueMapper() {
            return new CursorMapper<Long>() {
                @Override
                public Long map(Cursor cursor) {
                    return cursor.isNull(0) ? null : cursor.getLong(0);
                }
            };
        }

    }

    final class IdRowCursorMapper<T extends IdRow> implements CursorMapper<T> {
        private final IdRowTable<T> table;

        public IdRowCursorMapper(IdRowTable<T> table) {
            this.table = table;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // All five columns get the isNull guard, so the factory sees null for each NULL.
            // Columns 0 to 4 map in order to recordId, userId, readDate, readTime and sync.
            return table.creator.create(cursor.isNull(0) ? null : cursor.getLong(0),
                    cursor.isNull(1) ? null : cursor.getLong(1),
                    cursor.isNull(2) ? null : cursor.getLong(2),
                    cursor.isNull(3) ? null : cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getLong(4)
            );
        }
    }
}
