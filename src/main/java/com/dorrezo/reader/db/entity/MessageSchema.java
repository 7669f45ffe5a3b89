package com.dorrezo.reader.db.entity;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * Row contract of the DBMessage table (id, userId, title, content, time, actionType,
 * actionParams). Only mappers are defined here, so rows are read through this type but not
 * written through it.
 */
public interface MessageSchema {
  long getId();

  @Nullable Long getUserId();

  @Nullable String getTitle();

  @Nullable String getContent();

  @Nullable Long getTime();

  @Nullable String getActionType();

  @Nullable String getActionParams();

  final class MessageFactory<T extends MessageSchema> {
    public final MessageCreator<T> creator;

    public MessageFactory(MessageCreator<T> creator) {
      this.creator = creator;
    }

    public MessageSchemaCursorMapper<T> toRowMapper() {
      return new MessageSchemaCursorMapper<>(this);
    }

    /**
     * Maps only the first column and keeps NULL as null instead of reading it as a number. It
     * suits queries that select a single numeric column.
     */
    public CursorMapper<Long> toMapper() {
      return new CursorMapper<Long>() {
          @Override
          public Long map(Cursor cursor) {
            return cursor.isNull(0) ? null : cursor.getLong(0);
          }
        };
    }
  }

  final class MessageSchemaCursorMapper<T extends MessageSchema> implements CursorMapper<T> {
    private final MessageFactory<T> factory;

    public MessageSchemaCursorMapper(MessageFactory<T> factory) {
      this.factory = factory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Column 0 (id) is read without a null check to feed the primitive id. Columns 1 to 6 follow
      // the table's order and map NULL to null.
      return factory.creator.create(
          cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getLong(1),
          cursor.isNull(2) ? null : cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getLong(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getString(6)
      );
    }
  }

  interface MessageCreator<T extends MessageSchema> {
    T create(long id, @Nullable Long userId, @Nullable String title, @Nullable String content,
        @Nullable Long time, @Nullable String actionType, @Nullable String actionParams);
  }
}
