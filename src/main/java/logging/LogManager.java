/*
 * Sends app log messages through one path: info and error go to log, which filters by level,
 * prints the raw message to logcat and hands the sink-formatted line to write. write stores it
 * only after init has set both the sink and logList, so earlier lines reach logcat alone. logList
 * and sink are static state shared by all callers. init builds logList over a LogStore, and write
 * and deleteLogs cast the data source back to LogStore.
 */
package logging;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * App log: lines at or above logLevel (android.util.Log levels) go to logcat and to the log
 * store, from where they are written out to log files.
 */
public final class LogManager {
    public static int logLevel = Log.WARN;
    public static LogList logList;
    private static LogSink sink;

    private LogManager() {
    }

    public static synchronized void init(final Context context, final LogSink logSink) {
        sink = logSink;
        logList = new LogList(new LogStore(context.getApplicationContext()));
    }

    public static boolean isInitialized() {
        return logList != null && sink != null;
    }

    /**
     * Without a sink the line is only "tag | message", with no time, level or device.
     */
    public static String format(final int level, final String tag, final String message) {
        return sink != null ? sink.format(level, tag, message) : tag + " | " + message;
    }

    public static void write(final String line) {
        if (isInitialized()) {
            ((LogStore) logList.dataSource).insert(line);
        }
    }

    public static void info(final String tag, final String message) {
        log(Log.INFO, tag, message);
    }

    public static void error(final String tag, final String message) {
        log(Log.ERROR, tag, message);
    }

    private static void log(final int level, final String tag, final String message) {
        // With the default WARN, info calls stop here and only error lines pass.
        if (level < logLevel) {
            return;
        }
        Log.println(level, tag, message);
        write(format(level, tag, message));
    }

    /**
     * The stored log lines.
     */
    public static final class LogList {
        public final SQLiteOpenHelper dataSource;

        public LogList(final SQLiteOpenHelper dataSource) {
            this.dataSource = dataSource;
        }

        public void deleteLogs(final List<LogRecord> logs) {
            ((LogStore) dataSource).delete(logs);
        }
    }
}
