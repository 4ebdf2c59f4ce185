package logutil;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import logging.LogRecord;
import logging.LogStore;

/**
 * Reads the log store in batches for writing out to log files.
 */
public final class BitUtils {
    public static final int BATCH_SIZE = 5000;

    private BitUtils() {
    }

    /** A name for a new log file, made from the current time. */
    public static String uniqueName() {
        return "log_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    /** Number of batches of stored log lines. */
    public static int countLogs(final SQLiteDatabase database) {
        long count = DatabaseUtils.queryNumEntries(database, LogStore.TABLE);
        return (int) ((count + BATCH_SIZE - 1) / BATCH_SIZE);
    }

    /** The oldest batch of stored log lines. */
    public static ArrayList<LogRecord> readLogs(final SQLiteDatabase database) {
        ArrayList<LogRecord> logs = new ArrayList<>();
        Cursor cursor = database.query(LogStore.TABLE, new String[]{LogStore.COLUMN_ID, LogStore.COLUMN_MESSAGE},
                null, null, null, null, LogStore.COLUMN_ID + " ASC", Integer.toString(BATCH_SIZE));
        try {
            while (cursor.moveToNext()) {
                logs.add(new LogRecord(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }
}
