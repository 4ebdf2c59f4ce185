package de.calrenix.poibase.warnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.alerts.SpeedCamAlert;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.PoiwarnerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J16: the warner service, fed fixes while driving north, warns first and then a second time for
 * the speed camera from the server ahead, and never for the one behind.
 */
@RunWith(RobolectricTestRunner.class)
public class J16SpeedCameraWarningTest {
    @Test
    public void cameraAheadGetsFirstThenSecondWarningAndCameraBehindNone() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addCategory(Drive.speedcamCategory(7001, "Fixed camera", "fixed"));
            int ahead = server.addPoi(Drive.poi("Camera ahead", 52.5230, 13.40, 7001));
            int behind = server.addPoi(Drive.poi("Camera behind", 52.5185, 13.40, 7001));
            Drive.startApp(52.5200, 13.40);

            // 72 km/h: the first warning comes within 20 s (400 m), the second within 10 s (200 m).
            Drive.drive(52.5200, 13.40, 20f, 0f);
            SpeedCamAlert alert = Drive.awaitWarned(ahead);
            assertEquals(1, alert.flags & 3);

            Drive.drive(52.5215, 13.40, 20f, 0f);
            Drive.await("second warning", () -> (alert.flags & 2) == 2);
            assertNull(PoiwarnerService.audioPlayer.warnedCameras.get(behind));
        } finally {
            server.stop();
        }
    }
}
