package de.calrenix.poibase.start;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.LocaleList;
import java.util.Locale;
import android.widget.TextView;
import app.routing.LocaleHelper;
import app.routing.RouteManager2;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.LicenseActivity;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** Start-up helpers for the J01-J06 tests: a fresh process's static state and the launcher intent. */
public final class Launch {
    private Launch() {
    }

    /** The statics a new process starts with (the test JVM keeps them from earlier tests). */
    public static void freshProcess() {
        PoibaseApp.licenseType = 1;
        PoibaseApp.dialogShown = false;
        LicenseActivity.licenseShown = false;
        LocaleHelper.overrideLocale = null;
        // the phone's language (the app changes the process default to de-DE or en-US)
        Locale device = Resources.getSystem().getConfiguration().getLocales().get(0);
        Locale.setDefault(device);
        LocaleList.setDefault(new LocaleList(device));
        RouteManager2.INSTANCE.routeGroups.clear();
        BaseActivity.overlayPermissionPending = false;
    }

    /** The user has granted what the app asks for at start (runtime permissions and the overlay). */
    public static void grantAll() {
        Shadows.shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the launcher activity from the package's launch intent, as the home screen does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launcher() throws Exception {
        Context context = TestApp.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<Activity> c = Robolectric.buildActivity(
                (Class<Activity>) (Class<?>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Builds the activity the given one started last (null if none), as Android would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> next(Activity from) throws Exception {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        if (i == null) return null;
        ActivityController<Activity> c = Robolectric.buildActivity(
                (Class<Activity>) (Class<?>) Class.forName(i.getComponent().getClassName()), i).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The newest showing dialog of the app's own kind (ConfirmDialog layout), or null. */
    public static AlertDialog latestAppDialog() {
        java.util.List<android.app.Dialog> shown = ShadowAlertDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && d.getWindow().findViewById(R.id.msg) != null) return (AlertDialog) d;
        }
        return null;
    }

    /** The message of the newest app dialog, or null. */
    public static String latestDialogText() {
        AlertDialog d = latestAppDialog();
        return d == null ? null : ((TextView) d.getWindow().findViewById(R.id.msg)).getText().toString();
    }

    /** Clicks a button (R.id.button_yes / button_no) of the newest app dialog. */
    public static void click(int button) {
        latestAppDialog().getWindow().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
