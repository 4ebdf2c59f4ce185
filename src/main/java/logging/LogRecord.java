/*
 * A row of the log store: its _id, which delete matches on, and the stored text.
 */
package logging;

/**
 * One stored log line.
 */
public final class LogRecord {
    public final long id;
    public final String message;

    public LogRecord(final long id, final String message) {
        this.id = id;
        this.message = message;
    }
}
