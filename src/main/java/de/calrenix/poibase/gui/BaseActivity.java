/*
 * Shared base activity for the app's screens. It sets the locale, runs the permission, overlay and
 * battery-optimization prompts, keeps the screen on while charging, and shows a one-per-day
 * landscape reminder. It also owns the progress dialog, the destination marker, the petrol-search
 * flow and the styling of the context route button. onResume and onPause must stay paired: resume
 * registers powerReceiver, publishes activityRef and starts the permission chain, and pause undoes
 * the receiver and orientation listener. Permission state is kept in overlayPermissionPending,
 * which is static and shared by every activity. The chain runs requestRuntimePermissions, then
 * onRequestPermissionsResult for code 4, or requestOverlayAndBattery, then
 * PermissionDialogRunnable.
 */
package de.calrenix.poibase.gui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.outline.b1_2;
import androidx.car.app.CarContext;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;
import com.jakewharton.processphoenix.ProcessPhoenix;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.AppActivityListener;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import de.calrenix.poibase.settings.values.petrol.CacheLitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.CacheRadiusPois;
import de.calrenix.poibase.settings.values.petrol.LitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.RadiusPois;
import de.calrenix.poibase.settings.values.petrol.SpritSort;

import app.routing.AppUtils;
import app.routing.BackClickListener;
import app.routing.ConfirmDialog;
import app.routing.ContextLocales;
import app.routing.FeatureAccess;
import app.routing.GeoUtils;
import app.routing.InfoBubble;
import app.routing.LocaleHelper;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.routing.TouchAreaExpander;
import app.routing.WaitProgressDialog;
import app.ui.CampingCategory;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.ui2.BatteryOptimizationCallback;
import callbacks.ProgressMessageRunnable;
import app.ui2.ProgressUpdater;
import callbacks.SpritSortCallback;
import app.billing.BillingManager;
import app.camera.CategoryCache;
import iconcache.IconCaches;
import petrol.routing.PetrolRouteSelector;
import petrol.routing.PriceHolder;
import petrol.routing.RouteData;
import prefs.PreferencesHelper;
import app.routing.RouteSegment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Several helpers switch on the concrete subclass (CockpitActivity, POIbaseMainActivity,
 * SearchResultActivity, RouteActivity, TeaserActivity and others), so subclass identity decides
 * behaviour here.
 */
public class BaseActivity extends AppCompatActivity {
    public BaseActivity() {
        super();
    }

    /**
     * Set on the first real request, so each activity instance runs the runtime-permission request
     * at most once; nothing here resets it.
     */
    public boolean permissionRequested = false;
    /**
     * onRequestPermissionsResult casts this to AppActivityListener, so anything assigned here must
     * be of that type or the callback throws ClassCastException.
     */
    public PermissionCallback permissionCallback;
    /**
     * Static and shared by all activities. It is true while a permission or overlay dialog is
     * outstanding, and it makes requestRuntimePermissions return at once. Dialog answers and the
     * code-4 permission result clear it.
     */
    public static boolean overlayPermissionPending = false;
    /**
     * Replaced in every onResume; a weak reference, so a destroyed activity can still be
     * collected.
     */
    public static WeakReference<Activity> activityRef;

    /** The most recently created activity, or null when there is none. */
    public static Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Created and dismissed only inside the UI-thread runnables that showProgress posts;
     * showMessage posts updates only while this is non-null.
     */
    public WaitProgressDialog progressDialog;
    /**
     * Rebuilt in each onResume and disabled in onPause; the listener also disables itself once it
     * has acted.
     */
    public OrientationEventListener orientationListener;
    /**
     * showDestinationMarker dereferences this without a null check, so it must be set before that
     * call; resetAutoState skips its map work when it is null.
     */
    public MapPoiController mapState;
    /**
     * Holds the permissions asked for in the last runtime request; onRequestPermissionsResult
     * compares it with the list afterwards to decide on a restart.
     */
    public ArrayList<String> missingPermissions;
    /**
     * Held by showProgress only while posting its runnable, not while the runnable runs on the UI
     * thread.
     */
    public final Object lock = new Object();
    // Keeps the destination marker reachable while mapState only holds it weakly.
    private MapMarker destinationMarker;

