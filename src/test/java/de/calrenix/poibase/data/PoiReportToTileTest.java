/*
 * Starts a local POI server with one user, signs that user in, and drives the car screen until a
 * moving fix lets the driver report a mobile speed camera. It then checks the report on the server
 * and waits until the same POI, under the server's id, is listed in the map tile of that
 * coordinate and held in the POI cache. Each wait is bounded to 30 seconds, and the steps depend
 * on the order of the earlier ones. The server is stopped in all cases.
 */
package de.calrenix.poibase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.car.app.navigation.model.NavigationTemplate;
import app.markers.TileLoader;
import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceRegistry;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.CarHost;
import de.calrenix.poibase.auto.screens.SpeedCamReportScreen;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.SpeedCamUpdateThread;
import iconcache.IconCaches;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ui.style.BearingUtils;

/**
 * POI data layer: a speed camera the signed-in driver reports from the car goes through
 * PoiApiClient.createPoi to the server, and comes back from it into the map's tile of that place
 * and the app's POI store.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiReportToTileTest {
    @After
    public void clearPlaces() {
        // PlaceRegistry is used through static calls, so the place added here would still be
        // registered in any later test unless it is removed after each test.
        PlaceRegistry.clear();
    }

    @Test
    public void reportedCameraComesBackIntoItsTile() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addUser("anna@example.org", "geheim123");
            // Registers an address at exactly the coordinate that the car fixes below report.
            PlaceRegistry.add("Karl-Marx-Allee", new GeoCoordinate(52.5190, 13.4160),
                    new Address("Karl-Marx-Allee", "12", "10178", "Berlin", "DE", "Germany"));
            PoiApiClient client = PoiApiClient.INSTANCE;
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            TestApp.acceptTerms();
            TestApp.grantLocation();
            TestApp.bindWarnerService();
            CarHost.fix(52.5190, 13.4160, 0f, 0f);
            Account.launch();
            Account.await("silent login", 30000, () -> client.userId != null);
            PoibaseApp app = PoibaseApp.getInstance();
            // A lastSyncTime other than 0 is taken as the sign that the first tile load is done.
            Account.await("first tile load", 30000, () -> app.mapHolder.lastSyncTime != 0);

            CarHost car = CarHost.connect();
            // the warner drops a fix that comes while its last cycle still runs
            BooleanSupplier moving = () -> car.session.surfaceRenderer.lastLocation != null
                    && car.session.surfaceRenderer.lastLocation.getSpeed() > 10f;
            // Up to five tries are made. Each try waits until no warning cycle holds runLock (one
            // free permit), then sends a fix at 13 m/s with bearing 60 and waits for the renderer
            // to see a speed above 10 m/s. A fix sent while a cycle is still running would be
            // dropped.
            for (int i = 0; i < 5 && !moving.getAsBoolean(); i++) {
                Account.await("the last warning cycle", 30000, () -> SpeedCamUpdateThread.runLock.availablePermits() == 1);
                CarHost.fix(52.5190, 13.4160, 13f, 60f);
                CarHost.await(moving);
            }
            // The third action of the navigation strip is the one that opens the report screen, as
            // the next line asserts.
            CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(2).getOnClickDelegate());
            assertTrue("report screen", car.top() instanceof SpeedCamReportScreen);
            // Picks the list entry whose text is the mobile camera string.
            car.clickItem(CarHost.string(R.string.mobile));

            // A count of exactly 1 means this report is the only POI on the server.
            Account.await("report on the server", 30000, () -> server.pois.size() == 1);
            JSONObject posted = server.pois.firstEntry().getValue();
            int id = posted.getInt("id");
            assertEquals(195379, posted.getJSONArray("categories").getJSONObject(0).getInt("id"));
            assertEquals(52.5190, posted.getDouble("latitude"), 1e-6);

            // The key is built with the same tile zoom the map controller uses, so it names the
            // entry that mapHolder loads for this point.
            String key = BearingUtils.tileKeyAt(52.5190, 13.4160, MapPoiController.tileZoom);
            Account.await("camera in its tile", 30000, () -> {
                TileLoader tile = app.mapHolder.getEntry(key);
                // The tile can still be null until it is loaded. Its fetchedIds must contain the
                // id the server gave the report.
                return tile != null && tile.fetchedIds.contains(id);
            });
            // The cached POI must carry the longitude that was posted, which shows the app's store
            // holds the server's copy.
            CampingPoi back = IconCaches.bitmapCache.getPoi(id);
            assertEquals(13.4160, back.longitude, 1e-6);
            // the report's own thread goes on to fetch the camera's category; let it end
            Account.await("the report task", 30000, () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> java.util.Arrays.stream(t.getStackTrace())
                            .anyMatch(f -> f.getClassName().endsWith("ReportSubmitTask"))));
            car.stop();
        } finally {
            // Runs in finally so the server is stopped even if an await or an assertion fails.
            server.stop();
        }
    }
}
