/*
 * Runs once on a thread named CrashReportSender and does two things in order. First it installs a
 * ReportWriter as the default uncaught-exception handler, chained to the handler already set, so
 * that later crashes are saved as files under ColorUtils.filesPath. Then it uploads each report
 * file left over from earlier runs. A file is deleted only after a 2xx reply, so a report that
 * fails to send stays on disk and is tried again on the next run.
 */
package updates;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import graphics.ColorUtils;

/**
 * Crash reporting: installs an uncaught-exception handler that saves the stack trace of a crash
 * as a report file, and sends the reports waiting from earlier runs to ColorUtils.serverUrl
 * (form POST with package_name, package_version, phone_model, android_version, stacktrace),
 * deleting each one that the server accepted.
 */
public final class UpdateThread extends Thread {

    public UpdateThread() {
        super("CrashReportSender");
    }

    @Override
    public void run() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops a second run from wrapping a ReportWriter in another one,
        // which would write every crash twice.
        if (!(previous instanceof ReportWriter)) {
            Thread.setDefaultUncaughtExceptionHandler(new ReportWriter(previous));
        }
        String[] items = ValueCache.getItems();
        // Even when nothing can be sent, the handler above is already installed, so reports keep
        // collecting for a later run.
        if (items == null || ColorUtils.serverUrl == null) {
            return;
        }
        for (String name : items) {
            File file = new File(ColorUtils.filesPath, name);
            try {
                String trace = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // A non-2xx reply keeps the file. An IOException is only printed, so one
                // unreadable or unsendable file does not stop the loop over the rest.
                if (send(trace)) {
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean send(final String trace) throws IOException {
        String body = "package_name=" + encode(ColorUtils.appPackage)
                + "&package_version=" + encode(ColorUtils.appVersion)
                + "&phone_model=" + encode(ColorUtils.deviceModel)
                + "&android_version=" + encode(ColorUtils.osVersion)
                + "&stacktrace=" + encode(trace);
        HttpURLConnection connection = (HttpURLConnection) new URL(ColorUtils.serverUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connect and read each time out after 15 seconds, so an unresponsive server cannot
            // block this thread for long.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the request. For example, 200 and 204 count as
            // accepted, while 301 and 500 do not.
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(final String value) {
        try {
            // A null value becomes an empty form field rather than failing the whole report.
            return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Saves the stack trace of an uncaught exception as a report file, then lets the previous
     * handler finish the crash.
     */
    static final class ReportWriter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        ReportWriter(final Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(final Thread thread, final Throwable throwable) {
            if (ColorUtils.filesPath != null) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                // The random UUID name keeps crashes from overwriting one another. The suffix is
                // what ValueCache.getItems filters on when it finds the file on the next run.
                File file = new File(ColorUtils.filesPath, UUID.randomUUID() + ValueCache.SUFFIX);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(trace.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
            // Passing the crash on afterwards keeps the normal crash behaviour. Write errors above
            // are swallowed so they cannot replace the original exception.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
