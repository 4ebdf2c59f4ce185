/*
 * Places one campsite on the server beside the start position and waits for its marker to reach
 * the map. The test taps the marker to open the details panel, then picks and confirms the third
 * fill status. It then checks both ends: the flag bits of the cached POI, and the single report
 * the server recorded with the POI's id and status 3.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;
import android.widget.Button;
import app.markers.MarkerGroup;
import com.here.android.mpa.mapping.Map;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.PoiInfoFragmentPager;
import de.calrenix.poibase.server.PoibaseServer;
import iconcache.IconCaches;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J29: a campsite's details page reports its occupancy to the server and recolours its marker. */
@RunWith(RobolectricTestRunner.class)
public class J29FillStatusTest {
    @Test
    public void confirmedOccupancyReachesServerAndMarker() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addCategory(new JSONObject().put("id", 116626).put("name", SearchFlow.names("Camping"))
                    .put("settings", new JSONObject().put("pois", new JSONObject().put("type", "pois"))));
            // addPoi returns the id the server gave the POI. Both caches and the server's report
            // are looked up by that id.
            int id = server.addPoi(SearchFlow.poi("Camping am See", 53.5505, 10.0005, 116626));
            POIbaseMainActivity main = (POIbaseMainActivity) SearchFlow.startApp(53.55, 10.00);
            // The marker appears only after the POI has loaded, so the test polls until the
            // listener cache has an entry and the map holds its marker.
            assertTrue("campsite marker", SearchFlow.waitFor(() -> {
                MarkerGroup g = IconCaches.listenerCache.getEntry(id);
                return g != null && main.map.getMapObjects().contains(g.marker);
            }));

            // Centring the map on the marker and then tapping the middle of the map makes the tap
            // land on the marker.
            main.map.setCenter(IconCaches.listenerCache.getEntry(id).marker.getCoordinate(), Map.Animation.NONE);
            main.mapFragment.getMapGesture().tap(new PointF(main.map.getWidth() / 2f, main.map.getHeight() / 2f));
            ShadowLooper.idleMainLooper();
            View details = ((PoiInfoFragmentPager) main.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_poi_info)).state.getView();
            Button almostFull = null;
            // The button is found by its text among the panel's touchable views. If several
            // buttons match, the last one wins.
            for (View v : details.getTouchables()) {
                if (v instanceof Button && main.getString(R.string.fill_status_3).contentEquals(((Button) v).getText())) {
                    almostFull = (Button) v;
                }
            }
            almostFull.performClick();
            ShadowLooper.idleMainLooper();
            // The confirmation question contains the chosen status text, and its yes button sends
            // the report.
            SearchFlow.question(main.getString(R.string.fill_status_confirm, main.getString(R.string.fill_status_3)))
                    .findViewById(R.id.button_yes).performClick();

            // Polls because the update arrives later. Only the bits under the mask 0xF00 are
            // compared, so other flags cannot affect the check.
            assertTrue("marker bar of status 3", SearchFlow.waitFor(() ->
                    (IconCaches.bitmapCache.getPoi(id).flags & 0xF00L) == 0x400L));
            // Exactly one report must arrive, with the id as a string and the status "3".
            assertEquals(1, server.fillStatus.size());
            assertEquals(String.valueOf(id), server.fillStatus.get(0).get("poi"));
            assertEquals("3", server.fillStatus.get(0).get("status"));
        } finally {
            server.stop();
        }
    }
}
