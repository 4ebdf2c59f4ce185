package de.calrenix.poibase.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import de.calrenix.poibase.TestApp;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the map, cockpit and warning tests: start the app, feed fixes, bounded waits. */
final class MapFlow {
    private MapFlow() {
    }

    /** The launcher, started as Android starts it, with the user at the given position. */
    static Activity startApp(double lat, double lon) throws Exception {
        de.calrenix.poibase.gui.CockpitActivity.instance = null; // as a fresh process finds it
        TestApp.acceptTerms();
        TestApp.grantLocation();
        // The phone's last known position, which the service starts from.
        fix(lat, lon, 0f, 0f);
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

    /** A GPS fix as Android's LocationManager hands it to the app. */
    static Location fix(double lat, double lon, float speedMs, float bearing) {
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

    /** The activity the given one started last, built and shown as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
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

    /** A POI in the server's JSON shape. */
    static JSONObject poi(String name, double lat, double lon, int category) throws JSONException {
        return new JSONObject().put("name", new JSONObject().put("en", name).put("de", name))
                .put("latitude", lat).put("longitude", lon)
                .put("categories", new JSONArray().put(new JSONObject().put("id", category)));
    }

    /** A POI category in the server's JSON shape; type "speedcams" makes it a speed-camera category. */
    static JSONObject category(int id, String name, String type) throws JSONException {
        return new JSONObject().put("id", id).put("name", new JSONObject().put("en", name).put("de", name))
                .put("settings", new JSONObject().put("pois", new JSONObject().put("type", type)));
    }

    /** All texts of the dialog shown last, joined by newlines ("" when none is shown). */
    static String dialogText() {
        ShadowLooper.idleMainLooper();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(android.view.View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView && v.getVisibility() == android.view.View.VISIBLE) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
