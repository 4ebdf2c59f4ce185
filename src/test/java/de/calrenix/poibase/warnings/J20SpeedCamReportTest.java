/*
 * Signs a user in, seeds two cameras 0.005° apart and opens the cockpit. Driving north, it first
 * reports a new camera with the form's defaults, then edits the camera ahead from the vote bar,
 * then deletes the next camera after confirming a dialog. After each step it polls the server's
 * pois and deletedPois maps until the change arrives. The helper open follows each started
 * activity intent, so the steps must run in this order.
 */
package de.calrenix.poibase.warnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.poi.data.PoiApiClient;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceRegistry;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.ReportActivity;
import de.calrenix.poibase.gui.ReportConfirmActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J20: a signed-in user reports a camera from the cockpit at driving speed, then edits the camera
 * ahead and deletes the next one from the vote bar; report, edit and deletion reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class J20SpeedCamReportTest {
    @Test
    public void reportEditAndDeleteReachTheServer() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addUser("anna@example.org", "geheim123");
            Account.freshClient();
            // The login is stored before the app starts, so the account is signed in when the
            // launcher comes up.
            Account.saveLogin("anna@example.org", "geheim123");
            server.addCategory(Drive.speedcamCategory(7001, "Fixed camera", "fixed"));
            int camera = server.addPoi(Drive.poi("Camera", 52.5209, 13.40, 7001));
            int next = server.addPoi(Drive.poi("Next camera", 52.5259, 13.40, 7001));
            // The address is registered at the starting point under "Test road", the name
            // Drive.road gives its roads.
            PlaceRegistry.add("Test road", new GeoCoordinate(52.5200, 13.40),
                    new Address("Teststrasse", "1", "10178", "Berlin", "DE", "Germany"));
            CockpitActivity cockpit = Drive.openCockpit(Drive.startApp(52.5200, 13.40));
            // hasActivePurchase turning true is what this test takes as the sign-in having
            // finished.
            Drive.await("the login", () -> PoiApiClient.INSTANCE.hasActivePurchase());

            // At 72 km/h, 100 m before the camera: report a new one here with the form's defaults.
            Drive.drive(52.5200, 13.40, 20f, 0f);
            // The fix just fed places the car at 52.5200, about 100 m before the camera at 52.5209
            // (0.0009° × 111 km). The report is made here.
            cockpit.findViewById(R.id.btn_report).performClick();
            ReportActivity report = open(cockpit, ReportActivity.class);
            report.findViewById(R.id.do_report).performClick();
            open(report, ReportConfirmActivity.class).findViewById(R.id.button_confirm).performClick();
            // Two seeded cameras plus the new report makes 3 entries.
            Drive.await("the report at the server", () -> server.pois.size() == 3);
            // lastEntry takes the entry with the highest key, which is taken here to be the new
            // report.
            JSONObject reported = server.pois.lastEntry().getValue();
            assertEquals(52.52, reported.getDouble("latitude"), 1e-6);
            JSONObject cam = reported.getJSONObject("settings").getJSONObject("speedcam");
            assertEquals("potentialMobile", cam.getString("type"));
            // The form's default camera type and speed are expected to be "potentialMobile" and
            // "70".
            assertEquals("70", cam.getJSONObject("speed").getString("value"));

            // Edit the camera ahead: the form opens on its own type (fixed), "next" sends it.
            View bar = cockpit.findViewById(R.id.vote_layout);
            Drive.await("the vote bar", () -> bar.getVisibility() == View.VISIBLE);
            cockpit.findViewById(R.id.vote_edit).performClick();
            ReportActivity edit = open(cockpit, ReportActivity.class);
            edit.findViewById(R.id.report_next).performClick();
            open(edit, ReportConfirmActivity.class).findViewById(R.id.button_confirm).performClick();
            // Drive.poi seeds cameras without settings, so the appearance of "settings" shows that
            // the edit has arrived.
            Drive.await("the edit at the server", () -> server.pois.get(camera).has("settings"));
            assertEquals("fixed", server.pois.get(camera).getJSONObject("settings")
                    .getJSONObject("speedcam").getString("type"));
            // Editing keeps the camera's position at 52.5209.
            assertEquals(52.5209, server.pois.get(camera).getDouble("latitude"), 1e-6);

            // Delete the next camera while driving: a yes/no question, then the deletion.
            Drive.drive(52.5250, 13.40, 20f, 0f);
            // Checking poiId makes sure the bar now belongs to the next camera, not to the one
            // passed earlier. That fix put the car 0.0009° (about 100 m) before 52.5259, the same
            // gap as before.
            Drive.await("the vote bar of the next camera", () -> cockpit.poiId == next && bar.getVisibility() == View.VISIBLE);
            cockpit.findViewById(R.id.vote_edit).performClick();
            View delete = open(cockpit, ReportActivity.class).findViewById(R.id.report_delete);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            // The deletion goes out only after the yes/no dialog is answered with yes.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
            Drive.await("the deletion at the server", () -> server.deletedPois.containsKey(next));
            // The deletion removes only the next camera; the edited camera and the reported one
            // stay.
            assertTrue(server.pois.containsKey(camera) && server.pois.containsKey(reported.getInt("id")));
        } finally {
            PlaceRegistry.clear();
            server.stop();
        }
    }

    /**
     * Idles the main looper so the click's startActivity is recorded, then takes that intent and
     * asserts its target class. It builds the activity through setup, that is create, start and
     * resume. getNextStartedActivity consumes the intent, so each started activity can be opened
     * only once.
     */
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
