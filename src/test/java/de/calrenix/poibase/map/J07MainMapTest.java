package de.calrenix.poibase.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.settings.values.pois.SpeedcamsVisible;
import iconcache.IconCaches;
import app.markers.MarkerGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import prefs.PreferencesHelper;

/**
 * J07: the main map shows markers of the POIs the server stand-in holds for the visible tiles; speed cameras
 * too, unless the saved choice shows them only in the cockpit.
 */
@RunWith(RobolectricTestRunner.class)
public class J07MainMapTest {
    @Test
    public void visibleTilesShowTheServersPoisAsMarkers() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addCategory(MapFlow.category(5701, "Rest areas", "pois"));
            server.addCategory(MapFlow.category(7001, "Speed cameras", "speedcams"));
            int near = server.addPoi(MapFlow.poi("Rest area", 53.5505, 10.0005, 5701));
            int camera = server.addPoi(MapFlow.poi("Camera", 53.5495, 9.9995, 7001));
            int far = server.addPoi(MapFlow.poi("Far away", 48.0, 11.0, 5701));
            int elsewhere = server.addPoi(MapFlow.poi("Rest area north", 53.6505, 10.1005, 5701));
            int cameraElsewhere = server.addPoi(MapFlow.poi("Camera north", 53.6495, 10.0995, 7001));
            // a campsite whose opening days are not written as the app's day names
            server.addCategory(MapFlow.category(116626, "Campsites", "pois"));
            int campsite = server.addPoi(MapFlow.poi("Campsite", 53.5510, 9.9990, 116626).put("contact",
                    new org.json.JSONObject().put("opening_times", new org.json.JSONObject().put("en", "Mon-Fri: 08:00-18:00"))));
            POIbaseMainActivity main = (POIbaseMainActivity) MapFlow.startApp(53.55, 10.00);
            MapFlow.await("marker of the near POI", 30000, () -> onMap(main, near));
            // with no saved choice, speed cameras show on the main map too
            MapFlow.await("marker of the speed camera", 30000, () -> onMap(main, camera));
            assertTrue(IconCaches.listenerCache.getEntry(far) == null);
            MapFlow.await("marker of the campsite", 30000, () -> onMap(main, campsite));

            // "only in the cockpit", saved and read back as a start reads it: none on the main map
            PreferencesHelper.getPreferences(TestApp.app()).edit().putInt(SpeedcamsVisible.class.getName(), 1).commit();
            SpeedcamsVisible.getInstance().init();
            main.map.setCenter(new GeoCoordinate(53.65, 10.10), Map.Animation.NONE);
            MapFlow.await("marker of the POI there", 30000, () -> onMap(main, elsewhere));
            assertFalse(onMap(main, cameraElsewhere));
        } finally {
            server.stop();
        }
    }

    private static boolean onMap(POIbaseMainActivity main, int poiId) {
        MarkerGroup g = IconCaches.listenerCache.getEntry(poiId);
        return g != null && main.map.getMapObjects().contains(g.marker);
    }
}
