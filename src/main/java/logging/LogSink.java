/*
 * Builds the text of each stored log line. The origin part is fixed when the sink is made and
 * reused for every line.
 */
package logging;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats log lines: time, level, tag, message and the device they come from.
 */
public final class LogSink {
    private final String origin;

    public LogSink(final Context context) {
        this.origin = context.getPackageName() + " " + Build.MANUFACTURER + " " + Build.MODEL
                + " Android " + Build.VERSION.RELEASE;
    }

    public String format(final int level, final String tag, final String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // For example, level 6, tag "Map" and message "x" give "<time> | ERROR | Map | x |
        // <package> <maker> <model> Android <release>".
        return time + " | " + levelName(level) + " | " + tag + " | " + message + " | " + origin;
    }

    /**
     * The cases match the android.util.Log constants, VERBOSE 2 to ASSERT 7. Any other level
     * prints as its number, so 9 gives "9".
     */
    private static String levelName(final int level) {
        switch (level) {
            case 2:
                return "VERBOSE";
            case 3:
                return "DEBUG";
            case 4:
                return "INFO";
            case 5:
                return "WARN";
            case 6:
                return "ERROR";
            case 7:
                return "ASSERT";
            default:
                return Integer.toString(level);
        }
    }
}
