/*
 * Checks two paths of server POIs into the app. First, after a logged-in start at a saved map
 * position, the tile that holds the server's camera must list its id. Second, after a full
 * download has stored that camera, the server deletes it and adds a new one, and an update run
 * must store the new camera and drop the deleted one. Each download runs on its own thread, and
 * the test awaits both the thread's end and the resulting rows in the pois table.
 */
package de.calrenix.poibase.data;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;
import app.markers.TileLoader;
import app.poi.data.OfflinePoiManager;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.server.PoibaseServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import prefs.PreferencesHelper;
import ui.style.BearingUtils;

/**
 * J71: a POI on the server comes back in the map's tile query after the start; the POI store's
 * update then drops a POI the server deleted and takes in a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class J71OnlineSyncTest {
    @Test
    public void tileQueryShowsServerPoiAndUpdateSyncsDeletions() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            server.addUser("anna@example.org", "geheim123");
            server.addCategory(new JSONObject().put("id", 990012).put("type", "speedcams"));
            int old = server.addPoi(cam(52.52, 13.405));
            // commit() writes the last map position at once, before the launch reads it; the
            // position is the camera's own coordinates.
            PreferencesHelper.getPreferences(TestApp.app()).edit()
                    .putFloat("key_lastmappos_lat", 52.52f).putFloat("key_lastmappos_lon", 13.405f).commit();
            PoiApiClient client = PoiApiClient.INSTANCE;
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            Activity main = Account.launch();
            Account.await("silent login", 30000, () -> client.userId != null);
            // Computed with the map's own tileZoom, so the key matches the entry the map loaded
            // around the saved position.
            String key = BearingUtils.tileKeyAt(52.52, 13.405, MapPoiController.tileZoom);
            Account.await("tile with the server's POI", 30000, () -> {
                TileLoader tile = PoibaseApp.getInstance().mapHolder.getEntry(key);
                return tile != null && tile.poiIds.contains(old);
            });
            // As in J69: the tile loads must have ended before the download takes the icon locks.
            java.util.concurrent.ThreadPoolExecutor tiles =
                    (java.util.concurrent.ThreadPoolExecutor) PoibaseApp.getInstance().mapHolder.executor;
            // An active count of zero and an empty queue together mean that no tile load is
            // running or waiting.
            Account.await("tile loads", 30000, () -> tiles.getActiveCount() == 0 && tiles.getQueue().isEmpty());

            PoibaseApp.getInstance().primaryGate.setEnabled(true);
            server.addClient(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret());
            Thread full = new Thread(() -> OfflinePoiManager.updateDataTypes(main, 1, 1));
            full.start();
            Account.await("full download", 30000, () -> !full.isAlive());
            // The camera must be in the store before the server deletes it; otherwise the final
            // check could not show that the update removed it.
            Account.await("POI stored", 30000, () -> stored(old));
            // The camera is removed from the listing and given a deletion time, so the server has
            // a record of the delete.
            server.pois.remove(old);
            server.deletedPois.put(old, System.currentTimeMillis());
            // A second camera nearby, so the update also has a new POI to take in.
            int fresh = server.addPoi(cam(52.53, 13.41));
            // As DataRefreshThread updates the offline data.
            Thread update = new Thread(() -> OfflinePoiManager.updateDataTypes(main, 2, 1));
            update.start();
            Account.await("update", 30000, () -> !update.isAlive());
            Account.await("new POI stored", 30000, () -> stored(fresh));
            // assertNull on a string turns a row that is still stored into a failure with a
            // readable message.
            assertNull("deleted POI still stored", stored(old) ? "yes" : null);
        } finally {
            server.stop();
        }
    }

    /**
     * Each camera is linked to category 990012, which the test registers as speedcams; only the
     * position differs.
     */
    private static JSONObject cam(double lat, double lon) throws Exception {
        return new JSONObject().put("latitude", lat).put("longitude", lon)
                .put("name", new JSONObject().put("de", "Blitzer"))
                .put("categories", new JSONArray().put(new JSONObject().put("id", 990012)));
    }

    /**
     * True when the pois table has a row with this id. try-with-resources closes the cursor on
     * every call, and the waits call this repeatedly.
     */
    private static boolean stored(int id) {
        try (Cursor c = PoibaseApp.getInstance().getDatabase().rawQuery(
                "SELECT id FROM pois WHERE id=?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst();
        }
    }
}
