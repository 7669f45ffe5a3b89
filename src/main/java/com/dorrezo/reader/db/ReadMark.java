/*
 * Stores reading marks in the ReadMark table of the database opened by SearchDatabaseHelper, which
 * is reached through the application context held by App. New marks are built by createMark, which
 * the CREATOR table's factory also calls, and rows read back become ReadMark objects through
 * MAPPER. The static helpers build SQL with placeholders, bind the book, user, chapter and
 * progress values as arguments, and fetch a readable or writable database from the helper on each
 * call. Marks with userId 0 form the guest set that assignUserToGuestMarks rewrites, and
 * insertMark first asks isMarkAbsent.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.ChapterContent;
import com.dorrezo.reader.db.entity.ChapterContent.ChapterContentFactory;
import com.dorrezo.reader.db.entity.ChapterContent.ChapterContentTable;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ReadMark implements ChapterContent {

  /**
   * Built in the static block from a factory that forwards every argument to createMark, so
   * objects this table creates come from the same place as marks created in code.
   */
  public static final ChapterContentTable<ReadMark> CREATOR;
  /**
   * Taken from CREATOR once, after CREATOR is set; every query method below uses it to turn each
   * cursor row into a ReadMark.
   */
  public static final app.data.mapper.CursorMapper<ReadMark> MAPPER;

  /**
   * Single place that picks the concrete class for a new mark; bookId and text are marked
   * non-null, and every other value may be null.
   */
  public static ReadMark createMark(@NonNull String bookId, @Nullable Long userId,
      @Nullable Long chapterIndex, @Nullable Long progress, @Nullable Long progress2, @Nullable Long progress3, @Nullable String title, @NonNull String text,
      @Nullable Long createTime) {
    return new ReadMark2(bookId, userId, chapterIndex, progress, progress2, progress3, title, text,
        createTime);
  }

  static {

    String TABLE = ReadMark.class.getSimpleName().toLowerCase();

    CREATOR = new ChapterContentTable<>(new ChapterContentFactory<ReadMark>() {
      @Override
      public ReadMark create(@NonNull String bookId, @Nullable Long userId, @Nullable Long chapterIndex,
          @Nullable Long progress, @Nullable Long progress2, @Nullable Long progress3, @Nullable String title,
          @NonNull String text, @Nullable Long createTime) {
        return createMark(bookId, userId, chapterIndex, progress, progress2, progress3, title, text, createTime);
      }
    });

    // Must run after CREATOR is assigned, since the mapper is obtained from it; swapping the two
    // statements would dereference a null field.
    MAPPER = CREATOR.cursorMapper();
  }

  /**
   * Removes the marks matching all four keys, with the values bound as arguments rather than
   * spliced into the SQL. Any exception, including a failure to open the database, is printed and
   * swallowed, so the caller gets no sign of whether a row was deleted.
   */
  public static void deleteMark(String bookId, String userId, String chapeterIndex, long progess) {
    try {
      SearchDatabaseHelper helper =
          SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
      SQLiteDatabase database = helper.getWritableDatabase();
      StringBuilder builder = new StringBuilder();
      builder.append("delete from ");
      builder.append("ReadMark ");
      builder.append("where ");
      builder.append("ReadMark.bookId");
      builder.append(" = ");
      builder.append("?");
      builder.append(" AND ");
      builder.append("userId");
      builder.append("= ");
      builder.append("?");
      builder.append(" AND ");
      builder.append("chapterIndex");
      builder.append("= ");
      builder.append("?");
      builder.append(" AND ");
      builder.append("progress");
      builder.append("= ");
      builder.append("?");
      database.execSQL(builder.toString(), new Object[] {
          bookId, userId, chapeterIndex, progess
      });
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns -1 when a mark with the same book, user, chapter and progress already exists.
   * Otherwise it returns what insertWithOnConflict gives: the new row ID, or -1 on error. With
   * CONFLICT_REPLACE, a row that clashes on a table constraint is replaced rather than rejected.
   */
  public static long insertMark(ReadMark readMark) {
    String bookId = readMark.getBookId();
    // String.valueOf turns a null Long into the text null, and that text is what isMarkAbsent then
    // matches.
    String userId = String.valueOf(readMark.getUserId());
    String chapterIndex = String.valueOf(readMark.getChapterIndex());
    // Progress is read back through its string form, so it must be non-null and fit in an int; a
    // null progress or a value outside the int range makes parseInt throw NumberFormatException,
    // which this method does not catch.
    int progress = Integer.parseInt(String.valueOf(readMark.getProgress()));
    boolean result = isMarkAbsent(bookId, userId, chapterIndex, progress);
    if (result) {
      SearchDatabaseHelper helper =
          SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
      SQLiteDatabase database = helper.getWritableDatabase();
      long count = database.insertWithOnConflict("ReadMark", null, CREATOR.toValues(readMark).asContentValues(),
          SQLiteDatabase.CONFLICT_REPLACE);
      return count;
    }
    return -1;
  }

  /**
   * Returns all marks of one user in one book, newest createTime first, or an empty list when none
   * match; like the other query methods here, it is synchronized on the class.
   */
  public static synchronized List<ReadMark> queryMarks(String bookId, String userId) {

    SearchDatabaseHelper helper =
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
    List<ReadMark> marks = new ArrayList<>();

    StringBuilder builder = new StringBuilder();
    builder.append("SELECT ").append("*").append("\n");
    builder.append("FROM ").append("ReadMark").append("\n");
    builder.append("WHERE ").append("ReadMark.bookId").append(" = ").append("?").append(" AND");
    builder.append("  ").append("ReadMark.userId").append(" = ").append("?").append("\n");
    builder.append("ORDER BY ").append("ReadMark.createTime DESC");
    Cursor cursor = helper.getReadableDatabase().rawQuery(builder.toString(), new String[] {
        bookId, userId
    });
    while (cursor.moveToNext()) {
      ReadMark mark = MAPPER.map(cursor);
      marks.add(mark);
    }
    cursor.close();
    return marks;
  }

  /**
   * Returns every mark stored with userId 0, the same rows assignUserToGuestMarks later rewrites;
   * with no ORDER BY, the order is whatever SQLite returns.
   */
  public static synchronized List<ReadMark> queryGuestMarks() {

    SearchDatabaseHelper helper =
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
    List<ReadMark> marks = new ArrayList<>();

    StringBuilder builder = new StringBuilder();
    builder.append("SELECT ").append("*").append("\n");
    builder.append("FROM ").append("ReadMark").append("\n");
    builder.append("WHERE ").append("ReadMark.userId").append(" = ").append("0");
    Cursor cursor = helper.getReadableDatabase().rawQuery(builder.toString(), null);
    while (cursor.moveToNext()) {
      ReadMark mark = MAPPER.map(cursor);
      marks.add(mark);
    }
    cursor.close();
    return marks;
  }

  /**
   * True when at least one mark exists for this book, user and chapter; each match is still mapped
   * into a list that is only checked for emptiness.
   */
  public static synchronized boolean hasMarkForChapter(String bookId, String userId,
      String chapterIndex) {

    SearchDatabaseHelper helper =
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
    List<ReadMark> marks = new ArrayList<>();

    StringBuilder builder = new StringBuilder();
    builder.append("SELECT ").append("*").append("\n");
    builder.append("FROM ").append("ReadMark").append("\n");
    builder.append("WHERE ").append("ReadMark.bookId").append(" = ").append("?").append(" AND");
    builder.append("  ").append("ReadMark.userId").append(" = ").append("?").append(" AND");
    builder.append(" ")
        .append("ReadMark.chapterIndex")
        .append(" = ")
        .append("?")
        .append("\n");
    builder.append("ORDER BY ").append("ReadMark.createTime DESC");
    Cursor cursor = helper.getReadableDatabase().rawQuery(builder.toString(), new String[] {
        bookId, userId, chapterIndex
    });
    while (cursor.moveToNext()) {
      ReadMark mark = MAPPER.map(cursor);
      marks.add(mark);
    }
    cursor.close();
    return marks.isEmpty() ? false : true;
  }

  /**
   * True when no row matches all four keys, which insertMark takes as leave to insert. Progress is
   * bound as its decimal text, so 1200 is sent as "1200".
   */
  public static synchronized boolean isMarkAbsent(String bookId, String userId,
      String chapterIndex, int progress) {

    SearchDatabaseHelper helper =
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
    List<ReadMark> marks = new ArrayList<>();

    StringBuilder builder = new StringBuilder();
    builder.append("SELECT ").append("*").append("\n");
    builder.append("FROM ").append("ReadMark").append("\n");
    builder.append("WHERE ").append("ReadMark.bookId").append(" = ").append("?").append(" AND");
    builder.append("  ").append("ReadMark.userId").append(" = ").append("?").append(" AND");
    builder.append(" ")
        .append("ReadMark.chapterIndex")
        .append(" = ")
        .append("?")
        .append(" AND");
    builder.append(" ").append("ReadMark.progress").append(" = ").append("?").append("\n");
    builder.append("ORDER BY ").append("ReadMark.createTime DESC");
    Cursor cursor = helper.getReadableDatabase().rawQuery(builder.toString(), new String[] {
        bookId, userId, chapterIndex, String.valueOf(progress)
    });
    while (cursor.moveToNext()) {
      ReadMark mark = MAPPER.map(cursor);
      marks.add(mark);
    }
    cursor.close();
    return marks.isEmpty();
  }

  /**
   * True when some mark in the chapter has progress between startProgess and endProgess inclusive.
   * For 100 and 200, marks at 100, 150 and 200 match, while a start above the end matches nothing.
   */
  public static synchronized boolean hasMarkInRange(String bookId, String userId,
      String chapterIndex, int startProgess, int endProgess) {

    SearchDatabaseHelper helper = null;
    List<ReadMark> marks = new ArrayList<>();

    Cursor cursor = null;
    try {
      helper = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
      StringBuilder builder = new StringBuilder();
      builder.append("SELECT ").append("*").append("\n");
      builder.append("FROM ").append("ReadMark").append("\n");
      builder.append("WHERE ").append("ReadMark.bookId").append(" = ").append("?").append(" AND");
      builder.append("  ").append("ReadMark.userId").append(" = ").append("?").append(" AND");
      builder.append(" ")
          .append("ReadMark.chapterIndex")
          .append(" = ")
          .append("?")
          .append(" AND");
      builder.append(" ").append("ReadMark.progress").append(" >= ").append("?").append(" AND");
      builder.append("  ").append("ReadMark.progress").append(" <= ").append("?").append("\n");
      builder.append("ORDER BY ").append("ReadMark.createTime DESC");
      cursor = helper.getReadableDatabase()
          .rawQuery(builder.toString(), new String[] {
              bookId, userId, chapterIndex, String.valueOf(startProgess), String.valueOf(endProgess)
          });
      while (cursor.moveToNext()) {
        ReadMark mark = MAPPER.map(cursor);
        marks.add(mark);
      }
    } catch (Exception e) {
      // a failed query keeps the marks read so far
    } finally {
      // Runs on both the normal and the exception path, so the cursor is released even when the
      // query or the mapping of a row throws.
      if (cursor != null) {
        cursor.close();
      }
    }
    return marks.isEmpty() ? false : true;
  }

  /**
   * Moves every guest mark (userId 0) to the given user in one UPDATE, after which queryGuestMarks
   * finds none of them. Unlike deleteMark, a failure here is not caught and reaches the caller.
   */
  public static void assignUserToGuestMarks(String userId) {
    SearchDatabaseHelper helper =
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext());
    SQLiteDatabase database = helper.getWritableDatabase();

    StringBuilder builder = new StringBuilder();
    builder.append("UPDATE ").append("ReadMark");
    builder.append(" SET ");
    builder.append("userId").append("=").append("?");
    builder.append(" ");
    builder.append("WHERE ").append("userId").append("=").append("0");
    database.execSQL(builder.toString(), new Object[] {
        userId
    });
  }

}
