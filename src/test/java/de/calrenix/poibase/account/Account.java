package de.calrenix.poibase.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import de.calrenix.poibase.gui.MoreFragment2;
import org.robolectric.Shadows;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.TestApp;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import prefs.PreferencesHelper;

/** Helpers for the account and data tests: a fresh start of the app's login client, bounded waits. */
public final class Account {
    private Account() {
    }

    /** The login client as a new start of the app finds it (statics outlive one test here). */
    public static void freshClient() {
        PoiApiClient c = PoiApiClient.INSTANCE;
        c.loginState.set(0);
        c.authenticated = false;
        c.userId = null;
        c.userResource = null;
        c.resourceUrl = null;
        c.sessionId = null;
        c.sessionParamName = null;
        c.clientConfig = null;
        c.loginTask = null;
        PoiApiClient.lastResponse = null;
    }

    /** The e-mail and password a user saved in the settings. */
    public static void saveLogin(String email, String password) {
        PreferencesHelper.getPreferences(TestApp.app()).edit()
                .putString("key_settings_email", email).putString("key_settings_password", password).commit();
    }

    /** Starts the launcher through the package's launch intent, as Android does. */
    public static Activity launch() throws Exception {
        Context context = TestApp.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** Builds the activity the given one started last, as Android would start it. */
    public static Activity next(Activity from) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from.getClass().getSimpleName(), intent != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the settings list entry with the given item number on the activity's screen. */
    public static void clickItem(Activity activity, int sortOrder) {
        ShadowLooper.idleMainLooper();
        ListView list = findItem(activity.getWindow().getDecorView(), sortOrder);
        assertTrue("no list entry " + sortOrder, list != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MoreFragment2.MoreItem && ((MoreFragment2.MoreItem) item).sortOrder == sortOrder) {
                Shadows.shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
    }

    private static ListView findItem(View v, int sortOrder) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MoreFragment2.MoreItem && ((MoreFragment2.MoreItem) item).sortOrder == sortOrder) {
                    return list;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findItem(((ViewGroup) v).getChildAt(i), sortOrder);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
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

    /**
     * Waits for the map's tile loads to end. They hold an icon's lock while they open a DB transaction;
     * an offline download holds its transaction while it takes icon locks, so it starts after them.
     */
    public static void awaitMapTiles() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor tiles =
                (java.util.concurrent.ThreadPoolExecutor) de.calrenix.poibase.app.PoibaseApp.getInstance().mapHolder.executor;
        await("tile loads", 30000, () -> tiles.getCompletedTaskCount() > 0
                && tiles.getActiveCount() == 0 && tiles.getQueue().isEmpty());
    }

    /** The name the POI store holds for this POI id, or null. */
    public static String storedName(int id) {
        try (android.database.Cursor c = de.calrenix.poibase.app.PoibaseApp.getInstance().getDatabase().rawQuery(
                "SELECT txt_name FROM pois WHERE id=?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
