/*
 * Checks spoken guidance. The app is set up at 48.100/11.500 and receives a google.navigation
 * intent for 48.103/11.5. Once RouteManager has a route, a position about 100 m along it is fed
 * in. The test then marks the TTS engine ready by hand and expects the spoken text "in", the
 * distance, the metre unit and the end maneuver's text, in that order.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import app.routing.RouteManager;
import com.here.android.mpa.routing.Maneuver;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** J37: driving on the route, the next maneuver is announced with its distance through TTS. */
@RunWith(RobolectricTestRunner.class)
public class J37GuidanceTest {
    @Test
    public void nextManeuverIsAnnouncedWhileFollowingTheRoute() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            RouteTests.prepare(server, 48.100, 11.500);
            // Navigation is started from a VIEW intent with a google.navigation URI, as another
            // app would send it.
            RouteTests.launcher(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.103,11.5")));
            assertTrue(RouteTests.waitFor(() -> RouteManager.getCurrentRoute() != null));
            List<Maneuver> maneuvers = RouteManager.getCurrentRoute().getManeuvers();
            // The last maneuver is the arrival at the destination.
            Maneuver end = maneuvers.get(maneuvers.size() - 1);

            // 100 m along the route at 50 km/h: the destination (about 233 m ahead) is within the first announcement range
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // 0.0009 degrees of latitude is about 100 m north of the start.
            RouteTests.feed(48.1009, 11.500, 14f);
            assertTrue(RouteTests.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The engine is reported ready by calling its init listener with SUCCESS; only then is
            // the spoken text awaited.
            Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            String in = TestApp.app().getString(R.string.in);
            String metres = TestApp.app().getString(R.string.meters);
            assertTrue(RouteTests.waitFor(() -> Shadows.shadowOf(tts).getLastSpokenText() != null));
            // The distance is spoken as 200, although about 233 m remain.
            assertEquals(in + " 200 " + metres + " " + RouteManager.cachedDuration(end), Shadows.shadowOf(tts).getLastSpokenText());
            // For the end maneuver, cachedDuration returns the maneuver_end text, so the phrase
            // ends with that text.
            assertEquals(TestApp.app().getString(R.string.maneuver_end), RouteManager.cachedDuration(end));
        } finally {
            server.stop();
        }
    }
}
