/*
 * Stores and queries messages in the MESSAGE table of the database opened through
 * SearchDatabaseHelper, with each row tied to a user. Server responses become rows through
 * fromResponse or fromResponseForUser, which build a MsgRow via create, and insert writes them
 * with replace-on-conflict. Reads go back through mapper, which turns each cursor row into a
 * Message2, and queryMaxTimestamp reads the newest stored timestamp for a user. The synchronized
 * static methods lock on the Message2 class, so they run one at a time among themselves; the
 * delete methods take no such lock.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.dorrezo.reader.api.response.MsgResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.HistoryEntry;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;
import com.dorrezo.reader.utils.LongParseUtils;
import com.dorrezo.reader.utils.UserSessionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class Message2 implements HistoryEntry {

    static {
        Message2.class.getSimpleName().toLowerCase();
    }

    /**
     * Creator handed to HistoryEntryFactory; it routes every row the factory builds to create, so
     * messages produced through mapper are MsgRow instances.
     */
    public static final HistoryEntryFactory<Message2> factory = new HistoryEntryFactory<>(new HistoryEntryCreator<Message2>() {

        @Override
        public Message2 create(@Nullable Long userId, @Nullable String title, @Nullable String content, @Nullable String url, @Nullable String type, @Nullable Long timestamp, @Nullable Long endTimestamp, @Nullable String referObject, @Nullable String referUrl) {
            return Message2.create(userId, title, content, url, type, timestamp, endTimestamp, referObject, referUrl);
        }
    });
    public static final app.data.mapper.CursorMapper<Message2> mapper = factory.toMapper();
    public static final app.data.mapper.CursorMapper<Long> longMapper = factory.toLongMapper();

    public static Message2 create(@Nullable Long userId, @Nullable String title, @Nullable String content, @Nullable String url, @Nullable String type, @Nullable Long timestamp, @Nullable Long endTimestamp, @Nullable String referObject, @Nullable String referUrl){
        return new MsgRow(userId, title, content, url, type, timestamp, endTimestamp, referObject, referUrl);
    }

    public static int deleteByTimestamp(long timestamp, String userId){
        // Removes only rows matching both the timestamp and the user, and returns the number of
        // rows deleted.
        return SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("MESSAGE", "timestamp=? AND userId=?", new String[]{String.valueOf(timestamp), userId});
    }

    public static int deleteByUser(String userId){
        return SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("MESSAGE", "userId=?", new String[]{userId});
    }

    /**
     * Rows whose endTimestamp is zero or below are kept, so they never expire here. Example: with
     * nowTime "1000", rows ending at 900 or 1000 are removed, while rows ending at 0 or 1200 stay.
     */
    public static void deleteExpired(String userId, String nowTime){
        SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase().delete("MESSAGE", "userId=? AND endTimestamp<= ? AND endTimestamp > 0", new String[]{String.valueOf(userId), nowTime});
    }

    public static synchronized long insert(Message2 message){
        // With CONFLICT_REPLACE, SQLite deletes any row that clashes on a unique constraint before
        // inserting, so saving the same message again does not fail. Returns the new row id, or -1
        // on error.
        return SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
            .getWritableDatabase()
            .insertWithOnConflict("MESSAGE", null, factory.toValues(message).asContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static Message2 fromResponse(MsgResponse msgResponse){
        // Binds the message to the user of the current session.
        return fromResponseForUser(msgResponse, UserSessionUtils.getUserId());
    }

    public static Message2 fromResponseForUser(MsgResponse msgResponse, String userId){
        // The user id and both timestamp strings pass through LongParseUtils to fill the Long
        // fields; the other response fields are copied across unchanged.
        return create(LongParseUtils.parseStringToLong(userId), msgResponse.getTitle(), msgResponse.getContent(), msgResponse.getUrl(), msgResponse.getType(), LongParseUtils.parseStringToLong(msgResponse.getTimestamp()), LongParseUtils.parseStringToLong(msgResponse.getEndtimestamp()), msgResponse.getReferObject(), msgResponse.getReferUrl());
    }

    public static synchronized List<Message2> listByType(String userId, String type){
        List<Message2> result = new ArrayList<>();

        // Returns at most the two newest rows of the given type.
        String format = "SELECT * FROM MESSAGE WHERE userId=?  AND MESSAGE.type=? ORDER BY MESSAGE.timestamp DESC LIMIT 2";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId, type});

        while (cursor.moveToNext()) {
            result.add(mapper.map(cursor));
        }
        cursor.close();
        return result;
    }

    public static synchronized List<Message2> listExcludingType(String userId, String type){
        List<Message2> result = new ArrayList<>();

        // Rows whose type is NULL are also left out, because NULL != ? never evaluates to true in
        // SQL.
        String format = "SELECT * FROM MESSAGE WHERE userId=?  AND MESSAGE.type!=? ORDER BY MESSAGE.timestamp DESC";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId, type});

        while (cursor.moveToNext()) {
            result.add(mapper.map(cursor));
        }
        cursor.close();
        return result;
    }

    public synchronized static long queryMaxTimestamp(String userId){
        // Stays 0 when the user has no messages: MAX over no rows yields one row holding NULL, and
        // a null mapped value leaves this default in place.
        long result = 0L;
        List<Long> resultList = new ArrayList<>();

        String format = "SELECT max(MESSAGE.timestamp) FROM MESSAGE WHERE MESSAGE.userId=?";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId});

        if (cursor.moveToNext()) {
            resultList.add(longMapper.map(cursor));
        }
        cursor.close();
        if (!resultList.isEmpty() && resultList.get(0) != null){
            result = resultList.get(0).longValue();
        }
        return result;


    }
}
