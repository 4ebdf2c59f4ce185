package de.calrenix.poibase.map;

import static org.junit.Assert.assertTrue;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import iconcache.IconCaches;
import app.markers.MarkerGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07: the main map shows markers of the POIs the server stand-in holds for the visible tiles. */
@RunWith(RobolectricTestRunner.class)
public class J07MainMapTest {
    @Test
    public void visibleTilesShowTheServersPoisAsMarkers() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addCategory(MapFlow.category(5701, "Rest areas", "pois"));
            int near = server.addPoi(MapFlow.poi("Rest area", 52.5205, 13.4005, 5701));
            int far = server.addPoi(MapFlow.poi("Far away", 48.0, 11.0, 5701));
            POIbaseMainActivity main = (POIbaseMainActivity) MapFlow.startApp(52.52, 13.40);
            MapFlow.await("marker of the near POI", 30000, () -> {
                MarkerGroup g = IconCaches.listenerCache.getEntry(near);
                return g != null && main.map.getMapObjects().contains(g.marker);
            });
            assertTrue(IconCaches.listenerCache.getEntry(far) == null);
        } finally {
            server.stop();
        }
    }
}