    /**
     * Returns the map of the foreground screen after refreshing its route, or null for any other
     * context type. A non-car context is first swapped for the current activity when they differ.
     * For example, an application context passed while a CockpitActivity is resumed becomes that
     * cockpit, which calls updateRoute(false) and returns cockpit.map.
     */
    public static Map getMapFor(Context ctx, boolean fromCache) {
        Map map = null;
        if (!(ctx instanceof CarContext) && activityRef != null && activityRef.get() != null && activityRef.get() != ctx)
            ctx = activityRef.get();
        if (ctx instanceof CockpitActivity) {
            CockpitActivity cockpit = (CockpitActivity) ctx;
            cockpit.updateRoute(false);
            map = cockpit.map;
        } else if (ctx instanceof POIbaseMainActivity) {
            POIbaseMainActivity main = (POIbaseMainActivity) ctx;
            main.refreshRoute(false);
            map = main.map;
        } else if (ctx instanceof SearchResultActivity) {
            SearchResultActivity main = (SearchResultActivity) ctx;
            main.refreshRouteOverlay();
            map = main.map;
        } else if (ctx instanceof CarContext && PoibaseCarAppService.session != null) {
            PoibaseCarAppService.session.refreshLocation(fromCache);
            return PoibaseCarAppService.session.getMap();
        }
        return map;
    }

