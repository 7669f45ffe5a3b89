/*
 * Describes a book row three ways: as column-name constants, as the getters a row type implements,
 * and as two converters between rows and objects. On the write path, BookValues copies a
 * BookModel, or starts empty, into ContentValues keyed by the constants. On the read path,
 * BookCursorMapper reads cursor columns by index and passes the 29 values to the BookCreator held
 * by the BookFactory, which builds the T. The two paths share nothing but the column set. Query
 * column order must therefore match the creator's parameter order, while write order does not
 * matter.
 */
package com.dorrezo.reader.db.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import app.data.mapper.CursorMapper;

/**
 * Row contract for books. Flags such as isReward, hasVip and isShowAd are nullable Longs, not
 * booleans. Type is a String here, while Banner stores its type as a Long.
 */
public interface BookModel {
  /**
   * Column names that BookValues uses as ContentValues keys. BookCursorMapper never reads these
   * constants and goes by column index instead, so renaming one changes writes but not reads.
   */
  String BOOKID = "bookId";

  String NAME = "name";

  String AUTHOR = "author";

  String DESCRIPTION = "description";

  String COVERURL = "coverUrl";

  String FILEFORMAT = "fileFormat";

  /**
   * Like the other is- and has- flags, this column is a Long. Nothing here turns it into a
   * boolean, and null stays distinct from 0.
   */
  String ISREWARD = "isReward";

  String ISFINISHED = "isFinished";

  String ISLIMITFREE = "isLimitFree";

  String LIMITFREESTARTTIME = "limitFreeStartTime";

  String LIMITFREEENDTIME = "limitFreeEndTime";

  String MAXFREECHAPTER = "maxFreeChapter";

  String TOTALCHAPTERS = "totalChapters";

  String STATUS = "status";

  String UPDATEDATE = "updateDate";

  String INSERTTIME = "insertTime";

  String LASTCHAPTERTITLE = "lastChapterTitle";

  String PUBLISHERCODE = "publisherCode";

  String PUBLISHER = "publisher";

  String COMMENTSNUM = "commentsNum";

  String TYPE = "type";

  String PLAYER = "player";

  String DESURL = "desUrl";

  String LASTCHAPTERUPDATETIME = "lastChapterUpdateTime";

  String BOOKSIZE = "bookSize";

  String CLASSNAME = "className";

  String HASVIP = "hasVip";

  String SELLTYPE = "sellType";

  String ISSHOWAD = "isShowAd";

  /**
   * This is the only column declared non-null. The mapper reads it without a null check.
   */
  @NonNull String getBookId();

  /**
   * Named without the get prefix, like type(). The BookValues constructor calls both under these
   * exact names, so renaming either breaks that copy.
   */
  @Nullable String name();

  @Nullable String getAuthor();

  @Nullable String getDescription();

  @Nullable String getCoverUrl();

  @Nullable String getFileFormat();

  @Nullable Long getIsReward();

  @Nullable Long getIsFinished();

  @Nullable Long getIsLimitFree();

  @Nullable Long getLimitFreeStartTime();

  @Nullable Long getLimitFreeEndTime();

  @Nullable Long getMaxFreeChapter();

  @Nullable Long getTotalChapters();

  @Nullable Long getStatus();

  @Nullable Long getUpdateDate();

  @Nullable Long getInsertTime();

  @Nullable String getLastChapterTitle();

  @Nullable String getPublisherCode();

  @Nullable String getPublisher();

  @Nullable Long getCommentsNum();

  @Nullable String type();

  @Nullable String getPlayer();

  @Nullable String getDesUrl();

  @Nullable Long getLastChapterUpdateTime();

  @Nullable Long getBookSize();

  @Nullable String getClassName();

  @Nullable Long getHasVip();

  @Nullable Long getSellType();

  @Nullable Long getIsShowAd();

  /**
   * Holds the creator that every mapper from this factory calls. Each toMapper call returns a new
   * mapper bound to this factory.
   */
  final class BookFactory<T extends BookModel> {
    /**
     * Public and final. Each mapper reaches the creator through this field on every map call
     * rather than keeping its own copy.
     */
    public final BookModel.BookCreator<T> creator;

    /**
     * There is no null check: a null creator is stored and only fails, with a
     * NullPointerException, when the first row is mapped.
     */
    public BookFactory(BookModel.BookCreator<T> creator) {
      this.creator = creator;
    }

    /**
     * A null book yields empty values, because the constructor accepts null.
     */
    public BookModel.BookValues toValues(BookModel book) {
      // Callers outside this package build BookValues here, because the BookValues constructor is
      // package-private.
      return new BookModel.BookValues(book);
    }

    /**
     * Builds a fresh mapper on each call; all mappers from one factory share the same creator.
     */
    public BookModel.BookCursorMapper<T> toMapper() {
      return new BookModel.BookCursorMapper<>(this);
    }
  }

  final class BookValues {
    /**
     * One ContentValues per BookValues. The constructor and setters fill it, and it is never
     * replaced.
     */
    protected final ContentValues values = new ContentValues();

