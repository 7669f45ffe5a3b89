/*
 * Maps banner rows between SQLite and a caller-chosen Banner implementation. BannerFactory holds
 * the BannerCreator and hands out a BannerCursorMapper for reads and a BannerValues for writes,
 * and the mapper calls back into that creator for each row. Reads go by cursor position while
 * writes go by column name, so the query's column order and the creator's parameter order must
 * agree.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

public interface Banner {
  /**
   * Column keys used by BannerValues. Their declaration order is not the cursor order: the mapper
   * expects imageUrl at position 0, userId at position 4 and type at position 5.
   */
  String USERID = "userId";

  String IMAGEURL = "imageUrl";

  String ACTIONURL = "actionUrl";

  String TYPE = "type";

  String STARTTIME = "startTime";

  String ENDTIME = "endTime";

  @Nullable String getUserId();

  @Nullable String getImageUrl();

  @Nullable String getActionUrl();

  @Nullable Long getType();

  @Nullable Long getStartTime();

  @Nullable Long getEndTime();

  final class BannerFactory<T extends Banner> {
    public final Banner.BannerCreator<T> creator;

    public BannerFactory(Banner.BannerCreator<T> creator) {
      this.creator = creator;
    }

    /**
     * A null banner is accepted and yields empty values, because the constructor then skips
     * copying.
     */
    public Banner.BannerValues toValues(Banner banner) {
      return new Banner.BannerValues(banner);
    }

    public Banner.BannerCursorMapper<T> toMapper() {
      return new Banner.BannerCursorMapper<>(this);
    }
  }

  final class BannerValues {
    protected final ContentValues values = new ContentValues();

    /**
     * With a copy, all six columns are put, including those whose getters return null, which are
     * stored as SQL NULL rather than left out.
     */
    BannerValues(@Nullable Banner copy) {
      if(copy != null) {
        setImageUrl(copy.getImageUrl());
        setActionUrl(copy.getActionUrl());
        setStartTime(copy.getStartTime());
        setEndTime(copy.getEndTime());
        setUserId(copy.getUserId());
        setType(copy.getType());
      }
    }

    /**
     * Returns the builder's own ContentValues rather than a copy, so setters called afterwards
     * still change what the caller holds.
     */
    public ContentValues asContentValues() {
      return values;
    }

    public Banner.BannerValues setUserId(String newValue) {
      values.put(USERID, newValue);
      return this;
    }

    public Banner.BannerValues setImageUrl(String newValue) {
      values.put(IMAGEURL, newValue);
      return this;
    }

    public Banner.BannerValues setActionUrl(String newValue) {
      values.put(ACTIONURL, newValue);
      return this;
    }

    public Banner.BannerValues setType(Long newValue) {
      values.put(TYPE, newValue);
      return this;
    }

    public Banner.BannerValues setStartTime(Long newValue) {
      values.put(STARTTIME, newValue);
      return this;
    }

    public Banner.BannerValues setEndTime(Long newValue) {
      values.put(ENDTIME, newValue);
      return this;
    }
  }

  final class BannerCursorMapper<T extends Banner> implements CursorMapper<T> {
    private final BannerFactory<T> factory;

    public BannerCursorMapper(BannerFactory<T> factory) {
      this.factory = factory;
    }

    /**
     * Example: a row (imageUrl, actionUrl, 100, NULL, userId, 2) becomes create(imageUrl,
     * actionUrl, 100L, null, userId, 2L). All six columns go through isNull, so any of them may be
     * NULL.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      // Reads by position in the AppActivity table's column order.
      return factory.creator.create(
          cursor.isNull(0) ? null : cursor.getString(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getLong(2),
          cursor.isNull(3) ? null : cursor.getLong(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getLong(5)
      );
    }
  }

  /**
   * Parameters follow the cursor column order. Keep this signature and the mapper in step.
   */
  interface BannerCreator<T extends Banner> {
    T create(@Nullable String imageUrl, @Nullable String actionUrl,
        @Nullable Long startTime, @Nullable Long endTime, @Nullable String userId,
        @Nullable Long type);
  }
}
