package updates;

import java.io.File;

import graphics.ColorUtils;

/**
 * The crash reports (stack trace files) waiting in the app's files directory to be sent.
 */
public final class ValueCache {
    public static final String SUFFIX = ".stacktrace";

    private ValueCache() {
    }

    /** Names of the pending report files, or null when the files directory is not known or cannot be read. */
    public static String[] getItems() {
        if (ColorUtils.filesPath == null) {
            return null;
        }
        File dir = new File(ColorUtils.filesPath);
        return dir.list((d, name) -> name.endsWith(SUFFIX));
    }
}
