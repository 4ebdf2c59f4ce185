/*
 * Checks that a route survives a restart. A first launch with a google.navigation intent to
 * 48.2/11.6 writes the route to the lastRoute file. The activity is then torn down and
 * RouteManager's session is reset. A second launch without an intent must ask the loadLastRoute
 * question. Answering yes restores a route whose destination is the earlier target.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import app.routing.RouteManager;
import com.here.android.mpa.common.GeoCoordinate;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class J38RestoreLastRouteTest {
    @Test
    public void lastRouteIsOfferedAndRestoredAfterARestart() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            RouteTests.prepare(server, 48.10, 11.50);
            ActivityController<POIbaseMainActivity> first =
                    RouteTests.launcher(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.2,11.6")));
            File saved = new File(TestApp.app().getFilesDir(), "lastRoute");
            // A non-empty file shows that the route was written.
            assertTrue(RouteTests.waitFor(() -> saved.length() > 0));
            // Runs the first activity's full teardown before the second launch.
            first.pause().stop().destroy();
            // a new process holds no route; the app's own reset (which keeps the file) empties it
            RouteManager.resetSession(null, true, false, false, null);
            ShadowLooper.idleMainLooper();
            assertNull(RouteManager.getCurrentRoute());

            // Launched without an intent, so only the saved file can supply a route.
            POIbaseMainActivity main = RouteTests.launcher(null).get();
            String question = main.getString(R.string.loadLastRoute);
            assertTrue(RouteTests.waitFor(() -> prompt(question) != null));
            Dialog prompt = prompt(question);
            prompt.findViewById(R.id.button_yes).performClick();
            assertTrue(RouteTests.waitFor(() -> RouteManager.getCurrentRoute() != null));
            GeoCoordinate end = RouteManager.getCurrentRoute().getDestination();
            // Both coordinates must lie within 0.001 degrees of the first intent's target.
            assertEquals(48.2, end.getLatitude(), 1e-3);
            assertEquals(11.6, end.getLongitude(), 1e-3);
        } finally {
            server.stop();
        }
    }

    /**
     * Returns a showing dialog whose msg view reads exactly the question, or null. Dialogs that
     * are no longer showing are skipped.
     */
    private static Dialog prompt(String question) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = d.isShowing() ? d.findViewById(R.id.msg) : null;
            if (msg != null && question.equals(msg.getText().toString())) return d;
        }
        return null;
    }
}
