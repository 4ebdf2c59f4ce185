package de.calrenix.poibase.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
            // the download starts once the map's tile loads have ended
            Account.awaitMapTiles();
            // The pro subscription the offline data sits behind, set as the billing code sets it
            // after a verified purchase; the paid build signs in with its own client key.
            PoibaseApp.getInstance().primaryGate.setEnabled(true);
            server.addClient(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret());

            // The settings entry that offers the download exists in camping builds only; this build
            // runs the same worker call its DownloadThread makes.
            Thread download = new Thread(() -> OfflinePoiManager.updateDataTypes(main, 1, 1));
            download.start();
            Account.await("download", 30000, () -> !download.isAlive());
            assertEquals("Blitzer Mitte", Account.storedName(cam));
        } finally {
            server.stop();
        }
    }
}
