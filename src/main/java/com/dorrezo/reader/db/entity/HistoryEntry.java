/*
 * Maps history rows between SQLite and a caller-chosen HistoryEntry implementation through nine
 * columns, from userId to referUrl. HistoryEntryFactory keeps the HistoryEntryCreator and produces
 * three things: HistoryEntryValues for writes, a HistoryEntryCursorMapper that rebuilds whole
 * rows, and a mapper that reads a single Long from column 0. Cursor positions follow the same
 * order as the column constants and the creator's parameters, so all three must change together.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

public interface HistoryEntry {
  String USERID = "userId";

  String TITLE = "title";

  String CONTENT = "content";

  String URL = "url";

  String TYPE = "type";

  String TIMESTAMP = "timestamp";

  String ENDTIMESTAMP = "endTimestamp";

  String REFEROBJECT = "referObject";

  String REFERURL = "referUrl";

  /**
   * userId is a Long here, so the mapper reads column 0 with getLong and setUserId stores a
   * number.
   */
  @Nullable Long getUserId();

  @Nullable String getTitle();

  @Nullable String getContent();

  @Nullable String getUrl();

  /**
   * Named type() rather than getType(); the HistoryEntryValues constructor copies it into the TYPE
   * column.
   */
  @Nullable String type();

  @Nullable Long getTimestamp();

  @Nullable Long getEndTimestamp();

  @Nullable String getReferObject();

  @Nullable String getReferUrl();

  final class HistoryEntryFactory<T extends HistoryEntry> {
    public final HistoryEntry.HistoryEntryCreator<T> creator;

    public HistoryEntryFactory(HistoryEntry.HistoryEntryCreator<T> creator) {
      this.creator = creator;
    }

    public HistoryEntry.HistoryEntryValues toValues(HistoryEntry historyEntry) {
      return new HistoryEntry.HistoryEntryValues(historyEntry);
    }

    public HistoryEntry.HistoryEntryCursorMapper<T> toMapper() {
      return new HistoryEntry.HistoryEntryCursorMapper<>(this);
    }

    /**
     * Maps only column 0 of each row, ignores any other columns and gives null for SQL NULL, so it
     * suits queries that select a single integer column. Each call returns a new anonymous mapper.
     */
    public CursorMapper<Long> toLongMapper() {
      return new CursorMapper<Long>() {
          @Override
          public Long map(Cursor cursor) {
            return cursor.isNull(0) ? null : cursor.getLong(0);
          }
        };
    }
  }

  final class HistoryEntryValues {
    protected final ContentValues values = new ContentValues();

    /**
     * A null copy leaves the values empty, so only later setter calls are written. A non-null copy
     * puts all nine columns, and getters that return null are stored as SQL NULL.
     */
    HistoryEntryValues(@Nullable HistoryEntry copy) {
      if(copy != null) {
        setUserId(copy.getUserId());
        setTitle(copy.getTitle());
        setContent(copy.getContent());
        setUrl(copy.getUrl());
        setType(copy.type());
        setTimestamp(copy.getTimestamp());
        setEndTimestamp(copy.getEndTimestamp());
        setReferObject(copy.getReferObject());
        setReferUrl(copy.getReferUrl());
      }
    }

    /**
     * The live ContentValues is returned, not a copy, so it reflects any later setter calls.
     */
    public ContentValues asContentValues() {
      return values;
    }

    public HistoryEntry.HistoryEntryValues setUserId(Long newValue) {
      values.put(USERID, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setTitle(String newValue) {
      values.put(TITLE, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setContent(String newValue) {
      values.put(CONTENT, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setUrl(String newValue) {
      values.put(URL, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setType(String newValue) {
      values.put(TYPE, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setTimestamp(Long newValue) {
      values.put(TIMESTAMP, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setEndTimestamp(Long newValue) {
      values.put(ENDTIMESTAMP, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setReferObject(String newValue) {
      values.put(REFEROBJECT, newValue);
      return this;
    }

    public HistoryEntry.HistoryEntryValues setReferUrl(String newValue) {
      values.put(REFERURL, newValue);
      return this;
    }
  }

  final class HistoryEntryCursorMapper<T extends HistoryEntry> implements CursorMapper<T> {
    private final HistoryEntryFactory<T> factory;

    public HistoryEntryCursorMapper(HistoryEntryFactory<T> factory) {
      this.factory = factory;
    }

    /**
     * Example: a row with userId 7, timestamp 1000 and endTimestamp NULL yields create(7L, ...,
     * 1000L, null, ...). Each of the nine columns is null-checked, so a NULL column reaches the
     * creator as null.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return factory.creator.create(
          cursor.isNull(0) ? null : cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getLong(5),
          cursor.isNull(6) ? null : cursor.getLong(6),
          cursor.isNull(7) ? null : cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getString(8)
      );
    }
  }

  /**
   * Parameter order must match the mapper's column positions 0 to 8. Swapping two String
   * parameters would still compile but would silently mix up the columns.
   */
  interface HistoryEntryCreator<T extends HistoryEntry> {
    T create(@Nullable Long userId, @Nullable String title, @Nullable String content,
        @Nullable String url, @Nullable String type, @Nullable Long timestamp,
        @Nullable Long endTimestamp, @Nullable String referObject, @Nullable String referUrl);
  }
}
