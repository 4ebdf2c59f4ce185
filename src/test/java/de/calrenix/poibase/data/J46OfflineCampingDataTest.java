/*
 * Turns on camping mode, registers a user, a camping category and one campsite on a local server,
 * and starts the app with a saved login. Once the silent login and the map's tile loads have
 * ended, it opens the offline data page through the options screen, picks the camping entry and
 * confirms the download. It then waits until the downloaded-data flag is set and the site's name
 * can be read back from the local POI store. Camping mode is switched off again in finally, so
 * later tests do not start with it.
 */
package de.calrenix.poibase.data;


import android.app.Activity;
import app.poi.data.OfflinePoiManager;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.start.Launch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J46: in camping mode the offline data page downloads the campsites (entry 309) into the POI store. */
@RunWith(RobolectricTestRunner.class)
public class J46OfflineCampingDataTest {
    @Test
    public void campingDownloadStoresTheCampsites() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            // Set before the launch, so the app starts in camping mode.
            AppSettings.campingModeEnabled.setFlag(true, 2);
            server.addUser("anna@example.org", "geheim123");
            // The type camping links the campsite below to this category through its id 990021.
            server.addCategory(new JSONObject().put("id", 990021).put("type", "camping"));
            int site = server.addPoi(new JSONObject().put("latitude", 47.6).put("longitude", 9.4)
                    .put("name", new JSONObject().put("de", "Camping am See"))
                    .put("categories", new JSONArray().put(new JSONObject().put("id", 990021))));
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            Activity main = Account.launch();
            // The download needs the login to have ended, so the test waits for it before the tile
            // wait.
            Account.await("silent login", 30000, () -> PoiApiClient.INSTANCE.isLoggedIn(false));
            // the download starts once the map's tile loads have ended
            Account.awaitMapTiles();

            main.findViewById(R.id.buttonOptions).performClick();
            Activity options = Account.next(main);
            Account.clickItem(options, 3);
            Activity page = Account.next(options);
            Account.clickItem(page, 309);
            // "download now?"
            Launch.click(R.id.button_yes);
            // the flag and the stored campsite are written apart: both are awaited
            Account.await("camping download", 30000, () -> OfflinePoiManager.hasDownloadedData(3)
                    && "Camping am See".equals(Account.storedName(site)));
        } finally {
            // Reset in finally, not after the await, so a failed wait does not leave camping mode
            // on.
            AppSettings.campingModeEnabled.setFlag(false, 2);
            server.stop();
        }
    }
}
