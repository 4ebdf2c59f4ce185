/*
 * Seeds a local test server with revisions and a community setting, then checks the account
 * statistics screen against them. Six revisions are added: five for the user who signs in, with
 * different statuses, latest flags and creation dates, and one for another user. After silent
 * login the statistics activity is built from its intent, and once its totals are filled the six
 * counts are compared with expected numbers. The opt-in box must start checked from the server's
 * profile, and a click must clear the value on the server.
 */
package de.calrenix.poibase.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.ChangesActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J63: the account statistics count the signed-in user's revisions from the server and the
 * community opt-in box reads and changes the user's profile there. Nothing in the app opens the
 * screen; it is started from its manifest entry after the app's start and silent login.
 */
@RunWith(RobolectricTestRunner.class)
public class J63AccountStatsTest {
    @Test
    public void statisticsCountRevisionsAndOptInReachesServer() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            PoibaseServer.User anna = server.addUser("anna@example.org", "geheim123");
            // The server's profile value 1 is what the checkbox must show as checked.
            anna.communityDrawing = 1;
            // Both dates use the pattern of the fixed old date; that one lies in 2020, so only
            // revisions created now can fall into the current month.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
            String now = iso.format(new Date());
            String old = "2020-05-04T10:00:00+0200";
            // For the signed-in user the assertions expect four of these five to count: confirmed
            // 2, unconfirmed 1, denied 1; for the month only the three dated now can count,
            // expected as 1, 1 and 0.
            server.revisions.add(revision(anna.id, "stable", 0, now));
            server.revisions.add(revision(anna.id, "changeConfirmed", 0, old));
            server.revisions.add(revision(anna.id, "changeNotConfirmed", 0, old));
            server.revisions.add(revision(anna.id, "pending", 1, now));
            server.revisions.add(revision(anna.id, "pending", 0, now));
            // Another user id, so this stable revision must not raise the signed-in user's
            // confirmed total of 2.
            server.revisions.add(revision(anna.id + 1, "stable", 0, now));

            PoiApiClient client = PoiApiClient.INSTANCE;
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            Account.launch();
            // Only a user id is awaited, since the statistics are asked for that user.
            Account.await("silent login", 30000, () -> client.userId != null);

            ChangesActivity changes = Robolectric.buildActivity(ChangesActivity.class,
                    new Intent(TestApp.app(), ChangesActivity.class)).setup().get();
            TextView totalConfirmed = changes.findViewById(R.id.total_confirmed);
            // An empty total means the counts have not arrived yet; all six fields are read only
            // after it is filled.
            Account.await("statistics", 30000, () -> totalConfirmed.getText().length() > 0);
            assertEquals("2", totalConfirmed.getText().toString());
            assertEquals("1", ((TextView) changes.findViewById(R.id.total_unconfirmed)).getText().toString());
            assertEquals("1", ((TextView) changes.findViewById(R.id.total_denied)).getText().toString());
            assertEquals("1", ((TextView) changes.findViewById(R.id.month_confirmed)).getText().toString());
            assertEquals("1", ((TextView) changes.findViewById(R.id.month_unconfirmed)).getText().toString());
            assertEquals("0", ((TextView) changes.findViewById(R.id.month_denied)).getText().toString());
            CheckBox box = changes.findViewById(R.id.communityEnabled);
            assertTrue(box.isChecked());

            // The click must reach the server's profile; the wait reads the server side, then the
            // box must show unchecked too.
            box.performClick();
            Account.await("opt-out on the server", 30000, () -> anna.communityDrawing == 0);
            assertFalse(box.isChecked());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds one revision record as the server's revision list holds it, all for POI 1000.
     */
    private static JSONObject revision(int userId, String status, int latest, String created) throws Exception {
        return new JSONObject().put("poi", 1000).put("userid", userId).put("status", status)
                .put("latest", latest).put("created", created);
    }
}
