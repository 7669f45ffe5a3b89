/*
 * Maps shelf item rows between SQLite and a caller-chosen ShelfItem implementation over six
 * columns: userId, bookId, categoryId, updateTime, lastReadTime and syncStatus. ShelfItemFactory
 * keeps the ShelfItemCreator and hands out ShelfItemValues for inserts and updates, and a
 * ShelfItemCursorMapper that turns each cursor row into a creator call. The first three columns
 * are typed as required and the last three as nullable.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

public interface ShelfItem {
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

  final class ShelfItemFactory<T extends ShelfItem> {
    public final ShelfItem.ShelfItemCreator<T> creator;

    public ShelfItemFactory(ShelfItem.ShelfItemCreator<T> creator) {
      this.creator = creator;
    }

    public ShelfItem.ShelfItemValues toValues(ShelfItem shelfItem) {
      return new ShelfItem.ShelfItemValues(shelfItem);
    }

    public ShelfItem.ShelfItemCursorMapper<T> toMapper() {
      return new ShelfItem.ShelfItemCursorMapper<>(this);
    }
  }

  final class ShelfItemValues {
    protected final ContentValues values = new ContentValues();

    /**
     * A null copy gives empty values. Otherwise all six columns are put, with the primitive userId
     * and categoryId always written as numbers and the Long getters allowed to write SQL NULL.
     */
    ShelfItemValues(@Nullable ShelfItem copy) {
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
     * The same ContentValues instance backs every setter, so values changed after this call are
     * seen by the caller.
     */
    public ContentValues asContentValues() {
      return values;
    }

    public ShelfItem.ShelfItemValues setUserId(long newValue) {
      values.put(USERID, newValue);
      return this;
    }

    public ShelfItem.ShelfItemValues setBookId(String newValue) {
      values.put(BOOKID, newValue);
      return this;
    }

    public ShelfItem.ShelfItemValues setCategoryId(long newValue) {
      values.put(CATEGORYID, newValue);
      return this;
    }

    public ShelfItem.ShelfItemValues setUpdateTime(Long newValue) {
      values.put(UPDATETIME, newValue);
      return this;
    }

    public ShelfItem.ShelfItemValues setLastReadTime(Long newValue) {
      values.put(LASTREADTIME, newValue);
      return this;
    }

    public ShelfItem.ShelfItemValues setSyncStatus(Long newValue) {
      values.put(SYNCSTATUS, newValue);
      return this;
    }
  }

  final class ShelfItemCursorMapper<T extends ShelfItem> implements CursorMapper<T> {
    private final ShelfItemFactory<T> factory;

    public ShelfItemCursorMapper(ShelfItemFactory<T> factory) {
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
   * The order of the parameters is the cursor order 0 to 5 used by ShelfItemCursorMapper.
   */
  interface ShelfItemCreator<T extends ShelfItem> {
    T create(long userId, @NonNull String bookId, long categoryId,
        @Nullable Long updateTime, @Nullable Long lastReadTime, @Nullable Long syncStatus);
  }
}
