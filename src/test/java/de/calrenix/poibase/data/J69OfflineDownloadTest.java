package de.calrenix.poibase.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import app.poi.data.OfflinePoiManager;
import de.calrenix.poibase.account.Account;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J69: the offline speed-camera download: the server's export database is downloaded and merged into the POI store. */
@RunWith(RobolectricTestRunner.class)
public class J69OfflineDownloadTest {
    @Test
    public void offlineDownloadMergesExportIntoPois() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            server.addUser("anna@example.org", "geheim123");
            server.addCategory(new JSONObject().put("id", 990011).put("type", "speedcams"));
            int cam = server.addPoi(new JSONObject().put("latitude", 52.52).put("longitude", 13.405)
                    .put("name", new JSONObject().put("de", "Blitzer Mitte"))
                    .put("categories", new JSONArray().put(new JSONObject().put("id", 990011))));
            PoiApiClient client = PoiApiClient.INSTANCE;
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            Activity main = Account.launch();
            // Until the login has ended (not just set the user), the download's own login check can wait for it
            // after the login has already signalled its end.
            Account.await("silent login", 30000, () -> client.isLoggedIn(false));
            // The map's tile loads after the login hold an icon's lock while they open a DB transaction; the
            // download holds its transaction while it takes icon locks, so it starts once they have ended.
            java.util.concurrent.ThreadPoolExecutor tiles =
                    (java.util.concurrent.ThreadPoolExecutor) PoibaseApp.getInstance().mapHolder.executor;
            Account.await("tile loads", 30000, () -> tiles.getCompletedTaskCount() > 0
                    && tiles.getActiveCount() == 0 && tiles.getQueue().isEmpty());
            // The pro subscription the offline data sits behind, set as the billing code sets it
            // after a verified purchase; the paid build signs in with its own client key.
            PoibaseApp.getInstance().primaryGate.setEnabled(true);
            server.addClient(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret());

            // The settings entry that offers the download exists in camping builds only; this build
            // runs the same worker call its DownloadThread makes.
            Thread download = new Thread(() -> OfflinePoiManager.updateDataTypes(main, 1, 1));
            download.start();
            Account.await("download", 30000, () -> !download.isAlive());
            assertEquals("Blitzer Mitte", name(cam));
        } finally {
            server.stop();
        }
    }

    private static String name(int id) {
        try (Cursor c = PoibaseApp.getInstance().getDatabase().rawQuery(
                "SELECT txt_name FROM pois WHERE id=?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
