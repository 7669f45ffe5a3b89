/*
 * Maps ad rows between SQLite and objects in both directions. AdInfoTable holds a factory supplied
 * by the caller. Its toValues turns any AdInfo into ContentValues keyed by column name for writes,
 * and its cursorMapper gives a mapper that rebuilds rows by calling that factory with cursor
 * columns read by position. The mapper needs the query to select columns in the factory's
 * parameter order, not in the getter or setter order. Every column is treated as nullable on both
 * sides.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * 各种广告实体表
 */
public interface AdInfo {

    @Nullable
    Long getAdType();

    @Nullable
    String getActionUrl();

    @Nullable
    Long getStartTime();

    @Nullable
    String getImageUrl();

    @Nullable
    Long getEndTime();

    @Nullable
    String getFullScreen();

    @Nullable
    String getId();

    final class AdInfoValues {
        /**
         * Shared by all setters and returned as-is by asContentValues, so later setter calls still
         * change a map that was already handed out.
         */
        protected final ContentValues values = new ContentValues();

        /**
         * A null value leaves the map empty. Otherwise all seven keys are written, including those
         * whose getter returns null; ContentValues stores those as null, so they write NULL to the
         * column.
         */
        AdInfoValues(@Nullable AdInfo value) {
            if (value != null) {
                this.setId(value.getId()).setStartTime(value.getStartTime()).setImageUrl(value.getImageUrl())
                        .setAdType(value.getAdType()).setActionUrl(value.getActionUrl())
                        .setEndTime(value.getEndTime()).setFullScreen(value.getFullScreen());
            }
        }

        public ContentValues asContentValues() {
            return this.values;
        }

        public AdInfoValues setId(String id) {
            values.put("id", id);
            return this;
        }

        public AdInfoValues setStartTime(Long startTime) {
            values.put("startTime", startTime);
            return this;
        }

        public AdInfoValues setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
            return this;
        }

        public AdInfoValues setAdType(Long adType) {
            values.put("adType", adType);
            return this;
        }

        public AdInfoValues setActionUrl(String actionUrl) {
            values.put("actionUrl", actionUrl);
            return this;
        }

        public AdInfoValues setEndTime(Long endTime) {
            values.put("endTime", endTime);
            return this;
        }

        public AdInfoValues setFullScreen(String fullScreen) {
            values.put("fullScreen", fullScreen);
            return this;
        }
    }

    interface AdInfoFactory<T extends AdInfo> {
        /**
         * The parameter order fixes the cursor layout: id, actionUrl, imageUrl, startTime,
         * endTime, fullScreen and adType map to columns 0 to 6, so startTime is read as a long
         * from column 3.
         */
        T create(@Nullable String id, @Nullable String actionUrl, @Nullable String imageUrl, @Nullable Long startTime
                , @Nullable Long endTime, @Nullable String fullScreen, @Nullable Long adType);
    }

    final class AdInfoTable<T extends AdInfo> {
        public final AdInfoFactory<T> creator;

        public AdInfoTable(AdInfoFactory<T> creator) {
            this.creator = creator;
        }

        public AdInfoValues toValues(AdInfo value) {
            return new AdInfoValues(value);
        }

        public AdInfoCursorMapper<T> cursorMapper() {
            return new AdInfoCursorMapper<T>(this);
        }
    }

    final class AdInfoCursorMapper<T extends AdInfo> implements CursorMapper<T> {
        private final AdInfoTable<T> table;

        public AdInfoCursorMapper(AdInfoTable<T> table) {
            this.table = table;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Each column is tested with isNull first, so a SQL NULL becomes Java null instead of
            // whatever getString or getLong returns for it. For example, in a row whose column 6
            // is NULL, adType arrives at the factory as null.
            return table.creator.create(cursor.isNull(0) ? null : cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1),
                    cursor.isNull(2) ? null : cursor.getString(2), cursor.isNull(3) ? null : cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getLong(4), cursor.isNull(5) ? null : cursor.getString(5)
                    , cursor.isNull(6) ? null : cursor.getLong(6));
        }
    }
}
