package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.R;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the search tests: start the app, follow the screens it opens, read dialogs. */
public final class SearchFlow {
    private SearchFlow() {
    }

    /** The launcher, started as Android starts it, with the user at the given position. */
    public static Activity startApp(double lat, double lon) throws Exception {
        // A result screen left open by an earlier test in this JVM is gone in a fresh app.
        de.calrenix.poibase.gui.SearchResultActivity.active = false;
        for (app.poi.data.FavoriteStore.FavoriteSlot slot : app.poi.data.FavoriteStore.slots) {
            slot.poiIds = null;
            slot.locations = null;
        }
        TestApp.acceptTerms();
        TestApp.grantLocation();
        // The user grants what the app asks for at start.
        String[] asked = TestApp.app().getPackageManager().getPackageInfo(TestApp.app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(TestApp.app()).grantPermissions(asked);
        // The phone's last known position, which the service starts from.
        moveTo(lat, lon);
        TestApp.bindWarnerService();
        Context context = TestApp.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Activity main = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch)
                .setup().get();
        // The service takes a fix only 333 ms after its last one, counted from the clock's start.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        moveTo(lat, lon);
        return main;
    }

    public static void moveTo(double lat, double lon) {
        LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Shadows.shadowOf(lm).simulateLocation(l);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The activity the given one started last, built and shown as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The menu entry of a SearchMenuActivity2 screen with this caption. */
    public static View menuItem(Activity menu, String caption) {
        List<View> found = new ArrayList<>();
        collect(menu.getWindow().getDecorView(), found);
        for (View v : found) {
            TextView label = v.findViewById(R.id.menuBtnLabel);
            if (label != null && label.getText().toString().equalsIgnoreCase(caption)) {
                return v;
            }
        }
        throw new AssertionError("no menu entry " + caption);
    }

    private static void collect(View v, List<View> out) {
        if (v.findViewById(R.id.menuBtnImage) != null && v.hasOnClickListeners()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** All texts of the dialog shown last, joined by newlines ("" when none is shown). */
    public static String dialogText() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The showing dialog with the given text, among all shown (background work may show others after it). */
    public static Dialog shownDialog(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            StringBuilder texts = new StringBuilder();
            texts(d.getWindow().getDecorView(), texts);
            return d.isShowing() && texts.toString().contains(text) && (found[0] = d) != null;
        }));
        return found[0];
    }

    public static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public static void dismissDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) {
            d.dismiss();
        }
    }

    /**
     * Idles the main looper until the condition holds, at most 60 s (a loaded machine; background work of earlier
     * tests in the same JVM can hold the app's shared locks for a few seconds).
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** A POI in the server's JSON shape. */
    public static org.json.JSONObject poi(String name, double lat, double lon, int category) throws org.json.JSONException {
        return new org.json.JSONObject().put("name", new org.json.JSONObject().put("en", name).put("de", name))
                .put("latitude", lat).put("longitude", lon)
                .put("categories", new org.json.JSONArray().put(new org.json.JSONObject().put("id", category)));
    }

    /** Waits until the next screen is started from this activity and builds it. */
    public static <T extends Activity> T awaitScreen(Activity from, Class<T> expected) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("no screen opened from " + from.getClass().getSimpleName() + "; dialog: " + dialogText(), next[0]);
        assertEquals(next[0].toString(), expected.getName(), String.valueOf(next[0].getComponent() == null ? null : next[0].getComponent().getClassName()));
        T activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The result list's names in shown order, once the list is filled (at most 60 s). */
    public static List<String> resultNames(de.calrenix.poibase.gui.SearchResultActivity results) throws InterruptedException {
        android.widget.ExpandableListView list = results.findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertNotNull("result list not filled", list.getExpandableListAdapter());
        de.calrenix.poibase.gui.SearchResultAdapter adapter =
                (de.calrenix.poibase.gui.SearchResultAdapter) list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (de.calrenix.poibase.gui.SearchResultAdapter.RouteEntry e : adapter.items) {
            names.add(de.calrenix.poibase.gui.SearchResultAdapter.getPoiLabel(iconcache.IconCaches.bitmapCache.getPoi(e.poiId)));
        }
        return names;
    }

    /** Group 57 ("Park + Pause") as the server knows it. */
    public static void addParkGroup(de.calrenix.poibase.server.PoibaseServer server) throws org.json.JSONException {
        server.addGroup(new org.json.JSONObject().put("id", "57").put("categories",
                new org.json.JSONArray().put(new org.json.JSONObject().put("id", 5701))));
    }

    /** From the launcher: Search, POIs, more POIs, Park + Pause; returns the result screen. */
    public static de.calrenix.poibase.gui.SearchResultActivity parkSearch(Activity main) throws InterruptedException {
        main.findViewById(R.id.buttonSearch).performClick();
        Activity menu = follow(main, de.calrenix.poibase.gui.SearchMenuActivity.class);
        menuItem(menu, menu.getString(R.string.searchPois)).performClick();
        Activity pois = follow(menu, de.calrenix.poibase.gui.SearchMenuPoisActivity.class);
        menuItem(pois, pois.getString(R.string.searchMorePois)).performClick();
        Activity quick = follow(pois, de.calrenix.poibase.gui.SearchMenuPoisQuickActivity.class);
        menuItem(quick, quick.getString(R.string.parkAndPause)).performClick();
        return awaitScreen(quick, de.calrenix.poibase.gui.SearchResultActivity.class);
    }

    /** The row of the result list at this position, as the list draws it. */
    public static View resultRow(de.calrenix.poibase.gui.SearchResultActivity results, int position) {
        android.widget.ExpandableListView list = results.findViewById(R.id.list);
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    /** A name as the server gives it, the same in each language the app reads. */
    public static org.json.JSONObject names(String name) throws Exception {
        org.json.JSONObject names = new org.json.JSONObject();
        for (String lang : new String[] {"de", "en", "fr", "es", "it", "nl"}) {
            names.put(lang, name);
        }
        return names;
    }

    /** The picker the activity started for a result, built as Android builds it (with its caller). */
    public static de.calrenix.poibase.gui.SelectOvActivity startedForResult(Activity from) throws InterruptedException {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        org.robolectric.android.controller.ActivityController<de.calrenix.poibase.gui.SelectOvActivity> c =
                Robolectric.buildActivity(de.calrenix.poibase.gui.SelectOvActivity.class, next);
        Shadows.shadowOf(c.get()).setCallingActivity(from.getComponentName());
        de.calrenix.poibase.gui.SelectOvActivity picker = c.setup().get();
        android.widget.ExpandableListView list = picker.findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        return picker;
    }

    /** The showing app dialog (ConfirmDialog layout) that asks this question. */
    public static android.app.Dialog question(String text) {
        android.app.Dialog ask = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView msg = d.findViewById(R.id.msg);
            if (d.isShowing() && msg != null && text.contentEquals(msg.getText())) ask = d;
        }
        return ask;
    }
}
