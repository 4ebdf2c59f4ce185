package de.calrenix.poibase.warnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import app.alerts.SpeedCamAlert;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.CockpitActivity;
import java.util.Arrays;
import java.util.EnumSet;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCamUpdateThread;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the warning tests: start the app with its warner service and drive. */
final class Drive {
    private Drive() {
    }

    /** The launcher with the warner service bound, as a fresh process finds the warner's state. */
    static Activity startApp(double lat, double lon) throws Exception {
        LatLngBounds.Builder none = new LatLngBounds.Builder();
        none.include(new LatLng(90.0, 0.0));
        PoiwarnerService.defaultBounds = none.build();
        SpeedCamUpdateThread.poiCache.entries.clear();
        CockpitActivity.instance = null;
        PoiwarnerService.audioPlayer.nearbyCameras.clear();
        PoiwarnerService.audioPlayer.warnedCameras.clear();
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

    /** The cockpit, opened from the launcher's navigation bar as the user does. */
    static CockpitActivity openCockpit(Activity main) throws InterruptedException {
        main.findViewById(R.id.buttonCockpit).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CockpitActivity.class.getName(), next.getComponent().getClassName());
        CockpitActivity cockpit = Robolectric.buildActivity(CockpitActivity.class, next).setup().get();
        await("the cockpit's map", () -> cockpit.map != null && cockpit.poiwarnerBinder != null);
        return cockpit;
    }

    /** A straight road north from (lat, lon) about 1 km long, with its limit in km/h. */
    static void road(double lat, double lon, int limitKmh) {
        RoadElement.add(new RoadElement(Arrays.asList(new GeoCoordinate(lat, lon), new GeoCoordinate(lat + 0.01, lon)),
                limitKmh / 3.6f, limitKmh / 3.6f, EnumSet.of(RoadElement.Attribute.DIR_BOTH), "Test road", null, null));
    }

    /**
     * A GPS fix fed through Android's LocationManager a second after the last one, once the warning
     * cycle of the last one has ended (the service drops fixes that overlap a running cycle).
     */
    static Location drive(double lat, double lon, float speedMs, float bearing) throws InterruptedException {
        await("the last warning cycle", () -> SpeedCamUpdateThread.runLock.availablePermits() == 1);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setSpeed(speedMs);
        l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
        return l;
    }

    static SpeedCamAlert awaitWarned(int poiId) throws InterruptedException {
        await("warning for camera " + poiId, () -> PoiwarnerService.audioPlayer.warnedCameras.get(poiId) != null);
        return PoiwarnerService.audioPlayer.warnedCameras.get(poiId);
    }

    /** Idles the main looper until the condition holds, at most 30 s. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static JSONObject poi(String name, double lat, double lon, int category) throws JSONException {
        return new JSONObject().put("name", new JSONObject().put("en", name).put("de", name))
                .put("latitude", lat).put("longitude", lon)
                .put("categories", new JSONArray().put(new JSONObject().put("id", category)));
    }

    /** A speed-camera category as the server describes it (its type also on top, where the stand-in filters). */
    static JSONObject speedcamCategory(int id, String name, String cameraType) throws JSONException {
        JSONObject pois = new JSONObject().put("type", "speedcams")
                .put("speedcam", new JSONObject().put("type", cameraType));
        return new JSONObject().put("id", id).put("type", "speedcams")
                .put("name", new JSONObject().put("en", name).put("de", name))
                .put("settings", new JSONObject().put("pois", pois));
    }
}
