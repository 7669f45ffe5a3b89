package com.dorrezo.reader.db.entity;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * Row contract of the DBPlayEvent table (_id, userId, deviceId, eventType, bookId, chapterIndex,
 * chapterId, createTime). Rows are read through the mapper; PlayEvent writes the columns itself.
 */
public interface PlayEventModel {
  long getRecordId();

  @Nullable Long getUserId();

  @Nullable String getDeviceId();

  @Nullable String getEventType();

  @Nullable String getBookId();

  @Nullable String getChapterIndex();

  @Nullable String getChapterId();

  @Nullable Long getCreateTime();

  final class PlayEventFactory<T extends PlayEventModel> {
    public final PlayEventCreator<T> creator;

    public PlayEventFactory(PlayEventCreator<T> creator) {
      this.creator = creator;
    }

    public CursorMapper<T> toMapper() {
      return new CursorMapper<T>() {
        @Override
        public T map(@NonNull Cursor cursor) {
          // Columns in the table's order; _id is the primitive record id.
          return creator.create(
              cursor.getLong(0),
              cursor.isNull(1) ? null : cursor.getLong(1),
              cursor.isNull(2) ? null : cursor.getString(2),
              cursor.isNull(3) ? null : cursor.getString(3),
              cursor.isNull(4) ? null : cursor.getString(4),
              cursor.isNull(5) ? null : cursor.getString(5),
              cursor.isNull(6) ? null : cursor.getString(6),
              cursor.isNull(7) ? null : cursor.getLong(7));
        }
      };
    }
  }

  interface PlayEventCreator<T extends PlayEventModel> {
    T create(long recordId, @Nullable Long userId, @Nullable String deviceId,
        @Nullable String eventType, @Nullable String bookId, @Nullable String chapterIndex,
        @Nullable String chapterId, @Nullable Long createTime);
  }
}
