package de.calrenix.poibase.livesight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.LivesightActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * J34: the LiveSight screen (nothing in the app opens it; started by its intent as Android would,
 * with the camera permission the manifest asks for granted) starts its AR view centred on the
 * own position.
 */
@RunWith(RobolectricTestRunner.class)
public class J34LivesightTest {
    @Test
    public void liveSightStartsTheArView() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.acceptTerms();
            TestApp.grantLocation();
            Shadows.shadowOf(TestApp.app()).grantPermissions(Manifest.permission.CAMERA);
            TestApp.bindWarnerService();
            LivesightActivity live = Robolectric.buildActivity(LivesightActivity.class,
                    new Intent(TestApp.app(), LivesightActivity.class)).setup().get();
            for (int i = 0; i < 100 && live.arController == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(live.arController != null && live.arController.isStarted());
            assertEquals(50, live.liveSightOverlay.framesBetweenClick);
        } finally {
            server.stop();
        }
    }
}
