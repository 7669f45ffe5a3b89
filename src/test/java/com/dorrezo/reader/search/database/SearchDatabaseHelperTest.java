/*
 * Checks the app's SQLite helper in two cases. A fresh database holds all of the app's tables and
 * can store and read back a search-history row. A file written as version 4 by an older install is
 * upgraded to version 22 on open, keeping its user row. The second test deletes the database file
 * both before and after its run, so the old-format file never carries into another test.
 */
package com.dorrezo.reader.search.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchDatabaseHelperTest {

    @Test
    public void createsTheAppTablesAndKeepsARow() {
        SQLiteDatabase db = SearchDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table in the file; collecting the names into a set makes the
        // checks below independent of order.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[] {"DBUser", "book", "bookShelf", "ReadLog", "ReadMark", "SearchHistory",
                "Splash", "download", "DBAudioChapter", "DBPlayHistory", "DBPlayEvent", "DBGuardain", "AppActivity"}) {
            // The failure message includes the tables that were found, so a missing one is easy to
            // spot.
            assertTrue(t + " in " + tables, tables.contains(t));
        }
        ContentValues v = new ContentValues();
        v.put("userId", 7);
        v.put("word", "三体");
        v.put("type", 1);
        v.put("updateTime", 1000L);
        // insert reports failure by returning -1 rather than throwing, so it is the query below
        // that proves the row was stored.
        db.insert("SearchHistory", null, v);
        try (Cursor c = db.rawQuery("SELECT word FROM SearchHistory WHERE userId = ?", new String[] {"7"})) {
            assertTrue(c.moveToFirst());
            assertEquals("三体", c.getString(0));
        }
    }

    @Test
    public void aVersion4DatabaseFromAnOlderInstallUpgradesAndOpens() {
        SearchDatabaseHelper helper = SearchDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Takes the path the helper uses, then closes the helper so the file can be deleted and
        // replaced.
        String path = helper.getWritableDatabase().getPath();
        helper.close();
        SQLiteDatabase.deleteDatabase(new File(path));
        // An older install's file: version 4's DBUser and book (the tables later steps change), one user.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE DBUser (userId INTEGER NOT NULL PRIMARY KEY, name TEXT, nickName TEXT, balance TEXT,"
                + " subBalance TEXT, avatarUrl TEXT, mobileNum TEXT, deviceOnly INTEGER, token TEXT, status INTEGER)");
        old.execSQL("CREATE TABLE book (bookId TEXT NOT NULL PRIMARY KEY, name TEXT, author TEXT, coverUrl TEXT,"
                + " description TEXT, publisher TEXT, fileFormat TEXT DEFAULT 'txt', isReward INTEGER DEFAULT 0,"
                + " isFinished INTEGER DEFAULT 0, isLimitFree INTEGER DEFAULT 0, limitFreeStartTime INTEGER,"
                + " limitFreeEndTime INTEGER, maxFreeChapter INTEGER DEFAULT 0, totalChapters INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 1, updateDate INTEGER, insertTime INTEGER, lastChapterTitle String,"
                + " publisherCode String)");
        old.execSQL("INSERT INTO DBUser (userId, nickName, token, status) VALUES (7, '读者', 't7', 1)");
        // Stamping version 4 makes the helper's next open run its upgrade from version 4.
        old.setVersion(4);
        old.close();

        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Opening runs the upgrade, and the file must end at version 22.
            assertEquals(22, db.getVersion());
            List<String> splash = new ArrayList<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(Splash)", null)) {
                while (c.moveToNext()) splash.add(c.getString(1));
            }
            // Splash is absent from the old file, so the upgrade must create it with these
            // columns, in this order.
            assertEquals("[id, imageUrl, actionUrl, startTime, endTime, fullScreen, adType]", splash.toString());
            try (Cursor c = db.rawQuery("SELECT nickName, isAdUser FROM DBUser WHERE userId = 7", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("读者", c.getString(0));
                // The user row survives the upgrade, and its isAdUser column reads 0.
                assertEquals(0, c.getInt(1));
            }
        } finally { // the next test gets a fresh database again
            helper.close();
            SQLiteDatabase.deleteDatabase(new File(path));
        }
    }
}