    /**
     * Copies all 29 columns. A null getter writes an explicit null rather than omitting the key,
     * so an update built from a copy sets those columns to NULL instead of leaving them unchanged.
     */
    BookValues(@Nullable BookModel copy) {
      // A null copy skips every put, leaving an empty map that later setters fill key by key.
      if(copy != null) {
        // Call order here is free because ContentValues is keyed by column name; the positional
        // cursor read has no such freedom.
        setBookId(copy.getBookId());
        setName(copy.name());
        setAuthor(copy.getAuthor());
        setCoverUrl(copy.getCoverUrl());
        setDescription(copy.getDescription());
        setPublisher(copy.getPublisher());
        setFileFormat(copy.getFileFormat());
        setIsReward(copy.getIsReward());
        setIsFinished(copy.getIsFinished());
        setIsLimitFree(copy.getIsLimitFree());
        setLimitFreeStartTime(copy.getLimitFreeStartTime());
        setLimitFreeEndTime(copy.getLimitFreeEndTime());
        setMaxFreeChapter(copy.getMaxFreeChapter());
        setTotalChapters(copy.getTotalChapters());
        setStatus(copy.getStatus());
        setUpdateDate(copy.getUpdateDate());
        setInsertTime(copy.getInsertTime());
        setLastChapterTitle(copy.getLastChapterTitle());
        setPublisherCode(copy.getPublisherCode());
        setCommentsNum(copy.getCommentsNum());
        setType(copy.type());
        setPlayer(copy.getPlayer());
        setDesUrl(copy.getDesUrl());
        setLastChapterUpdateTime(copy.getLastChapterUpdateTime());
        setBookSize(copy.getBookSize());
        setClassName(copy.getClassName());
        setHasVip(copy.getHasVip());
        setSellType(copy.getSellType());
        setIsShowAd(copy.getIsShowAd());
      }
    }

    /**
     * Returns the backing map itself, not a snapshot. Setters called afterwards still affect it.
     */
    public ContentValues asContentValues() {
      return values;
    }

    /**
     * Each setter puts one key and returns this for chaining. For example,
     * factory.toValues(null).setBookId("b1").setName("Title") yields a map with exactly two keys.
     * Putting the same key twice keeps the last value, and a null argument stores an explicit
     * null.
     */
    public BookModel.BookValues setBookId(String newValue) {
      values.put(BOOKID, newValue);
      return this;
    }

    public BookModel.BookValues setName(String newValue) {
      values.put(NAME, newValue);
      return this;
    }

    public BookModel.BookValues setAuthor(String newValue) {
      values.put(AUTHOR, newValue);
      return this;
    }

    public BookModel.BookValues setCoverUrl(String newValue) {
      values.put(COVERURL, newValue);
      return this;
    }

    public BookModel.BookValues setDescription(String newValue) {
      values.put(DESCRIPTION, newValue);
      return this;
    }

    public BookModel.BookValues setPublisher(String newValue) {
      values.put(PUBLISHER, newValue);
      return this;
    }

    public BookModel.BookValues setFileFormat(String newValue) {
      values.put(FILEFORMAT, newValue);
      return this;
    }

    /**
     * The Long setters use ContentValues' Long overload, so the value keeps its numeric type; a
     * null still lands as an explicit null entry.
     */
    public BookModel.BookValues setIsReward(Long newValue) {
      values.put(ISREWARD, newValue);
      return this;
    }

    public BookModel.BookValues setIsFinished(Long newValue) {
      values.put(ISFINISHED, newValue);
      return this;
    }

    public BookModel.BookValues setIsLimitFree(Long newValue) {
      values.put(ISLIMITFREE, newValue);
      return this;
    }

    public BookModel.BookValues setLimitFreeStartTime(Long newValue) {
      values.put(LIMITFREESTARTTIME, newValue);
      return this;
    }

    public BookModel.BookValues setLimitFreeEndTime(Long newValue) {
      values.put(LIMITFREEENDTIME, newValue);
      return this;
    }

    public BookModel.BookValues setMaxFreeChapter(Long newValue) {
      values.put(MAXFREECHAPTER, newValue);
      return this;
    }

    public BookModel.BookValues setTotalChapters(Long newValue) {
      values.put(TOTALCHAPTERS, newValue);
      return this;
    }

    public BookModel.BookValues setStatus(Long newValue) {
      values.put(STATUS, newValue);
      return this;
    }

    public BookModel.BookValues setUpdateDate(Long newValue) {
      values.put(UPDATEDATE, newValue);
      return this;
    }

    public BookModel.BookValues setInsertTime(Long newValue) {
      values.put(INSERTTIME, newValue);
      return this;
    }

    public BookModel.BookValues setLastChapterTitle(String newValue) {
      values.put(LASTCHAPTERTITLE, newValue);
      return this;
    }

    public BookModel.BookValues setPublisherCode(String newValue) {
      values.put(PUBLISHERCODE, newValue);
      return this;
    }

