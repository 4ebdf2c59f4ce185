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
            Account.await("silent login", 10000, () -> client.userId != null);
            // The pro subscription the offline data sits behind, set as the billing code sets it
            // after a verified purchase; the paid build signs in with its own client key.
            PoibaseApp.getInstance().primaryGate.setEnabled(true);
            server.addClient(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret());

            // The settings entry that offers the download exists in camping builds only; this build
            // runs the same worker call its DownloadThread makes.
            new Thread(() -> OfflinePoiManager.updateDataTypes(main, 1, 1)).start();
            Account.await("POI merged", 60000, () -> name(cam) != null);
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
