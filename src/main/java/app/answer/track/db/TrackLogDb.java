/*
 * Backs the tracker's upload queue with one SQLite table behind a single lazily built helper.
 * Lines go in through insertLogs, come back oldest first through getLogs in pages of at most BATCH
 * rows, and leave through deleteLogs by id. Paging works by passing the last id seen as afterId,
 * since ids only grow. The writes of one call share a transaction, so an exception thrown part-way
 * undoes that call's rows.
 */
package app.answer.track.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The tracker's queue of log lines waiting for upload, one row per line. */
public class TrackLogDb extends SQLiteOpenHelper {
    /**
     * Row limit of one getLogs page, passed to the query as the LIMIT text "500".
     */
    private static final int BATCH = 500;
    private static TrackLogDb instance;

    public static class LogRecord {
        private final long id;
        private final String content;

        LogRecord(long id, String content) {
            this.id = id;
            this.content = content;
        }

        public long getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }

    private TrackLogDb(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising the version alone leaves the
        // existing table unchanged.
        super(context.getApplicationContext(), "answer_track.db", null, 1);
    }

    private static synchronized TrackLogDb get(Context context) {
        if (instance == null) {
            instance = new TrackLogDb(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never hands out an id again after its row is deleted, so a line queued
        // later can't get an id at or below one a reader has already paged past.
        db.execSQL("CREATE TABLE track_log (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The oldest waiting lines after the given id, at most one upload's worth. */
    public static List<LogRecord> getLogs(Context context, String afterId) {
        List<LogRecord> records = new ArrayList<>();
        // Example: afterId "0" returns the first 500 rows in id order; passing the last returned
        // id gives the next page, and an empty list means nothing is left.
        Cursor c = get(context).getReadableDatabase().query("track_log", new String[]{"id", "content"},
                "id > ?", new String[]{afterId}, null, null, "id", String.valueOf(BATCH));
        try {
            while (c.moveToNext()) {
                records.add(new LogRecord(c.getLong(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return records;
    }

    /** Queues the lines for upload, in their order. */
    public static void insertLogs(Context context, List<String> contents) {
        SQLiteDatabase db = get(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (String content : contents) {
                ContentValues values = new ContentValues();
                values.put("content", content);
                // insert returns -1 instead of throwing when a row fails; that row is then skipped
                // and the others still commit.
                db.insert("track_log", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes each id inside one transaction; an id with no row removes nothing.
     */
    public static void deleteLogs(Context context, String[] ids) {
        SQLiteDatabase db = get(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (String id : ids) {
                db.delete("track_log", "id = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
