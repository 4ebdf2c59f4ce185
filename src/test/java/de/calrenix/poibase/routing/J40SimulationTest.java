/*
 * Checks that, when the saved simulation setting is on, a route started by a google.navigation
 * link asks whether to simulate, and that after a yes the reported position travels from the start
 * towards the destination. The preference is committed and the setting re-initialised before
 * prepare and the launch, so the app starts with the value already in place. The prompt helper
 * finds the question among Robolectric's shown dialogs by comparing its message text.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import app.routing.RouteManager;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.settings.values.testing.AllowSimulation;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import prefs.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class J40SimulationTest {
    @Test
    public void allowedSimulationDrivesAlongTheNewRoute() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            // the saved "allow simulation" setting (testing page) is on
            PreferencesHelper.getPreferences(TestApp.app()).edit().putInt(AllowSimulation.class.getName(), 1).commit();
            // init runs after the commit so that the setting reads the value that was just stored.
            AllowSimulation.getInstance().init();
            RouteTests.prepare(server, 48.10, 11.50);
            POIbaseMainActivity main = RouteTests.launcher(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.2,11.6"))).get();
            // The expected message is the setting's title followed by "?". prompt compares it with
            // surrounding whitespace trimmed.
            String question = main.getString(R.string.allowSimulationTitle) + "?";
            // The wait passes only when the route exists and the question dialog is showing at the
            // same time.
            assertTrue(RouteTests.waitFor(() -> RouteManager.getCurrentRoute() != null && prompt(question) != null));
            prompt(question).findViewById(R.id.button_yes).performClick();
            GeoCoordinate start = new GeoCoordinate(48.10, 11.50);
            GeoCoordinate end = new GeoCoordinate(48.2, 11.6);
            // the simulated fixes move from the start towards the destination, on the route's line
            assertTrue(RouteTests.waitFor(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // one simulated fix a second
                GeoPosition p = PositioningManager.getInstance().getPosition();
                // Until the first simulated position arrives, the position can be null or invalid,
                // so polling continues.
                if (p == null || !p.isValid()) return false;
                double fromStart = p.getCoordinate().distanceTo(start);
                // This is a collinearity check: a point on the straight start–end line has
                // distances that add up to the start–end distance, which is about 13.4 km here.
                // For example, 1000 m plus 12360 m passes within 5 m. The 15 m floor rules out a
                // position still sitting at the start.
                return fromStart > 15 && Math.abs(fromStart + p.getCoordinate().distanceTo(end) - start.distanceTo(end)) < 5;
            }));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the first showing dialog whose R.id.msg text equals the question after trimming. It
     * returns null when no dialog matches, including dialogs that have no such view.
     */
    private static Dialog prompt(String question) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Hidden dialogs are skipped without looking up their views.
            TextView msg = d.isShowing() ? d.findViewById(R.id.msg) : null;
            if (msg != null && question.trim().equals(msg.getText().toString().trim())) return d;
        }
        return null;
    }
}
