package com.dorrezo.reader.search.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.HashSet;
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
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[] {"DBUser", "book", "bookShelf", "ReadLog", "ReadMark", "SearchHistory",
                "Splash", "download", "DBAudioChapter", "DBPlayHistory", "DBPlayEvent", "DBGuardain", "AppActivity"}) {
            assertTrue(t + " in " + tables, tables.contains(t));
        }
        ContentValues v = new ContentValues();
        v.put("userId", 7);
        v.put("word", "三体");
        v.put("type", 1);
        v.put("updateTime", 1000L);
        db.insert("SearchHistory", null, v);
        try (Cursor c = db.rawQuery("SELECT word FROM SearchHistory WHERE userId = ?", new String[] {"7"})) {
            assertTrue(c.moveToFirst());
            assertEquals("三体", c.getString(0));
        }
    }
}