    /**
     * On Android 7.1 (API 25) and below, applies the override locale to the configuration.
     */
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= 25 && LocaleHelper.overrideLocale != null) {
            overrideConfiguration.setLocale(LocaleHelper.overrideLocale);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the base context with the preferred locale (English or German).
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        Locale preferredLocale = LocaleHelper.isEnglishPreferred(newBase) ? Locale.US : Locale.GERMANY;
        super.attachBaseContext(ContextLocales.withLocale(newBase, preferredLocale));

    }

    /**
     * Posted on the UI thread by requestOverlayAndBattery. With flag false it asks for the
     * draw-over-apps permission. With flag true, on API 23+, it asks to leave battery
     * optimization, and the overlay dialog is not shown in that case even when overlay access is
     * also missing.
     */
    class PermissionDialogRunnable implements Runnable {
        final BaseActivity activity;
        final boolean flag;

        public PermissionDialogRunnable(BaseActivity act, boolean b) {
            activity = act;
            flag = b;
        }

        public void run() {
            if (!flag) {
                ConfirmDialog dialog = new ConfirmDialog(activity, PoibaseApp.getInstance().getString(R.string.need_systemalert_rights), 2);
                ConfirmDialog.ConfirmListener listener = new OverlayPermissionListener(this);
                dialog.listener = listener;
                dialog.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Intent intent = new Intent();
                final String packageName = activity.getPackageName();
                final PowerManager powerManager = (PowerManager) activity.getSystemService(POWER_SERVICE);
                // The exemption is checked again when the dialog is about to show; if the app is
                // already exempt, nothing is shown.
                if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(activity, PoibaseApp.getInstance().getString(R.string.need_systemalert_backgroundservice), 2);
                dialog.noText = PoibaseApp.getInstance().getString(R.string.backgroundservice_turnoff);
                dialog.yesText = PoibaseApp.getInstance().getString(R.string.backgroundservice_turnon);
                // The callback gets the empty intent, the package name and the activity, and
                // handles both dialog answers.
                BatteryOptimizationCallback listener = new BatteryOptimizationCallback(intent, packageName, activity);
                dialog.listener = listener;
                dialog.show();
            }
        }

        /**
         * Both answers clear overlayPermissionPending, so a later requestRuntimePermissions is no
         * longer blocked by this dialog.
         */
        class OverlayPermissionListener implements ConfirmDialog.ConfirmListener {

            final PermissionDialogRunnable runnable;

            public OverlayPermissionListener(PermissionDialogRunnable it) {
                runnable = it;
            }

            @Override
            public void onNegative(Boolean flag) {
                overlayPermissionPending = false;
            }

            @Override
            public void onPositive(Boolean flag) {
                // Opens the system overlay-permission screen for this package; resolveActivity
                // returns null when no activity on the device handles it, and an info dialog is
                // shown instead.
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + PoibaseApp.getInstance().getPackageName()));
                if (intent.resolveActivity(runnable.activity.getPackageManager()) != null) {
                    // Marked before leaving the app for the settings screen.
                    PoibaseApp.dialogShown = true;
                    runnable.activity.startActivity(intent);
                } else {
                    AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.system_alert_popup_error));
                }
                overlayPermissionPending = false;
            }
        }
    }

    public interface PermissionCallback {
    }


    /**
     * Does nothing below API 23. On API 26+ the first call (isRetry false) only schedules itself
     * again 2000 ms later on a background thread, and the retry shows the dialog; on API 23 to 25
     * the dialog comes at once. Example: API 29 and no overlay permission leads to a sleep, then
     * requestOverlayAndBattery(true), then pending is set and the runnable is posted with flag
     * false.
     */
    public final void requestOverlayAndBattery(boolean isRetry) {
        boolean turnOffBackgroundMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // true when monitoring runs in the background but the app is still battery optimized
            if (PoibaseApp.getInstance().hasActiveMonitoring() && AppSettings.autostartMode != 0) {
                turnOffBackgroundMode = !((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName());
            }
            if (!Settings.canDrawOverlays(PoibaseApp.getInstance()) || turnOffBackgroundMode) {
                if (!isRetry && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A plain background thread, so the 2-second sleep never blocks the UI; the
                    // retry reaches the UI thread through runOnUiThread below.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            requestOverlayAndBattery(true);
                        }
                    }).start();
                    return;
                }
                // Set before posting so that requestRuntimePermissions returns early while the
                // dialog is on its way.
                overlayPermissionPending = true;
                runOnUiThread(new PermissionDialogRunnable(this, turnOffBackgroundMode));
            }
        }
    }

    /**
     * Runs once per instance and is skipped while any dialog is pending. It drops RECORD_AUDIO
     * always, and ACCESS_BACKGROUND_LOCATION on API 29+, then requests the rest in one batch with
     * request code 4. Only when nothing is missing, and cloud sync is allowed, does it move on to
     * the overlay and battery prompt.
     */
    public final void requestRuntimePermissions() {
        if (overlayPermissionPending || permissionRequested)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionRequested = true;
            missingPermissions = AppUtils.getMissingPermissions(this);
            // RECORD_AUDIO is never part of this batch request.
            if (missingPermissions != null && missingPermissions.size() > 0 && missingPermissions.contains(Manifest.permission.RECORD_AUDIO))
                missingPermissions.remove(Manifest.permission.RECORD_AUDIO);
            // On API 29 and above, background location is kept out of this batch and is requested
            // elsewhere.
            if (Build.VERSION.SDK_INT >= 29 && missingPermissions != null && missingPermissions.size() > 0 && missingPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                missingPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (missingPermissions != null && missingPermissions.size() > 0) {
                // Stays true until onRequestPermissionsResult for request code 4 clears it.
                overlayPermissionPending = true;
                String permsString = missingPermissions.toString();
                PoibaseApp.dialogShown = true;
                // The permission request is always issued on the main thread, directly or by
                // posting.
                if (AppUtils.isMainThread())
                    ActivityCompat.requestPermissions(BaseActivity.this, missingPermissions.toArray(new String[0]), 4);
                else
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(BaseActivity.this, missingPermissions.toArray(new String[0]), 4);
                        }
                    });
                return;

            } else if (FeatureAccess.canUseCloudSync()) {
                requestOverlayAndBattery(false);
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22381) {
            if (resultCode != 0)
                finish();
        } else if (requestCode == 236) {
            // Request code 236 rebuilds the camping category selection from the minimum category,
            // creating and storing a cache if mapHolder has none. For example, a minimum value of
            // 2 with entries at levels 1, 2 and 3 clears the cache and selects the level 2 and 3
            // entries. A null minimum leaves the selection as it was.
            CampingCategory cat = CampingInfoFilters.instance.getMinCategoryItem();
            CategoryCache c;
            if (PoibaseApp.getInstance().mapHolder.getCampingInfo() != null) {
                c = PoibaseApp.getInstance().mapHolder.getCampingInfo();
            } else {
                c = new CategoryCache();
                PoibaseApp.getInstance().mapHolder.cache = c;
            }
            if (cat != null) {
                c.clearAll();
                for (CampingInfoFilters.CampingInfoCategories.CategoryEntry entry : CampingInfoFilters.categoryLists.campingList) {
                    if (entry.level.intValue() >= cat.value)
                        c.setSelected(entry.id, Boolean.TRUE);
                }
            }
            // Level 4 skips saving; styleRouteButton treats level 4 as having no active filter.
            if (CampingInfoFilters.instance.filterState.level != 4)
                CampingInfoFilters.FilterState.saveItems();
            // Hands the current POI back to setTarget so the map is driven with the new selection.
            PoibaseApp.getInstance().mapHolder.setTarget(PoibaseApp.getInstance().mapHolder.getCurrentPoi());
        }
    }

    @Override
    public void onContentChanged() {
        AtomicInteger counter = AppUtils.idCounter;
        Button button = findViewById(R.id.back_button);
        if (button != null) {
            View parent = (View) button.getParent();
            if (button.getVisibility() == View.VISIBLE)
                parent.post(new TouchAreaExpander(button, parent));
            button.setOnClickListener(new BackClickListener(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inside the separate process ProcessPhoenix uses during a restart, none of the app setup
        // below runs.
        if (ProcessPhoenix.isPhoenixProcess(this))
            return;
        LocaleHelper.applyLocale(this, LocaleHelper.overrideLocale);
        // The second argument is true only for the cockpit screen when backgroundMonitoring is not
        // 3.
        PoibaseApp.getInstance().initializeApp(this, isCockpit() && AppSettings.backgroundMonitoring != 3);
        if (!AppSettings.abstractBit64.isFlagSet())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared here and set again in onResume, so it is true only while an activity of this
        // type is in the foreground.
        PoibaseApp.getInstance().sessionActive = false;
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException if the receiver isn't registered;
        // that case is ignored.
        try {
            unregisterReceiver(powerReceiver);
        } catch (IllegalArgumentException ex) {

        }

        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            AppActivityListener listener = (AppActivityListener) permissionCallback;
            if (requestCode == 51) {
                ArrayList<String> missingPermissions = AppUtils.getMissingPermissions(listener.activity);
                PoibaseApp.PermissionCallback c = listener.listener;
                if (missingPermissions != null && missingPermissions.size() > 0 && missingPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    AppUtils.showInfoDialogOnMain(listener.app.getString(R.string.backgroundMonitoringNoPermission));
                    if (c != null)
                        c.onDone();
                } else if (c != null)
                    c.onDone();
            }
        }
        if (requestCode == 4) {
            // restart the process when location or storage access has just been granted
            ArrayList<String> stillMissing = AppUtils.getMissingPermissions(this);
            if (missingPermissions != null && (missingPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && (stillMissing == null || !stillMissing.contains(Manifest.permission.ACCESS_FINE_LOCATION)) || missingPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (stillMissing == null || !stillMissing.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))))
                ProcessPhoenix.triggerRebirth(this);
            // Clearing these lets other dialogs proceed, but permissionRequested stays true, so
            // this instance does not ask again.
            PoibaseApp.dialogShown = false;
            overlayPermissionPending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only works while the activity is
        // in the foreground.
        IntentFilter powerIntentFilter = new IntentFilter();
        powerIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, powerIntentFilter);
        PoibaseApp.getInstance().sessionActive = true;

        // Read by getCurrentActivity and getMapFor as the current screen.
        BaseActivity.activityRef = new WeakReference<Activity>(this);
        new WeakReference<Activity>(this);

        // Acts only while one of the three gates is active. When monitoring is active, or the app
        // was installed under seven days ago, the listener just disables itself. Otherwise, on a
        // landscape rotation it disables itself, locks portrait, and at most once per 24 hours
        // shows the pro dialog.
        orientationListener = new OrientationEventListener(
                this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (PoibaseApp.getInstance().primaryGate.active || PoibaseApp.getInstance().secondaryGate.active || PoibaseApp.getInstance().tertiaryGate.active) {
                    // no landscape reminder during the first week after installation
                    boolean installedInLastDays = false;
                    if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
                        PackageManager packageManager = BaseActivity.this.getPackageManager();
                        long firstInstallTime = 0L;
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(PoibaseApp.getInstance().getPackageName(), 0);
                            // The install time is read by reflection; any failure leaves 0, which
                            // counts as not recently installed, so the reminder can still show.
                            firstInstallTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
                        } catch (Exception e) {
                        }
                        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is seven days.
                        installedInLastDays = firstInstallTime != 0L && System.currentTimeMillis() - firstInstallTime < 7 * 24 * 60 * 60 * 1000L;
                    }
                    if (!PoibaseApp.getInstance().hasActiveMonitoring() && !installedInLastDays) {
                        int rotation = getWindowManager().getDefaultDisplay().getRotation();
                        // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so only the two
                        // landscape rotations trigger this.
                        if (rotation == 3 || rotation == 1) {
                            orientationListener.disable();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Long now = new Date().getTime();
                            int yesCount = AppSettings.acousticWarningCount;
                            // 24 * 60 * 60 * 1000 = 86,400,000 ms. The timestamp is stored
                            // whenever a day has passed, even when the dialog below is then
                            // withheld on TeaserActivity or without an accepted license.
                            boolean showStartLandscapeDialog = now - AppSettings.lastLandscapeReminder > 1 * 24 * 60 * 60 * 1000;
                            if (showStartLandscapeDialog) {
                                AppSettings.lastLandscapeReminder = now;
                                PreferencesHelper.getPreferences(BaseActivity.this).edit().putLong("key_settings_last_landscape_reminder", AppSettings.lastLandscapeReminder).apply();
                            }
                            if (!(BaseActivity.this instanceof TeaserActivity) && AppSettings.isLicenseAccepted() && showStartLandscapeDialog) {
                                AppUtils.showProDialog(BaseActivity.this, BaseActivity.this.getString(R.string.str_teaser_landscape));
                            }
                        }
                    } else
                        orientationListener.disable();
                }
            }
        };

        // The listener is enabled only when none of the pro, camping or variant-eight checks hold;
        // the first branch is an empty statement.
        if (AppUtils.hasProAccess() || AppUtils.isCampingVersion() || AppUtils.isVariantEight());
        else if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        final View overlayView = PoiwarnerService.overlayView;
        // The overlay view of the warner service is hidden while an activity is in front.
        if (overlayView != null)
            overlayView.setVisibility(View.INVISIBLE);
        // An offline version with neither the primary nor the tertiary gate monitored goes to the
        // license check, except on the login and license screens; permissions, billing and the
        // auto reset run only in the other case.
        if (AppUtils.isOfflineVersion() && !PoibaseApp.getInstance().primaryGate.isMonitored() && !PoibaseApp.getInstance().tertiaryGate.isMonitored()) {
            if (!(this instanceof LoginActivity) && !(this instanceof LicenseActivity)) {
                startActivityForResult(new Intent(this, CheckLicenseActivity.class), 22381);
            }
        } else {
            requestRuntimePermissions();
            BillingManager.launch(this, null);
            resetAutoState();
        }
    }

    @Override
    public void onStart() {
        // A 0, 0 transition turns off the switch animation.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        // Every touch resets the display mode unless the Android Auto screen is visible.
        if (!AndroidAutoShownActivity.visible)
            resetAutoState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lets the navigation bar fragment, if the layout has one, update which button is marked
        // as selected.
        NavigationBarFragment fragment = (NavigationBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navbar);
        if (fragment != null) {
            fragment.updateSelectedButton();
        }
    }

    /**
     * Draws the destination marker onto the map at the given location,
     * or shows an error dialog if no location is given.
     */
    public final void showDestinationMarker(final Map map, final InfoBubble infoBubble, GeoCoordinate coordinate) {
        // The previous marker is removed even when the new coordinate is null, so a failed lookup
        // leaves no marker and shows the error dialog.
        if (mapState.positionMarker != null && mapState.positionMarker.get() != null)
            map.removeMapObject(mapState.positionMarker.get());
        if (coordinate != null) {
            // Takes the default marker icon from a throwaway MapMarker.
            MapMarker marker = new MapMarker(coordinate, new MapMarker().getIcon());
            destinationMarker = marker;
            mapState.positionMarker = new WeakReference<MapMarker>(marker);
            String title = getString(R.string.destination_from_map);
            marker.setTitle(title);
            // Integer.MAX_VALUE places the marker above every other map object with a lower
            // z-index.
            marker.setZIndex(Integer.MAX_VALUE);
            marker.resetVisibleMask(true);
            marker.setVisible(true);
            map.addMapObject(marker);
            if (infoBubble != null)
                infoBubble.showBubble(marker);
        } else AppUtils.showOkDialog(this, getString(R.string.setposition_frommap_failed));
    }

    /**
     * Showing dismisses any existing dialog and creates a fresh, non-cancelable one, but only if
     * the activity is not finishing. Hiding dismisses and clears it. Both paths then call
     * showProgressMessage, and all of the work happens on the UI thread.
     */
    public final void showProgress(final boolean isShown) {
        final WeakReference weakRef = new WeakReference<Object>(this);
        synchronized (this.lock) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShown && weakRef != null) {
                        Activity act = (Activity) weakRef.get();
                        if (act != null && !act.isFinishing()) {
                            try {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            } catch (Exception localException) {
                            } finally {
                                progressDialog = null;
                            }
                            progressDialog = new WaitProgressDialog(BaseActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    } else {
                        try {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            progressDialog = null;
                        }
                    }
                    // Runs for both show and hide, after the dialog field has been updated.
                    showProgressMessage(isShown);
                }
            });
        }
    }

    public final void showProgressMessage(final boolean isShown) {
        String curdialog_msg = "";
        // The text is always the dialog_message_1 string; the blank start value is overwritten at
        // once.
        curdialog_msg = getString(R.string.dialog_message_1);
        final String dialog_msg = curdialog_msg;
        runOnUiThread(new ProgressMessageRunnable(this, isShown, dialog_msg));
    }

    /**
     * Updates the progress dialog, if one is shown.
     *
     * @param msg  shown message text
     * @param max  first progress value
     * @param step second progress value
     */
    public final void showMessage(final String msg, final int max, final int step) {
        // The null check happens on the caller's thread, and the update runs later on the UI
        // thread; without a dialog, the call does nothing.
        if (this.progressDialog != null)
            runOnUiThread(new ProgressUpdater(this, max, step, msg));
    }

    /**
     * Starts the petrol route handling directly when a route is active, otherwise lets the user
     * select the fuel type first.
     */
    public final void onPetrolButtonClick(Button btn, MapPoiController poiController, boolean activeRoute) {
        if (activeRoute) {
            startPetrolRoute(btn, poiController, activeRoute);
        } else if (poiController != null) {
            SpritSort.getInstance().showDialog(this, new SpritSortCallback(btn, this, poiController, activeRoute));
        }
    }

    /**
     * Handles the petrol search.
     * <p>
     * In offline POI mode the user is first asked to switch to online mode. With an active route and
     * known prices the petrol results are shown. Without a route the radius / litres dialog is shown,
     * which then calculates a route from the last known location. Otherwise the petrol route calculation
     * is started in the main activity.
     */
    public final void startPetrolRoute(Button btn, MapPoiController mapPoi, boolean activeRoute) {
        // The online prompt is skipped in the camping version. Confirming it switches state in
        // PetrolDialogListener, which calls this method again.
        if (OnlineOffline.getInstance().isOfflinePois() && !AppUtils.isCampingVersion()) {
            ConfirmDialog dialog = new ConfirmDialog(this, PoibaseApp.getInstance().getString(R.string.petrolSwitchToPoiOnlineMode), 2);
            dialog.yesText = getString(R.string.str_yes);
            dialog.noText = getString(R.string.str_no);
            dialog.listener = new PetrolDialogListener(btn, this, mapPoi, activeRoute);
            dialog.show();
        } else {
            // The petrol results are loaded only when there is an active route and price data.
            // Otherwise, an active route or a RouteActivity leads to a route recalculation;
            // anything else leads to the radius and litres dialog.
            if (RouteManager.getActiveMapRoute() == null || PriceHolder.current == null) {
                if (RouteManager.getActiveMapRoute() != null || this instanceof RouteActivity) {
                    RouteManager.setPoiUpdatesEnabled(true);
                    if (this instanceof POIbaseMainActivity) {
                        if (RouteManager.getActiveMapRoute().getRoute() != null)
                            RouteManager.calculateRoute(this, RouteManager.getActiveMapRoute().getRoute().getRouteWaypoints(), 65535, RouteManager.RerouteMode.YES, true, null);
                    } else {
                        if (this instanceof RouteActivity) {
                            // RouteActivity shows the route of the next leg (an empty list if that
                            // leg has none), then hands over to the main activity like other
                            // screens do.
                            RouteSegment segment = RouteManager2.findNextLeg(false);
                            ArrayList<Route> routes = new ArrayList<Route>(1);
                            if (segment.route != null)
                                routes.add(segment.route);
                            RouteManager.showRoute(this, routes, RouteManager.RerouteMode.NO, true, null);
                        }
                        // Screens other than POIbaseMainActivity delegate through these extras,
                        // which ask the main activity to start the petrol route calculation.
                        Intent intent = new Intent(this, POIbaseMainActivity.class);
                        intent.putExtra("showApp", true);
                        intent.putExtra("lockAutoCockpit", true);
                        intent.putExtra("startPetrolRouteCalc", true);
                        startActivity(intent);
                    }
                } else {
                    // The dialog edits the Cache settings, which are first seeded from the current
                    // radius and litres values and from their two saved checkbox choices.
                    CacheRadiusPois.getInstance().value = (Integer) RadiusPois.getInstance().value;
                    CacheRadiusPois.getInstance().dontShowFlag = CacheRadiusPois.getInstance().getDontShow(true);
                    CacheRadiusPois.getInstance().dontShowText = getString(R.string.searchRydOnly);
                    CacheRadiusPois.getInstance().dontShowFlag2nd = CacheRadiusPois.getInstance().getDontShow2nd(true);
                    CacheRadiusPois.getInstance().dontShowText2nd = PoibaseApp.getInstance().getString(R.string.searchPaceOnly);
                    CacheLitresToFillRoute.getInstance().value = (Integer) LitresToFillRoute.getInstance().value;
                    SettingsRangeSeekbar seekbar = new SettingsRangeSeekbar(CacheRadiusPois.getInstance(), CacheRadiusPois.getInstance().getDescription());
                    seekbar.addRange(CacheLitresToFillRoute.getInstance());
                    seekbar.showDialog(this, PoibaseApp.getInstance().getString(R.string.petrolDialogSearchInRadius), PoibaseApp.getInstance().getString(R.string.cancel), new RouteSeekbarEvents(this));
                }
            } else {
                // Only reached with both an active route and known prices.
                RouteManager.petrolSelector.startLoading(this, true, false, false);
            }
        }
    }

    /**
     * Read in onCreate to choose how the app is initialised.
     */
    public boolean isCockpit() {
        return this instanceof CockpitActivity;
    }

    /**
     * Switches the navigation display mode back to the default and reattaches the map controller.
     */
    public final void resetAutoState() {
        // Runs only while the display mode is not 1 and then sets it to 1, so repeated calls from
        // onResume and every user interaction are cheap until the mode changes again.
        if (NavigationHelper.displayMode != 1) {
            NavigationHelper.setDisplayMode(1);
            if (mapState != null) {
                mapState.poiManager.setTarget(mapState);
                // Loaded tiles and markers are dropped before mapState is made the target, so only
                // its markers come back.
                PoibaseApp.getInstance().mapHolder.refreshAll(null);
                PoibaseApp.getInstance().mapHolder.setTarget(mapState);
                // Both icon caches are cleared before tiles reload, so the markers get new icons.
                IconCaches.listenerCache.clear();
                IconCaches.diskIconCache.clear();
                if (mapState.getMap() != null)
                    mapState.loadTiles(mapState.getMap().getBoundingBox());
            }
            // Called for its route refresh on the current screen; the returned map is not used.
            getMapFor(this, false);
        }
    }

    /**
     * Keeps the screen on while a charger is connected, and only when the settings bit is set. If
     * the bit is off, a disconnect leaves any earlier flag in place. The receiver is live only
     * between onResume and onPause.
     */
    public final BroadcastReceiver powerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                if (AppSettings.abstractBit262144.isFlagSet())
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                if (AppSettings.abstractBit262144.isFlagSet())
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    };

    static final class RouteSeekbarEvents implements SettingsRangeSeekbar.SeekbarEvents {


        BaseActivity activity;

        RouteSeekbarEvents(BaseActivity act) {
            activity = act;
        }

        @Override
        public void onCancel() {
            // do nothing
        }

        @Override
        public void onConfirm() {
            boolean filterPace = CacheRadiusPois.getInstance().getDontShow(true);
            PetrolRouteSelector.reloadRequested = filterPace;
            PetrolRouteSelector.forceReload = CacheRadiusPois.getInstance().getDontShow2nd(true);
            CoreRouter router = RouteManager.createRouter(new DynamicPenalty(), false, 0);
            RoutePlan plan = new RoutePlan();
            GeoCoordinate location = GeoUtils.toGeoCoordinate(PoiwarnerService.lastLocation);
            GeoCoordinate pos = GeoUtils.toGeoCoordinate(PoiwarnerService.lastLocation);
            // Both waypoints come from the same last location, so the plan starts and ends at the
            // current position; with no known location nothing is calculated and no message is
            // shown.
            if (location != null && pos != null) {
                plan.addWaypoint(new RouteWaypoint(location));
                plan.addWaypoint(new RouteWaypoint(pos));
                router.calculateRoute(plan, new RouteSeekbarEvents.RouteCalcListener(this));
            }
        }

        static final class RouteCalcListener implements CoreRouter.Listener {

            final RouteSeekbarEvents listener;

            RouteCalcListener(RouteSeekbarEvents showPetrolRouteChooseDialogEvents) {
                listener = showPetrolRouteChooseDialogEvents;
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> routeResults, RoutingError error) {
                // Only the first route result is used. GRAPH_DISCONNECTED and
                // NETWORK_COMMUNICATION show a toast on the UI thread, and other errors are
                // ignored.
                if (error == RoutingError.NONE) {
                    ArrayList<Route> routes = new ArrayList<Route>(1);
                    routes.add(routeResults.get(0).getRoute());
                    RouteData data = new RouteData(routes);
                    RouteManager.startPoiSearch(listener.activity, data, true, null);
                } else if(error == RoutingError.GRAPH_DISCONNECTED || error == RoutingError.NETWORK_COMMUNICATION) {
                    listener.activity.runOnUiThread(new RouteErrorToast());
                }
            }

            @Override
            public void onProgress(int percentage) {
                // nothing to do
            }

            private static final class RouteErrorToast implements Runnable {

                @Override
                public void run() {
                    // Uses the application context, so the toast does not depend on the activity
                    // still being alive.
                    Toast.makeText(PoibaseApp.getInstance(), R.string.showPetrolResultsErrOnRouteCalc, Toast.LENGTH_LONG).show();

                }

            }

        }

    }

    /**
     * Handles the prompt to switch POIs online before a petrol search. Yes applies the state
     * change and runs startPetrolRoute again with the original button, controller and route flag;
     * No does nothing.
     */
    static final class PetrolDialogListener implements ConfirmDialog.ConfirmListener {
        final BaseActivity activity;
        final MapPoiController mapPoi;
        final Button button;
        final boolean flag;

        public PetrolDialogListener(Button btn, BaseActivity a, MapPoiController d, boolean activeRoute) {
            activity = a;
            mapPoi = d;
            button = btn;
            flag = activeRoute;
        }

        @Override
        public void onNegative(Boolean b) {
        }

        @Override
        public void onPositive(Boolean b) {
            MapPoiController.applyOnlineState(mapPoi, Boolean.FALSE, null, true);
            activity.startPetrolRoute(button, mapPoi, flag);
        }
    }

    /**
     * Hides the button unless simple mode, user login, variant eight or the camping version
     * applies. The camping check comes first, so it wins over variant eight. Both styled branches
     * make the button 72 dp square, but they differ in icon, text size and padding.
     */
    public final void styleRouteButton(Button btn, boolean activeRoute) {
        if (btn != null) {
            boolean isContextButton = FeatureAccess.isSimpleMode() || FeatureAccess.hasUserLogin() || AppUtils.isVariantEight() || AppUtils.isCampingVersion();
            if (!isContextButton)
                btn.setVisibility(View.GONE);
            else {
                String btnText = "";
                boolean showStyle = false;
                if (AppUtils.isCampingVersion()) {
                    int campingType = 0;
                    CategoryCache c;
                    if (PoibaseApp.getInstance().mapHolder.getCampingInfo() != null) {
                        c = PoibaseApp.getInstance().mapHolder.getCampingInfo();
                    } else {
                        c = new CategoryCache();
                        PoibaseApp.getInstance().mapHolder.cache = c;
                    }
                    campingType = c.getCampingType();

                    b1_2.r(campingType);

                    int iconresource = 0;
                    int paddingTop = 0;
                    // Converts dp to px with rounding: at density 2.0, 5 * 2 + 0.5 = 10.5, which
                    // truncates to 10 px.
                    int paddingPx = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                    CampingInfoFilters.FilterState state = CampingInfoFilters.instance.filterState;
                    // The filter level follows the cached camping type. Levels 1 to 3 pick their
                    // own icon with 5 dp top padding; any other level uses the main icon with 10
                    // dp.
                    state.setLevel(campingType);
                    if (state.level == 1) {
                        iconresource = R.drawable.btn_camping3;
                        paddingTop = paddingPx;
                    } else if (state.level == 2) {
                        iconresource = R.drawable.btn_stellplatz;
                        paddingTop = paddingPx;
                    } else if (state.level == 3) {
                        iconresource = R.drawable.btn_camping_haendler;
                        paddingTop = paddingPx;
                    } else {
                        paddingTop = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
                        iconresource = R.drawable.btn_camping_main;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    // Width and height share one value: at density 3.0, 72 * 3 + 0.5 = 216.5, so
                    // 216 px.
                    int paddingRight, paddingLeft = paddingRight = (int) (72 * getResources().getDisplayMetrics().density + 0.5f);
                    layoutParams.width = paddingLeft;
                    layoutParams.height = paddingRight;
                    btn.setLayoutParams(layoutParams);

                    Drawable d = ContextCompat.getDrawable(PoibaseApp.getInstance(), iconresource);
                    int paddingBottom = 0;
                    btn.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                    btn.setAllCaps(false);
                    btn.setTypeface(Typeface.create(btn.getTypeface(),
                            Typeface.NORMAL));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    // Level 4 shows the no-filter text instead of a filter summary.
                    if (state.level != 4)
                        btnText = CampingInfoFilters.FilterState.buildSummary(state.level, true);
                    else
                        btnText = getString(R.string.no_filter_active);
                    btnText = "<b>" + btnText + "</b>";
                    btn.setText(Html.fromHtml(btnText));
                    btn.setPadding(0, paddingTop, 0, paddingBottom);
                    // The negative padding pulls the text toward the icon: at density 2.0, -16 * 2
                    // + 0.5 = -31.5, and the int cast truncates toward zero, giving -31 px.
                    btn.setCompoundDrawablePadding((int) (-16 * getResources().getDisplayMetrics().density + 0.5f));
                } else if (AppUtils.isVariantEight()) {
                    // With an active route and b1_2.d() not 0 or 4, the label is the refuel plan.
                    // Otherwise the values 1, 2 and 3 pick sort-specific labels, and anything else
                    // gets the generic select label without the styling flag.
                    if (activeRoute && b1_2.d() != 0 && b1_2.d() != 4) {
                        btnText = PoibaseApp.getInstance().getString(R.string.btn_plan_refuel);
                        showStyle = true;
                    } else if (b1_2.d() == 1) {
                        btnText = getString(R.string.btn_select_sprit_sort_diesel);
                        showStyle = true;
                    } else if (b1_2.d() == 2) {
                        btnText = getString(R.string.btn_select_sprit_sort_supere5);
                        showStyle = true;
                    } else if (b1_2.d() == 3) {
                        btnText = getString(R.string.btn_select_sprit_sort_supere10);
                        showStyle = true;
                    } else btnText = getString(R.string.btn_select_sprit_sort);
                    // The offline suffix is added only to the styled labels.
                    if (showStyle) {
                        if (OnlineOffline.getInstance().isOfflinePois())
                            btnText = app.outline.j_2.j(btnText, "<br/>(offline)");
                    }
                    int zoom = MapPoiController.tileZoom;
                    if (AppUtils.isCampingVersion()) {
                        if (OnlineOffline.getInstance().isOfflinePois() || b1_2.d() == 0)
                            MapPoiController.minZoom = 9;
                        else MapPoiController.minZoom = 11;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                    int paddingRight, paddingLeft = paddingRight = (int) (72 * getResources().getDisplayMetrics().density + 0.5f);
                    layoutParams.width = paddingLeft;
                    layoutParams.height = paddingRight;
                    btn.setLayoutParams(layoutParams);
                    // Clears any icon left from an earlier styling and removes the padding.
                    btn.setCompoundDrawables(null, null, null, null);
                    btn.setAllCaps(false);
                    btn.setTypeface(Typeface.create(btn.getTypeface(),
                            Typeface.NORMAL));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    btn.setText(Html.fromHtml(btnText));
                    btn.setPadding(0, 0, 0, 0);
                }
            }
        }
    }
}
