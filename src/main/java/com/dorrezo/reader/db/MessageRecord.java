/*
 * Builds message records for the DBMessage table through MessageFactory, with newRecord creating
 * each MessageRow, and looks up the highest message id stored for a user.
 */
package com.dorrezo.reader.db;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.entity.MessageSchema;
import com.dorrezo.reader.search.database.SearchDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageRecord implements MessageSchema{

    static {
        MessageRecord.class.getSimpleName().toLowerCase();
    }

    /**
     * Every record the factory builds is routed through newRecord, so it is a MessageRow.
     */
    public static final MessageFactory<MessageRecord> factory = new MessageFactory<>(new MessageCreator<MessageRecord>() {
        @Override
        public MessageRecord create(long id, @Nullable Long userId, @Nullable String title, @Nullable String content, @Nullable Long time, @Nullable String actionType, @Nullable String actionParams) {
            return newRecord(id, userId, title, content, time, actionType, actionParams);
        }
    });

    static {
        factory.toRowMapper();
    }

    public static final app.data.mapper.CursorMapper<Long> idMapper = factory.toMapper();

    public static MessageRecord newRecord(long id, @Nullable Long userId, @Nullable String title, @Nullable String content, @Nullable Long time, @Nullable String actionType, @Nullable String actionParams){
        return new MessageRow(id, userId, title, content, time, actionType, actionParams);
    }


    /**
     * Reads the highest DBMessage id for the user through idMapper. When the user has no rows, MAX
     * yields NULL, the mapped value is null, and 0 is returned.
     */
    public synchronized static long queryMaxId(String userId){
        long result = 0L;
        List<Long> resultList = new ArrayList<>();

        String format = "SELECT max(DBMessage.id) FROM DBMessage WHERE DBMessage.userId=?";

        Cursor cursor =
                SearchDatabaseHelper.getInstance(App.getInstance().getApplicationContext())
                        .getReadableDatabase()
                        .rawQuery(format, new String[]{userId});

        // An aggregate query without GROUP BY always yields exactly one row, so this branch runs
        // even when the user has no messages.
        if (cursor.moveToNext()) {
            resultList.add(idMapper.map(cursor));
        }
        cursor.close();
        if (!resultList.isEmpty() && resultList.get(0) != null){
            result = resultList.get(0).longValue();
        }
        return result;
    }

}
