package logconfig;

/**
 * Log file settings: write mode and the writer's buffer size in characters (times four).
 */
public final class LogConfig {
    public static int mode = 0;
    public static long bufferSize = 2048;

    private LogConfig() {
    }
}
