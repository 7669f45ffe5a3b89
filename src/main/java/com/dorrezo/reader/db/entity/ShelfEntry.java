/*
 * Maps bookshelf rows between SQLite and a caller-chosen ShelfEntry implementation. Each row holds
 * a user, a book, a category, two times and a sync status. ShelfEntryFactory holds the
 * ShelfEntryCreator and supplies ShelfEntryValues to build writes and a ShelfEntryCursorMapper
 * whose map calls back into that creator per row. userId, bookId and categoryId are typed as
 * always present, and the other three as optional.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

public interface ShelfEntry {
  String USERID = "userId";

  String BOOKID = "bookId";

  String CATEGORYID = "categoryId";

  String UPDATETIME = "updateTime";

  String LASTREADTIME = "lastReadTime";

  String SYNCSTATUS = "syncStatus";

  long getUserId();

  @NonNull String getBookId();

  long getCategoryId();

  @Nullable Long getUpdateTime();

  @Nullable Long getLastReadTime();

  @Nullable Long getSyncStatus();

  final class ShelfEntryFactory<T extends ShelfEntry> {
    public final ShelfEntry.ShelfEntryCreator<T> creator;

    public ShelfEntryFactory(ShelfEntry.ShelfEntryCreator<T> creator) {
      this.creator = creator;
    }

    public ShelfEntry.ShelfEntryValues toValues(ShelfEntry shelfEntry) {
      return new ShelfEntry.ShelfEntryValues(shelfEntry);
    }

    public ShelfEntry.ShelfEntryCursorMapper<T> toMapper() {
      return new ShelfEntry.ShelfEntryCursorMapper<>(this);
    }
  }

  final class ShelfEntryValues {
    protected final ContentValues values = new ContentValues();

    /**
     * For a non-null copy, userId and categoryId are always put as numbers because their getters
     * return primitive long. The three Long getters may put SQL NULL.
     */
    ShelfEntryValues(@Nullable ShelfEntry copy) {
      if(copy != null) {
        setUserId(copy.getUserId());
        setBookId(copy.getBookId());
        setCategoryId(copy.getCategoryId());
        setUpdateTime(copy.getUpdateTime());
        setLastReadTime(copy.getLastReadTime());
        setSyncStatus(copy.getSyncStatus());
      }
    }

    /**
     * Returns the builder's own ContentValues, not a copy.
     */
    public ContentValues asContentValues() {
      return values;
    }

    public ShelfEntry.ShelfEntryValues setUserId(long newValue) {
      values.put(USERID, newValue);
      return this;
    }

    public ShelfEntry.ShelfEntryValues setBookId(String newValue) {
      values.put(BOOKID, newValue);
      return this;
    }

    public ShelfEntry.ShelfEntryValues setCategoryId(long newValue) {
      values.put(CATEGORYID, newValue);
      return this;
    }

    public ShelfEntry.ShelfEntryValues setUpdateTime(Long newValue) {
      values.put(UPDATETIME, newValue);
      return this;
    }

    public ShelfEntry.ShelfEntryValues setLastReadTime(Long newValue) {
      values.put(LASTREADTIME, newValue);
      return this;
    }

    public ShelfEntry.ShelfEntryValues setSyncStatus(Long newValue) {
      values.put(SYNCSTATUS, newValue);
      return this;
    }
  }

  final class ShelfEntryCursorMapper<T extends ShelfEntry> implements CursorMapper<T> {
    private final ShelfEntryFactory<T> factory;

    public ShelfEntryCursorMapper(ShelfEntryFactory<T> factory) {
      this.factory = factory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      return factory.creator.create(
          cursor.getLong(0),
          cursor.getString(1),
          cursor.getLong(2),
          cursor.isNull(3) ? null : cursor.getLong(3),
          cursor.isNull(4) ? null : cursor.getLong(4),
          cursor.isNull(5) ? null : cursor.getLong(5)
      );
    }
  }

  /**
   * Parameters follow cursor positions 0 to 5, which match the declaration order of the column
   * constants.
   */
  interface ShelfEntryCreator<T extends ShelfEntry> {
    T create(long userId, @NonNull String bookId, long categoryId,
        @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus);
  }
}
