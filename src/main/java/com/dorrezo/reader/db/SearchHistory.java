/*
 * Keeps each user's search words in the SearchHistory table of the helper's database and reads
 * them back as SearchHistory objects. Every operation opens the same helper singleton through the
 * application context, so no caller passes a database. Reads map cursor rows through readers taken
 * from entityMapper, which builds each object with create; writes bind userId and word as
 * parameters. The three query methods are synchronized on the class, so only one of them runs at a
 * time; insert, delete and update are not.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.WordRecord;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;

import app.data.mapper.CursorMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史表
 */
public abstract class SearchHistory implements WordRecord{
    private static final String TAG = SearchHistory.class.getSimpleName().toLowerCase();
    /**
     * Builds each entity through a factory that passes its five values to create, so every mapped
     * row becomes a SearchHistoryRow.
     */
    public static final WordRecordTable<SearchHistory> entityMapper = new WordRecordTable<SearchHistory>(new WordRecordFactory<SearchHistory>() {
        @Override
        public SearchHistory create(long id, @Nullable Long userId, @Nullable String word, @Nullable Long type, @Nullable Long updateTime) {
            return SearchHistory.create(id, userId, word, type, updateTime);
        }
    });

    public static SearchHistory create(long id, @Nullable Long userId, @Nullable String word, @Nullable Long type, @Nullable Long updateTime) {
        return new SearchHistoryRow(id, userId, word, type, updateTime);
    }

    /**
     * Each query has its own reader: queryRecent uses this one, queryByWordLike the next and
     * queryByWord the last.
     */
    public final static CursorMapper<SearchHistory> recentRowReader = entityMapper.recordMapper();
    public final static CursorMapper<SearchHistory> likeRowReader = entityMapper.rowMapper();
    public final static CursorMapper<SearchHistory> wordRowReader = entityMapper.cursorMapper();


    public static void deleteWord(String word, String userId) {
        // Removes every row with this word and user, however many there are. The userId string
        // still matches the INTEGER column because SQLite gives the bound value the column's
        // numeric affinity.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete(
                "SearchHistory",
                "word=?" + " AND " + "userId=?",
                new String[]{word, userId});
    }

    public static long insertWord(SearchHistory history) {
        // _id is the only key in the table, so a row whose _id already exists is replaced rather
        // than rejected. The call returns the row id, or -1 when the insert fails.
        return SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().insertWithOnConflict(
                "SearchHistory", null,
                entityMapper.toValues(history).asContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    //返回为10条数据
    public static synchronized List<SearchHistory> queryRecent(String userId) {
        // Newest first, capped at ten rows; a user with three searches gets three.
        String sql = "SELECT * FROM SearchHistory WHERE userId=? " + " ORDER BY SearchHistory.updateTime DESC" + " LIMIT " + 10;
        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase()
                .rawQuery(sql, new String[]{userId});
        List<SearchHistory> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(recentRowReader.map(cursor));
        }
        cursor.close();
        return list;
    }

    // 只读取第一条匹配记录
    public static synchronized List<SearchHistory> queryByWord(String userId, String word) {
        String sql = "SELECT * FROM SearchHistory WHERE userId=? AND word = ?" ;

        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase()
                .rawQuery(sql, new String[]{userId, word});
        List<SearchHistory> list = new ArrayList<>();
        // Reads only the first matching row, so the list holds zero or one entry even when several
        // rows share the word.
        if (cursor.moveToNext()) {
            list.add(wordRowReader.map(cursor));
        }
        cursor.close();
        return list;
    }

    public static synchronized List<SearchHistory> queryByWordLike(String userId, String word) {
        String sql = "SELECT * FROM SearchHistory WHERE userId=? AND word LIKE ?" ;

        Cursor cursor = SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase()
                .rawQuery(sql, new String[]{userId, "%" + word + "%"});
        List<SearchHistory> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(likeRowReader.map(cursor));
        }
        cursor.close();
        return list;
    }

    public static void updateTime(long updateTime, String userId, String word) {
        // The long is written into the SQL text and the two strings are bound. Every row matching
        // user and word gets the new time.
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase()
                .execSQL("UPDATE SearchHistory SET updateTime="
                        + updateTime + " WHERE userId=? AND word= ?", new String[]{userId, word});
    }
}
