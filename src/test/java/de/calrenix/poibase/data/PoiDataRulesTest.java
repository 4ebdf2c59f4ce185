package de.calrenix.poibase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCamUpdateThread;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import iconcache.IconCaches;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** POI data layer: rules of the POI loads the warner and the map rest on. */
@RunWith(RobolectricTestRunner.class)
public class PoiDataRulesTest {
    /**
     * With offline POIs, the warner loads the speed cameras of the box around the driver from the
     * local database: a camera inside the box is loaded, one outside is not. Cape Town (longitude
     * above latitude) lost the camera inside its box; around Berlin a camera in Vienna came along.
     */
    @Test
    public void offlineBoxLoadKeepsToTheBox() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // A pro user (set as the billing code does after a verified purchase) who downloaded
            // the offline speed cameras and switched to offline POIs.
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            AppSettings.offlineTimestamp = System.currentTimeMillis();
            AppSettings.saveOfflineTimestamp(TestApp.app());
            OnlineOffline.getInstance().setOfflinePois(true, true);
            startWarner();
            storeCamera(1, -33.9200, 18.4300);   // Cape Town, 1 km from the driver
            storeCamera(2, -26.2000, 28.0400);   // Johannesburg, far outside the box
            storeCamera(3, 52.5200, 13.4100);    // Berlin
            storeCamera(4, 48.2000, 16.3700);    // Vienna

            drive(-33.9250, 18.4200);
            assertEquals(new TreeSet<>(java.util.Arrays.asList(1)), cachedCameras());
            drive(52.5150, 13.4000);
            assertEquals(new TreeSet<>(java.util.Arrays.asList(3)), cachedCameras());
        } finally {
            server.stop();
        }
    }

    /**
     * Online, the warner pages through the server's cameras of the box (5000 a page, the next
     * page at offset 5000 while the total is not reached); a refresh a quarter of an hour later
     * asks for the cameras deleted since the last load and drops them from the app's POI store.
     */
    @Test
    public void onlineLoadPagesAndRefreshDropsDeletedCameras() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addCategory(new JSONObject().put("id", 7001).put("type", "speedcams")
                    .put("name", new JSONObject().put("de", "Blitzer"))
                    .put("settings", new JSONObject().put("pois", new JSONObject().put("type", "speedcams"))));
            for (int i = 0; i < 5001; i++) {
                server.addPoi(new JSONObject().put("latitude", 52.50 + (i / 100) * 1E-4)
                        .put("longitude", 13.40 + (i % 100) * 1E-4)
                        .put("categories", new JSONArray().put(new JSONObject().put("id", 7001))));
            }
            int last = server.pois.lastKey();
            OnlineOffline.getInstance().setOfflinePois(false, true);
            startWarner();
            drive(52.5000, 13.4000);
            assertEquals(5001, cachedCameras().size());
            assertTrue(IconCaches.bitmapCache.containsPoi(last));

            synchronized (server) {
                server.pois.remove(last);
                server.deletedPois.put(last, System.currentTimeMillis() + 1000);
            }
            ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
            drive(52.5001, 13.4000);
            Account.await("the refresh", 30000, () -> !IconCaches.bitmapCache.containsPoi(last));
        } finally {
            server.stop();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The launcher with the warner bound, as a fresh process finds the warner's state. */
    private static Activity startWarner() throws Exception {
        LatLngBounds.Builder none = new LatLngBounds.Builder();
        none.include(new LatLng(90.0, 0.0));
        PoiwarnerService.defaultBounds = none.build();
        SpeedCamUpdateThread.poiCache.entries.clear();
        TestApp.acceptTerms();
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        Context context = TestApp.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Activity main = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A speed camera row as the offline download stores it (coordinates scaled by 1e7). */
    private static void storeCamera(int id, double lat, double lon) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("lat", (int) (lat * 1E7));
        row.put("lon", (int) (lon * 1E7));
        row.put("tile", ui.style.BearingUtils.tileKeyAt(lat, lon, 23));
        row.put("category", "#7001#");
        row.put("flag", 2);
        row.put("dir1", Integer.MIN_VALUE);
        row.put("dir2", Integer.MIN_VALUE);
        row.put("modified", 0);
        row.put("txt_name", "Camera " + id);
        PoibaseApp.getInstance().getDatabase().insert("pois", null, row);
    }

    /** A fix fed through Android's LocationManager once the last warning cycle has ended; waits for its cycle. */
    private static void drive(double lat, double lon) throws InterruptedException {
        Account.await("the last warning cycle", 30000, () -> SpeedCamUpdateThread.runLock.availablePermits() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setSpeed(15f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(lm).simulateLocation(l);
        Account.await("the box load", 30000, () -> PoiwarnerService.defaultBounds.contains(new LatLng(lat, lon))
                && SpeedCamUpdateThread.runLock.availablePermits() == 1);
    }

    private static TreeSet<Integer> cachedCameras() {
        TreeSet<Integer> ids = new TreeSet<>();
        SpeedCamUpdateThread.poiCache.entries.forEach(e -> ids.add(e.point.poiId));
        return ids;
    }
}
