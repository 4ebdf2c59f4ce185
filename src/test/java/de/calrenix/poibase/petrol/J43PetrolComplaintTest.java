/*
 * Drives the petrol complaint screen end to end against a local PoibaseServer. The app is pointed
 * at the server and started at a fixed position. The form is then opened by an explicit intent
 * carrying a station id, filled in and sent. The test waits for the screen to finish before
 * reading the single request the server recorded.
 */
package de.calrenix.poibase.petrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.PetrolComplaint;
import de.calrenix.poibase.search.SearchFlow;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * J43: the wrong-petrol-data form (nothing in the app opens it; started by its intent as Android
 * would) posts the station, complaint type and text to petrol/complain.json.json.
 */
@RunWith(RobolectricTestRunner.class)
public class J43PetrolComplaintTest {
    @Test
    public void complaintReachesTheServer() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            SearchFlow.startApp(52.52, 13.40);
            // The station id travels as the "stationId" extra and is expected back as station_id
            // in the request.
            Intent intent = new Intent(TestApp.app(), PetrolComplaint.class).putExtra("stationId", "mdm-4711");
            PetrolComplaint form = Robolectric.buildActivity(PetrolComplaint.class, intent).setup().get();
            ((Spinner) form.findViewById(R.id.complaints_type)).setSelection(4);
            ((EditText) form.findViewById(R.id.complaints_text)).setText("Diesel costs 1.59 here");
            // The form finishing is the signal the loop below waits for before the recorded
            // request is checked.
            form.findViewById(R.id.send_complaint).performClick();

            // At most 400 rounds of 50 ms, about 20 s. Each round also drains the main looper so
            // that posted callbacks run.
            for (int i = 0; i < 400 && !form.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(form.isFinishing());
            assertEquals(1, server.complaints.size());
            Map<String, String> sent = server.complaints.get(0);
            assertEquals("mdm-4711", sent.get("station_id"));
            // Spinner position 4 is expected to map to the type name wrongPriceDiesel.
            assertEquals("wrongPriceDiesel", sent.get("complaint_type"));
            assertEquals("Diesel costs 1.59 here", sent.get("complaint_text"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
