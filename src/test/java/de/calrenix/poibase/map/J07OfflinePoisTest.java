package de.calrenix.poibase.map;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07, offline: with offline POIs the main map shows those of the local database, with no server to answer. */
@RunWith(RobolectricTestRunner.class)
public class J07OfflinePoisTest {
    // The offline option is locked for good unless the licence gate is open when the app first
    // reads it, as in a fresh process of a paying user: this class runs in its own JVM.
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
            CampingPoi poi = CampingPoi.fromJson(MapFlow.poi("Parking", 53.5505, 10.0005, 5702).put("id", 8801));
            SQLiteStatement insert = PoiDbHelper.compileInsertStatement(PoibaseApp.getInstance().getDatabase());
            PoiDbHelper.bindPoi(insert, poi, BearingUtils.tileKeyAt(poi.latitude, poi.longitude, 23));

            POIbaseMainActivity main = (POIbaseMainActivity) MapFlow.startApp(53.55, 10.00);
            MapFlow.await("marker of the local POI", 30000, () -> {
                MarkerGroup g = IconCaches.listenerCache.getEntry(8801);
                return g != null && main.map.getMapObjects().contains(g.marker);
            });
        } finally {
            OnlineOffline.getInstance().setOfflinePois(false, true);
            PoibaseApp.getInstance().primaryGate.setUnlocked(false);
        }
    }
}
