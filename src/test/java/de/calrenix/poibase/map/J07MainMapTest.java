package de.calrenix.poibase.map;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteStatement;
import app.poi.data.CampingPoi;
import app.poi.data.PoiDbHelper;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import ui.style.BearingUtils;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import iconcache.IconCaches;
import app.markers.MarkerGroup;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J07: the main map shows markers of the POIs the server stand-in holds for the visible tiles, and
 * with offline POIs those of the local database, with no server to answer.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
            MapFlow.await("marker of the near POI", 8000, () -> {
                MarkerGroup g = IconCaches.listenerCache.getEntry(near);
                return g != null && main.map.getMapObjects().contains(g.marker);
            });
            assertTrue(IconCaches.listenerCache.getEntry(far) == null);
        } finally {
            server.stop();
        }
    }

    // Runs first (name order): the offline option is locked for good unless the licence gate is
    // open when the app first reads it, as in a fresh process of a paying user.
    @Test
    public void offlineModeShowsTheLocalDatabasesPoisWithoutTheServer() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        TestApp.pointAt(server);
        server.stop();
        PoibaseApp.getInstance().primaryGate.setUnlocked(true);
        try {
            OnlineOffline.getInstance().setOfflinePois(true, true);
            // The category and the POI as the offline download stores them.
            PoibaseApp.getInstance().getDatabase().execSQL("INSERT INTO valuestbl(row,col,val) VALUES (?,?,?),(?,?,?)",
                    new Object[]{5702, 1, "Parking", 5702, 4, "pois"});
            CampingPoi poi = CampingPoi.fromJson(MapFlow.poi("Parking", 52.5205, 13.4005, 5702).put("id", 8801));
            SQLiteStatement insert = PoiDbHelper.compileInsertStatement(PoibaseApp.getInstance().getDatabase());
            PoiDbHelper.bindPoi(insert, poi, BearingUtils.tileKeyAt(poi.latitude, poi.longitude, 23));

            POIbaseMainActivity main = (POIbaseMainActivity) MapFlow.startApp(52.52, 13.40);
            MapFlow.await("marker of the local POI", 8000, () -> {
                MarkerGroup g = IconCaches.listenerCache.getEntry(8801);
                return g != null && main.map.getMapObjects().contains(g.marker);
            });
        } finally {
            OnlineOffline.getInstance().setOfflinePois(false, true);
            PoibaseApp.getInstance().primaryGate.setUnlocked(false);
        }
    }
}