    public BookModel.BookValues setCommentsNum(Long newValue) {
      values.put(COMMENTSNUM, newValue);
      return this;
    }

    public BookModel.BookValues setType(String newValue) {
      values.put(TYPE, newValue);
      return this;
    }

    public BookModel.BookValues setPlayer(String newValue) {
      values.put(PLAYER, newValue);
      return this;
    }

    public BookModel.BookValues setDesUrl(String newValue) {
      values.put(DESURL, newValue);
      return this;
    }

    public BookModel.BookValues setLastChapterUpdateTime(Long newValue) {
      values.put(LASTCHAPTERUPDATETIME, newValue);
      return this;
    }

    public BookModel.BookValues setBookSize(Long newValue) {
      values.put(BOOKSIZE, newValue);
      return this;
    }

    public BookModel.BookValues setClassName(String newValue) {
      values.put(CLASSNAME, newValue);
      return this;
    }

    public BookModel.BookValues setHasVip(Long newValue) {
      values.put(HASVIP, newValue);
      return this;
    }

    public BookModel.BookValues setSellType(Long newValue) {
      values.put(SELLTYPE, newValue);
      return this;
    }

    public BookModel.BookValues setIsShowAd(Long newValue) {
      values.put(ISSHOWAD, newValue);
      return this;
    }
  }

  /**
   * Holds only the factory, so one mapper can be reused for every row of a cursor and for any
   * cursor with the same column layout.
   */
  final class BookCursorMapper<T extends BookModel> implements CursorMapper<T> {
    private final BookFactory<T> factory;

    public BookCursorMapper(BookFactory<T> factory) {
      this.factory = factory;
    }

    /**
     * Reads the row the cursor currently points at and never moves the cursor, so the caller must
     * position it first, for example after moveToNext returns true.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      // Column 0 is read without a null check to match the non-null bookId. Every other column
      // maps NULL to null. Positions follow the creator's parameter order, which puts publisher at
      // index 6, ahead of the flag columns. In the constant list, publisher comes after
      // publisherCode. For example, index 17 is lastChapterTitle and index 18 is publisherCode.
      // String and Long reads alternate, so a column moved in the query can fail to read or land
      // in the wrong field.
      return factory.creator.create(
          cursor.getString(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getString(6),
          cursor.isNull(7) ? null : cursor.getLong(7),
          cursor.isNull(8) ? null : cursor.getLong(8),
          cursor.isNull(9) ? null : cursor.getLong(9),
          cursor.isNull(10) ? null : cursor.getLong(10),
          cursor.isNull(11) ? null : cursor.getLong(11),
          cursor.isNull(12) ? null : cursor.getLong(12),
          cursor.isNull(13) ? null : cursor.getLong(13),
          cursor.isNull(14) ? null : cursor.getLong(14),
          cursor.isNull(15) ? null : cursor.getLong(15),
          cursor.isNull(16) ? null : cursor.getLong(16),
          cursor.isNull(17) ? null : cursor.getString(17),
          cursor.isNull(18) ? null : cursor.getString(18),
          cursor.isNull(19) ? null : cursor.getLong(19),
          cursor.isNull(20) ? null : cursor.getString(20),
          cursor.isNull(21) ? null : cursor.getString(21),
          cursor.isNull(22) ? null : cursor.getString(22),
          cursor.isNull(23) ? null : cursor.getLong(23),
          cursor.isNull(24) ? null : cursor.getLong(24),
          cursor.isNull(25) ? null : cursor.getString(25),
          cursor.isNull(26) ? null : cursor.getLong(26),
          cursor.isNull(27) ? null : cursor.getLong(27),
          cursor.isNull(28) ? null : cursor.getLong(28)
      );
    }
  }

  /**
   * Takes 29 values in cursor column order. Swapping two neighbouring parameters of the same type
   * still compiles, so reorder this signature and the mapper together.
   */
  interface BookCreator<T extends BookModel> {
    /**
     * Parameters and cursor columns line up one to one: column 7 becomes isReward and column 28
     * becomes isShowAd. A row whose column 7 holds NULL passes null, while a stored 0 passes 0L,
     * so an implementation can tell an unset flag from zero.
     */
    T create(@NonNull String bookId, @Nullable String name, @Nullable String author,
        @Nullable String description, @Nullable String coverUrl, @Nullable String fileFormat,
        @Nullable String publisher, @Nullable Long isReward, @Nullable Long isFinished,
        @Nullable Long isLimitFree, @Nullable Long limitFreeStartTime,
        @Nullable Long limitFreeEndTime, @Nullable Long maxFreeChapter,
        @Nullable Long totalChapters, @Nullable Long status, @Nullable Long updateDate,
        @Nullable Long insertTime, @Nullable String lastChapterTitle,
        @Nullable String publisherCode, @Nullable Long commentsNum, @Nullable String type,
        @Nullable String player, @Nullable String desUrl, @Nullable Long lastChapterUpdateTime,
        @Nullable Long bookSize, @Nullable String className, @Nullable Long hasVip,
        @Nullable Long sellType, @Nullable Long isShowAd);
  }
}
