/*
 * Holds log lines in one table with an autoincrement id, so ids rise in insertion order and
 * readers can take the oldest first. The open, insert and delete methods are synchronized on the
 * store and open the database only when needed. An upgrade drops the table, so lines not yet
 * written out are lost.
 */
package logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * SQLite table that holds log lines until they are written to a log file.
 */
public final class LogStore extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "poibase_logs.db";
    public static final String TABLE = "logs";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MESSAGE = "message";

    public SQLiteDatabase database;

    public LogStore(final Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_MESSAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Opens only when there is no handle yet or it was closed, so repeated calls reuse one
     * writable database.
     */
    public synchronized void open() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    public synchronized void insert(final String message) {
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGE, message);
        database.insert(TABLE, null, values);
    }

    public synchronized void delete(final List<LogRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        open();
        // One transaction for the whole batch: either every listed row is removed, or, if a delete
        // throws, none are.
        database.beginTransaction();
        try {
            for (LogRecord record : records) {
                database.delete(TABLE, COLUMN_ID + " = ?", new String[]{Long.toString(record.id)});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
