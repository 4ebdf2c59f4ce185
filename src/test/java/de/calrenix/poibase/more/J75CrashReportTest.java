package de.calrenix.poibase.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.options.AppStart;
import de.calrenix.poibase.server.PoibaseServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J75: a crash report left by an earlier run (a stack-trace file in the app's files directory, as
 * the app's crash handler writes it) is posted to the report server when the app starts, and the
 * file is deleted once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class J75CrashReportTest {
    @Test
    public void crashReportOfTheLastRunReachesTheServer() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            File report = new File(TestApp.app().getFilesDir(), "3f1c.stacktrace");
            Files.write(report.toPath(), "java.lang.IllegalStateException: boom\n\tat x.Y.z(Y.java:1)\n".getBytes(StandardCharsets.UTF_8));

            AppStart.launcher();
            assertTrue(AppStart.waitFor(() -> !server.crashReports.isEmpty() && !report.exists()));
            assertEquals(1, server.crashReports.size());
            String body = server.crashReports.get(0);
            assertTrue(body.contains("package_name=de.calrenix.poibase"));
            assertTrue(body.contains("package_version=1.0.1."));
            assertTrue(body.contains("stacktrace=java.lang.IllegalStateException%3A+boom"));
            assertFalse(report.exists());
        } finally {
            server.stop();
        }
    }
}
