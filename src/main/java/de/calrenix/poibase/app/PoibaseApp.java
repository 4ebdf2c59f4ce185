/*
 * Application-wide hub whose static and instance fields are shared by activities, services and the
 * helper classes of this package. initializeApp runs once and sets up settings, the map disk
 * cache, map engine init through MapInitTask, foreground tracking, screen density, the POI icon
 * cache and route overlays. Each time the app comes to the foreground, onEnter decides whether to
 * start PoiwarnerService, ask the user, or reset the route session. Export databases for six data
 * types are downloaded and unzipped into one PoiBaseDB_export file, which is attached to the main
 * database for merging. Three FeatureGate instances track license groups 0 to 2, and
 * hasActiveMonitoring combines them to gate background starts.
 */
package de.calrenix.poibase.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.DiskCacheUtility;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.guidance.TrafficUpdater;

import bits.BitUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.CategoryCache;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.services.ActivityRecognitionIntentService;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.NotificationBroadcaseReceiver;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.Settings;
import de.calrenix.poibase.settings.values.license.ComputerBildGiveawayCode;

import graphics.ColorUtils;

import iconcache.DiskIconCache;
import iconcache.IconCaches;

import app.markers.SyncManager;
import app.markers.TileLoader;

import org.json.JSONException;
import org.json.JSONObject;

import platform.NotificationGate;

import app.poi.data.ApiClient;
import app.poi.data.BaseUrlHolder;
import app.poi.data.DownloadFailedTask;
import app.poi.data.OfflinePoiManager;
import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiDatabaseHelper;
import app.poi.data.PoiReview;
import app.poi.data.ValuesTable;

import prefs.PreferencesHelper;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.ContextLocales;
import app.routing.FeatureAccess;
import app.routing.ForegroundTracker;
import app.routing.GeoUtils;
import app.routing.LocaleHelper;
import app.routing.NotificationHelper;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.routing.RouteOverlay2;
import app.routing.WeakListenerEntry;

import updates.UpdateThread;
import updates.ValueCache;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Application class with global methods.
 */
public class PoibaseApp extends Application implements ForegroundTracker.ForegroundObserver {
    /**
     * onEnter reads it to suppress the pro dialog and the background-monitoring prompt; no code in
     * this class sets it.
     */
    public static boolean dialogShown;
    /**
     * True while the speech recognition dialog of the destination search is open.
     */
    public static boolean speechRecognitionActive = false;
    /**
     * Set by the constructor, onCreate and initializeApp; getInstance constructs an instance
     * itself only while this is still null.
     */
    public static PoibaseApp instance;

    /**
     * Callback interface for the background permission request.
     */
    public interface PermissionCallback {
        /**
         * The callback travels through checkBackgroundPermission and askBackgroundPermission into
         * an AppActivityListener, which is stored on the BaseActivity.
         */
        void onDone();
    }

    /**
     * Queued deferred start actions.
     */
    public static final LinkedList<StartMode> pendingStartActions = new LinkedList<>();

    /**
     * Set once by FeatureGate.refresh when a gate first becomes monitored. After that, the license
     * broadcast and the offline-data update run at most once per process.
     */
    public static boolean monitoringStarted = false;
    /**
     * Starts at 1. createMapContext replaces it with 4 for a purchase, 2 for pro access or 3 for
     * free, but only while it is still 1, so the first call fixes the value.
     */
    public static int licenseType = 1;
    /**
     * True after startMonitoringService and false after stopBackgroundService; volatile so other
     * threads see the change.
     */
    public static volatile boolean serviceRunning = false;
    /**
     * Assigned PoiApiClient.INSTANCE in onCreate; downloadExport reads its session parameter name
     * and session id from it.
     */
    public PoiApiClient settings;
    /**
     * Guards initializeApp. It is set before any work, so a failure partway through is not retried
     * on later calls.
     */
    public boolean initialized = false;

    /**
     * Count of one. The first countDown, from EngineInitListener, onEngineReady or RestartHandler,
     * releases every awaitMapReady caller; later countDowns have no effect.
     */
    public final CountDownLatch engineLatch = new CountDownLatch(1);
    /**
     * Cleared in onEnter once the cloud-sync and license checks have passed.
     */
    public boolean backgroundPending = false;
    /**
     * Read by isLicensed; volatile so writes from other threads are seen.
     */
    public volatile boolean sessionActive = false;

    public final CountDownLatch startLatch = new CountDownLatch(1);
    /**
     * Non-null only between startMonitoringService and stopBackgroundService. The stop does
     * nothing while it is null and resets it to null afterwards.
     */
    public static Intent serviceIntent = null;

    /**
     * Feature gate for license key group 0.
     */
    public final FeatureGate primaryGate = new FeatureGate(0);
    /**
     * Feature gate for license key group 1.
     */
    public final FeatureGate secondaryGate = new FeatureGate(1);
    /**
     * Feature gate for license key group 2.
     */
    public final FeatureGate tertiaryGate = new FeatureGate(2);

    /**
     * Created in initializeApp. onEnter and onLowMemory use its current POI controller to reach
     * the activity and the visible map.
     */
    public SyncManager mapHolder;
    /**
     * Defaults to hdpi. initializeApp replaces it with the density bucket closest to a fifth of
     * the longer screen side.
     */
    public String screenDensity = "hdpi";

    /**
     * Pairs the ForegroundTracker observer list with this app's weak reference, so onTerminate can
     * remove exactly that entry.
     */
    public WeakListenerEntry lifecycleHandle;
    /**
     * Dialog currently shown for the app. onExit dismisses it, and the background prompt handlers
     * set it back to null after an answer.
     */
    public AlertDialog dialog = null;

    /**
     * Created lazily by getDatabase for PoiBaseDB and closed in onTerminate.
     */
    public PoiDatabaseHelper databaseHelper = null;
    /**
     * One slot per export data type, indexed by exportIndex: 0 speedcams, 1 camping, 2 diesel, 3
     * highway, 4 reviews, 5 availabilities. Every slot opens the same PoiBaseDB_export file.
     */
    public final PoiDatabaseHelper[] exportHelpers = new PoiDatabaseHelper[]{null, null, null, null, null, null};

    /**
     * The constructor for the application global class.
     */
    public PoibaseApp() {
        super();
        // Stored here so getInstance returns the framework-created object even before onCreate
        // runs.
        instance = this;
    }

    /**
     * Adds a deferred start action (only if monitoring is available for this build).
     * @param a the start action to queue
     */
    public static void enqueueStartAction(StartMode a) {
        // When AppUtils.isCampingVersion() is true, the action is dropped and never queued.
        if (AppUtils.isCampingVersion()) {
            return;
        }
        // For variant three or seven, the action is kept only while at least one FeatureGate is
        // monitored.
        if (AppUtils.isVariantThreeOrSeven()) {
            PoibaseApp app = PoibaseApp.getInstance();
            if (!app.hasActiveMonitoring()) {
                return;
            }
        }
        // onEnter later acts on the head of this queue only and clears everything behind it.
        pendingStartActions.add(a);
    }

    /**
     * Returns the database name of an export for the given data type.
     * @param datatype the data type constant
     * @return the export database name as string
     */
    public static String exportDbName(final int datatype) {
        // Only types 1, 3, 4, 5, 7 and 8 have export databases; any other value throws before a
        // name is built.
        if (datatype != 3 && datatype != 1 && datatype != 7 && datatype != 8 && datatype != 4 && datatype != 5) {
            throw new IllegalArgumentException("datatype not supported for import data!");
        }
        // Types 3, 1 and 7 get an _en suffix while abstractSecondBit134217728 is set. For example,
        // datatype 7 with the flag set yields PoiBaseDB_export_diesel_en. After the guard, only
        // type 5 reaches the final avails branch.
        return
                datatype == 3 ? AppSettings.abstractSecondBit134217728.isFlagSet() ? "PoiBaseDB_export_camping_en" : "PoiBaseDB_export_camping" :
                        datatype == 1 ? AppSettings.abstractSecondBit134217728.isFlagSet() ? "PoiBaseDB_export_speedcams_en" : "PoiBaseDB_export_speedcams" :
                                datatype == 7 ? AppSettings.abstractSecondBit134217728.isFlagSet() ? "PoiBaseDB_export_diesel_en" : "PoiBaseDB_export_diesel" :
                                        datatype == 8 ? "PoiBaseDB_export_highway" :
                                                datatype == 4 ? "PoiBaseDB_export_reviews_camping" :
                                                        "PoiBaseDB_export_avails_camping";
    }

    /**
     * Releases the lifecycle observer and the database.
     */
    @Override
    public final void onTerminate() {
        super.onTerminate();

        if (lifecycleHandle != null) {
            // Removes the weak reference that initializeApp added to the ForegroundTracker
            // observer list. lifecycleHandle is null if initializeApp never ran.
            lifecycleHandle.listener.listeners.remove(lifecycleHandle.contextRef);
        }

        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    /**
     * Returns the singleton instance of this application class.
     * @return the PoibaseApp instance
     */
    public static PoibaseApp getInstance() {
        // When the framework has not created the application yet, a plain instance is built, and
        // its constructor stores itself in instance.
        if (instance == null) {
            instance = new PoibaseApp();
        }
        return instance;
    }

    /**
     * Creates a new map engine context.
     * @param context the application context to be used, may be null
     * @return prepared ApplicationContext for MapEngine init
     */
    public static ApplicationContext createMapContext(Context context) {
        // A null context is replaced by the application singleton.
        if (context == null) {
            context = getInstance();
        }
        ApplicationContext appcontext = new ApplicationContext(context);
        // Credentials are chosen in priority order: purchase first, then pro access, then the free
        // set. The matching licenseType value is written only while it still has its initial value
        // 1.
        if (AppUtils.hasPurchase()) {
            if (licenseType == 1) {
                licenseType = 4;
            }
            appcontext.setAppIdCode(getInstance().getResources().getString(R.string.appIDPRONavi),
                    getInstance().getResources().getString(R.string.appTokenPRONavi));
            appcontext.setLicenseKey(getInstance().getResources().getString(R.string.licKPRONavi));
        } else if (AppUtils.hasProAccess()) {
            if (licenseType == 1) {
                licenseType = 2;
            }
            appcontext.setAppIdCode(getInstance().getResources().getString(R.string.appIDPRO),
                    getInstance().getResources().getString(R.string.appTokenPRO));
            appcontext.setLicenseKey(getInstance().getResources().getString(R.string.licKPRO));
        } else {
            if (licenseType == 1) {
                licenseType = 3;
            }
            appcontext.setAppIdCode(getInstance().getResources().getString(R.string.appIDFree),
                    getInstance().getResources().getString(R.string.appTokenFree));
            // The free license key is applied only when the resource string is longer than one
            // character.
            if (getInstance().getResources().getString(R.string.licKFree).length() > 1) {
                appcontext.setLicenseKey(getInstance().getResources().getString(R.string.licKFree));
            }
        }
        //center the map on the last known position
        Location cachedloc = PoiwarnerService.getBestLocation();
        if (cachedloc != null) {
            // A cached location outside the valid latitude and longitude ranges is ignored, and
            // the context keeps no explicit map center.
            if (cachedloc.getLatitude() >= -90.0 && cachedloc.getLatitude() <= 90.0
                    && cachedloc.getLongitude() >= -180.0 && cachedloc.getLongitude() <= 180.0) {
                appcontext.setMapCenter(cachedloc.getLatitude(), cachedloc.getLongitude());
            }
        }
        return appcontext;
    }

    /**
     * Shows the agent notification.
     * @param enabled if false, shows the "disabled" state, otherwise the "restart" state
     */
    public static void showAgentNotification(boolean enabled) {
        // Nothing is posted while abstractBit65536 is set.
        if (AppSettings.abstractBit65536.isFlagSet()) {
            return;
        }
        Notification.Builder builder;
        Intent restartIntent = new Intent(getInstance().getApplicationContext(), NotificationBroadcaseReceiver.class);
        String title;
        String content;
        if (!enabled) {
            // SET_ON_OFF carries 0 to NotificationBroadcaseReceiver with the shutdown texts when
            // enabled is false, and 1 with the restart texts otherwise.
            restartIntent.putExtra("SET_ON_OFF", 0);
            title = getInstance().getString(R.string.shutdown_startagent);
            content = getInstance().getString(R.string.until_next_poibasestart);

        } else {
            restartIntent.putExtra("SET_ON_OFF", 1);
            title = getInstance().getString(R.string.reatart_startagent);
            content = getInstance().getString(R.string.reactivates_startagent);
        }

        restartIntent.setAction("POIbaseAgent_onoff");
        // With request code 0 and the same action, FLAG_UPDATE_CURRENT replaces the extras of an
        // earlier PendingIntent, so the latest SET_ON_OFF value wins. FLAG_IMMUTABLE satisfies the
        // explicit mutability flag newer Android versions require.
        PendingIntent contentIntent = PendingIntent.getBroadcast(getInstance().getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From API 26 the builder comes from NotificationHelper. Both branches post under id 55,
        // so each call replaces the previous agent notification.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper helper = NotificationHelper.getInstance();
            builder = helper.buildStartNotification(title, content, contentIntent);
            helper.getNotificationManager().notify(55, builder.build());
        } else {
            builder = new Notification.Builder(getInstance().getApplicationContext())
                    .setAutoCancel(false)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_settings_speedcam)
                    .setLargeIcon(BitmapFactory.decodeResource(getInstance().getResources(), R.drawable.ic_launcher));

            builder.setCategory(Notification.CATEGORY_STATUS);
            // Only the restart state is lowered to minimum priority; the disabled state keeps the
            // default.
            if (enabled) {
                builder.setPriority(Notification.PRIORITY_MIN);
            }
            NotificationManager nm = (NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(55, builder.build());
        }
    }

    /**
     * Shows a toast with the current background monitoring status.
     */
    public final void showBackgroundStatusToast() {
        String background_status_completemessage = getString(R.string.startagent_active);
        // autostartMode 3 switches the first line to the Bluetooth start-agent wording.
        if (AppSettings.autostartMode == 3) {
            background_status_completemessage = getString(R.string.startagent_bluetooth_active);
        }

        // Example: autostartMode 2 with backgroundMonitoring 1 gives the start-agent text and a
        // green bold yes, then a line break and the background-monitoring text with a bold no.
        // With backgroundMonitoring 2 the second line is omitted.
        if (AppSettings.autostartMode != 0) {
            background_status_completemessage += " <font color=#1f9433><b>";
            background_status_completemessage += getString(R.string.str_yes);
            background_status_completemessage += "</b></font>";
        } else {
            background_status_completemessage += " <b>";
            background_status_completemessage += getString(R.string.str_no);
            background_status_completemessage += "</b>";
        }

        if (AppSettings.backgroundMonitoring != 2) {
            background_status_completemessage += "<br>";
            background_status_completemessage += getString(R.string.background_monitoring_activated);
            background_status_completemessage += " <b>";
            background_status_completemessage += getString(R.string.str_no);
            background_status_completemessage += "</b>";
        }
        Toast infoToast = Toast.makeText(this, Html.fromHtml(background_status_completemessage), Toast.LENGTH_LONG);
        // Newer Android versions return null from getView for text toasts, so centering the text
        // is only applied where a view exists.
        if (infoToast.getView() != null) {
            TextView textView = infoToast.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }
        }
        infoToast.show();
    }

    /**
     * Stops the background service and cleans up map and rendering resources.
     */
    public final void stopBackgroundService() {
        // Does nothing unless startMonitoringService created serviceIntent.
        if (serviceIntent != null) {
            serviceRunning = false;
            // The map engine is paused only while it still holds resource references.
            if (MapEngine.getInstance().getResourceReferenceCount() > 0) {
                MapEngine.getInstance().onPause();
            }
            ActivityRecognitionIntentService.inVehicle = false;
            // The intent, which carries the wake lock id on older versions, is handed to
            // WakefulBroadcastReceiver before the service stops.
            WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
            // The intent is nulled after stopping, so a second call returns at once and the next
            // start builds a fresh intent.
            stopService(serviceIntent);
            serviceIntent = null;
            // With the screen on, the toast is posted through a Handler bound to the calling
            // thread's looper, which that thread must have. With the screen off, no toast is
            // shown.
            if (AppUtils.isScreenOn()) {
                Handler mainHandler = new Handler();
                mainHandler.post(new Runnable() {
                    public void run() {
                        String background_status_completemessage = getString(R.string.background_monitoring_activated);
                        background_status_completemessage += " <font color=#1f9433><b>";
                        background_status_completemessage += getString(R.string.str_no);
                        background_status_completemessage += "</b></font>";
                        Toast infoToast = Toast.makeText(PoibaseApp.this, Html.fromHtml(background_status_completemessage), Toast.LENGTH_LONG);
                        if (infoToast.getView() != null) {
                            TextView textView = infoToast.getView().findViewById(android.R.id.message);
                            if (textView != null) {
                                textView.setGravity(Gravity.CENTER);
                            }
                        }
                        infoToast.show();
                    }
                });
            } else {
                // With the screen off, the exit sound plays on a separate thread only when
                // PoiwarnerService.alertSent and abstractBit4096 are both set.
                if (PoiwarnerService.alertSent && AppSettings.abstractBit4096.isFlagSet()) {
                    Thread timer = new Thread(new ExitAnimationTask());
                    timer.start();
                }
            }
            // Any exception while releasing the off-screen renderer and map is printed and
            // swallowed, so the stop itself has already completed.
            try {
                if (PoiwarnerService.offScreenRenderer != null) {
                    PoiwarnerService.offScreenRenderer.stop();
                    PoiwarnerService.offScreenRenderer.setMap(null);
                    PoiwarnerService.offScreenRenderer = null;
                }
                PoiwarnerService.offScreenMap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the export for datatype, then attaches PoiBaseDB_export as importDb to the main
     * connection. An IllegalStateException is retried with 500 ms pauses, up to five attempts. An
     * SQLiteException sets i to 4 and returns false at once, as does a failed fifth attempt.
     * Otherwise the download result is returned.
     */
    public final boolean attachImportDatabase(Context context, final int datatype) {
        boolean ok = downloadExport(context, datatype);
        if (ok) {
            for (int i = 0; i < 5; i++) {
                try {
                    getDatabase().execSQL("ATTACH DATABASE '" + getDatabasePath("PoiBaseDB_export").getAbsolutePath() + "' AS importDb");
                    break;
                } catch (SQLiteException e1) {
                    e1.printStackTrace();
                    i = 4;
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                }
                if (i == 4) {
                    return false;
                } else {
                    SystemClock.sleep(500);
                }
            }
        }
        return ok;
    }

    /**
     * Starts the warning service in background if the background location permission is available.
     *
     * @param srcActivity the current activity
     */
    public final void startMonitoringService(Activity srcActivity) {
        AppUtils.getMissingPermissions(this);
        // If the background location permission is missing, the user is asked and nothing starts
        // now; a later call has to try again.
        if (!checkBackgroundPermission(srcActivity, null)) {
            return;
        }
        // The same intent is reused until stopBackgroundService sets it back to null.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, PoiwarnerService.class);
        }
        serviceRunning = true;
        // Resets the service's idle counter before each start.
        PoiwarnerService.idleCount = 0;
        // From API 26 a background app must use startForegroundService, and the started service
        // then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            // start the service while holding a wake lock that is released by the service
            Intent intent = serviceIntent;
            // The wake lock id travels in the intent so the service can release the lock; the
            // lock lasts at most 60 s, and none is taken if startService found no service.
            WakefulBroadcastReceiver.startWakefulService(this, intent);
        }
    }

    /**
     * Waits until the map engine init callback has run.
     * @param milliseconds the maximum time to wait in ms
     */
    public final void awaitMapReady(int milliseconds) {
        // Returns when the latch opens or the timeout passes, and swallows interruption, so
        // callers cannot tell readiness from a timeout; isMapEngineReady gives the actual state.
        try {
            engineLatch.await(milliseconds, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onEnter(Activity activity) {
        // Called when the app comes to foreground
        if (!FeatureAccess.canUseCloudSync()) {
            // A running NavigationHelper session is kept; otherwise the route session is reset.
            if (!NavigationHelper.isSessionActive()) {
                RouteManager.resetSession(null, false, false, false, null);
            }
            return;
        }
        if (!AppSettings.isLicenseAccepted()) {
            RouteManager.resetSession(null, false, false, false, null);
            return;
        }

        backgroundPending = false;

        if (mapHolder != null && (mapHolder.getCurrentPoi() != null)) {
            boolean needsStart = hasActiveMonitoring();
            // With no monitored gate, users without pro access get the pro dialog only if
            // abstractBit128 is set and dialogShown is false. In every such case the method
            // returns without starting anything.
            if (!needsStart) {
                boolean hasPermissions = AppUtils.hasProAccess();
                if (!hasPermissions) {
                    if (!dialogShown) {
                        if (AppSettings.abstractBit128.isFlagSet()) {
                            RouteManager.resetSession(null, false, false, false, null);
                            dialog = AppUtils.showProDialog(mapHolder.getCurrentPoi().getActivity(), getString(R.string.str_poibaseapp_reg_background));
                        }
                    }
                }
                return;
            }
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Only the head of the queue counts and the rest is discarded. Example: the queue
            // [force_NoBackgroundStart, force_BackgroundStart] shows the status toast and starts
            // nothing.
            if (!pendingStartActions.isEmpty()) {
                StartMode m = pendingStartActions.poll();
                pendingStartActions.clear();
                if (m == StartMode.force_BackgroundStart) {
                    startMonitoringService(activity);
                } else {
                    showBackgroundStatusToast();
                }
                return;
            }

            // backgroundMonitoring 1 starts the service at once. With autostartMode 3, it starts
            // only while a headset or A2DP device is connected; from API 31 BLUETOOTH_CONNECT must
            // also be granted before the profile state is queried.
            if (AppSettings.backgroundMonitoring == 1) {
                startMonitoringService(activity);
            } else if (AppSettings.autostartMode == 3 && mBluetoothAdapter != null
                    && (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                    && (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)) {
                startMonitoringService(activity);
            } else if (AppSettings.backgroundMonitoring == 0 && !dialogShown) {
                // Shown only while backgroundMonitoring is 0 and dialogShown is false. The
                // checkbox answer reaches BackgroundPromptHandler, which may store
                // backgroundMonitoring as 1.
                ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.background_monitoring), 2);
                dlg.dontShowText = getString(R.string.dont_show_any_more);
                dlg.showCheckbox = true;
                dlg.listener = new BackgroundPromptHandler(this, activity);

                dialog = dlg.show();
            } else {
                // autostartMode 0 or 3 only resets the session and reports the status. Other modes
                // first refresh the autostart state and then post the agent notification in its
                // disabled state.
                if (AppSettings.autostartMode == 0 || AppSettings.autostartMode == 3) {
                    RouteManager.resetSession(null, false, false, false, null);
                    showBackgroundStatusToast();
                } else {
                    ActivityRecognitionIntentService.updateAutostartState(this);
                    RouteManager.resetSession(null, false, false, false, null);
                    showAgentNotification(false);
                }
            }
        } else {
            // Without a current POI controller, the session is reset unless a queued
            // force_BackgroundStart starts the service while some gate is monitored.
            boolean needsCleanup = true;
            if (hasActiveMonitoring() && !pendingStartActions.isEmpty()) {
                StartMode m = pendingStartActions.poll();
                pendingStartActions.clear();
                if (m == StartMode.force_BackgroundStart) {
                    startMonitoringService(activity);
                    needsCleanup = false;
                }
            }
            if (needsCleanup) {
                RouteManager.resetSession(null, false, false, false, null);
            }
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Every context the application hands out is wrapped with Locale.US or Locale.GERMANY,
        // depending on LocaleHelper.isEnglishPreferred, before the base class stores it.
        Context updated = ContextLocales.withLocale(base, LocaleHelper.isEnglishPreferred(base) ? Locale.US : Locale.GERMANY);
        super.attachBaseContext(updated);
    }

    @Override
    public final void onExit() {
        // Leaving the foreground dismisses and forgets any app dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Asks the user for the background location permission.
     *
     * @param activity        the current activity
     * @param callback        callback after the permission request
     * @param autolocationSet true to request the permission directly, false to open the app settings
     */
    public final void askBackgroundPermission(final Activity activity, final PermissionCallback callback, final Boolean autolocationSet) {
        String permissionTextPart1 = getString(R.string.backgroundMonitoringAskPermission);
        String backgroundPermission = getString(R.string.backgroundLocationAlways);
        if (!autolocationSet) {
            backgroundPermission = getString(R.string.backgroundLocationInAppSettings);
        }
        // The $entrySetBackgroundPermission$ placeholder in the message is replaced by the wording
        // for either the in-app request or the app-settings route.
        permissionTextPart1 = permissionTextPart1.replace("$entrySetBackgroundPermission$", backgroundPermission);
        ConfirmDialog dlg = new ConfirmDialog(activity, permissionTextPart1, 2);
        dlg.noText = getString(R.string.permissionStartDecline);
        dlg.yesText = getString(R.string.permissionStartAllow);
        dlg.listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive(Boolean showagain) {
                // The in-app request runs only from API 29, where ACCESS_BACKGROUND_LOCATION
                // exists, and only from a BaseActivity. That activity's permissionCallback
                // receives the result for request code 51 through AppActivityListener.
                if (autolocationSet) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (activity instanceof BaseActivity) {
                            BaseActivity actv = (BaseActivity) activity;
                            actv.permissionCallback = new AppActivityListener(PoibaseApp.this, activity, callback);
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 51);
                        }
                    }
                } else {
                    // Otherwise the system details page of this package opens, where the user can
                    // grant the permission manually.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onNegative(Boolean showAgain) {
                // Declining only shows an info dialog; the PermissionCallback is not called.
                AppUtils.showInfoDialogOnMain(getString(R.string.backgroundMonitoringNoPermission));
            }
        };
        dlg.show();
    }

    /**
     * Checks whether the background location permission is missing and asks for it if so.
     *
     * @param activity the current valid UI context
     * @param callback callback after background permission has been checked
     * @return true, if the permission is granted to run in background. false if not
     */
    public final boolean checkBackgroundPermission(Activity activity, PermissionCallback callback) {
        ArrayList<String> al = AppUtils.getMissingPermissions(this);
        // Returns true below API 29, when activity is null, or when ACCESS_BACKGROUND_LOCATION is
        // not among the missing permissions. Otherwise it opens the permission dialog and returns
        // false.
        if (Build.VERSION.SDK_INT >= 29 && activity != null && al != null && al.size() > 0 && al.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            boolean isNotificationPermissionMissing = !NotificationGate.isEnabled();
            boolean isNotificationAndLocationSame = TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            boolean showExplanation = false;
            if ((!isNotificationPermissionMissing || !isNotificationAndLocationSame) && Build.VERSION.SDK_INT >= 23) {
                // The rationale result picks the dialog route: true leads to a direct permission
                // request, false to the app settings page.
                showExplanation = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            askBackgroundPermission(activity, callback, showExplanation);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Replaces any plain instance that getInstance may have built before the framework called
        // onCreate.
        instance = this;
        this.settings = PoiApiClient.INSTANCE;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();

        try {
            // The stored e-mail preference and the package version code are read into Settings on
            // the first low-memory call only.
            if (Settings.lastPath == null) {
                Settings.lastPath = PreferencesHelper.getPreferences(getInstance()).getString("key_settings_email", "");
                try {
                    PackageInfo pi = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0);
                    Settings.mode = pi.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only for two fixed accounts is a line appended to poibase-log/log.txt; the third
            // getStorageFile argument is true for just one of them.
            if (Settings.lastPath.compareToIgnoreCase("support@vendor.example") == 0 || Settings.lastPath.compareToIgnoreCase("developer@mail.example") == 0) {
                Settings.getStorageFile("poibase-log", true, Settings.lastPath.compareToIgnoreCase("developer@mail.example") == 0);
                final File appendTo = Settings.getStorageFile("poibase-log/log.txt", false, Settings.lastPath.compareToIgnoreCase("developer@mail.example") == 0);

                try (FileOutputStream fOut = new FileOutputStream(appendTo, true);
                     OutputStreamWriter osw = new OutputStreamWriter(fOut)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                    // Line format: bracketed yyyy-MM-dd HH:mm:ss timestamp, a space, V plus the
                    // version code, then the message.
                    osw.append("[" + sdf.format(new Date()) + " V" + Settings.mode + "] MEMORY LOW, reset memory now!!!" + "\n");
                    osw.close();
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a visible map and engine references, tiles that do not overlap the current bounding
        // box are refreshed and dropped. Without a current POI or map, the whole SyncManager is
        // reset.
        SyncManager mh = mapHolder;
        if (mh != null) {
            if (mh.getCurrentPoi() != null && mapHolder.getCurrentPoi().getMap() != null) {
                SyncManager c = mapHolder;
                MapPoiController poi = c.getCurrentPoi();
                if (poi != null && poi.getMap() != null && MapEngine.getInstance().getResourceReferenceCount() != 0) {
                    GeoBoundingBox bb = poi.getMap().getBoundingBox();
                    if (bb != null) {
                        ArrayList<String> toRemove = new ArrayList<>(64);
                        // Keys are collected during the loop and removed afterwards, both under
                        // c.lock, so other users of campingInfo see a consistent map.
                        synchronized (c.lock) {
                            // drop the marker tiles outside the visible area
                            for (TileLoader t : c.campingInfo.values()) {
                                if (!GeoUtils.boxesOverlap(bb, t.bounds)) {
                                    t.refreshMarkers();
                                    toRemove.add(t.quadKey);
                                }
                            }
                            for (String e : toRemove) {
                                c.campingInfo.remove(e);
                            }
                        }
                    }
                }
            } else {
                mapHolder.resetAll(null);
            }
        }

        // The off-screen renderer and map are released whatever happened to the tiles above.
        if (PoiwarnerService.offScreenRenderer != null) {
            PoiwarnerService.offScreenRenderer.stop();
            PoiwarnerService.offScreenRenderer.setMap(null);
            PoiwarnerService.offScreenRenderer = null;
        }
        PoiwarnerService.offScreenMap = null;
    }


    /**
     * Creates the database helper if needed and returns the writable main database.
     *
     * @return the writable main database
     */
    public final SQLiteDatabase getDatabase() {
        // The helper for PoiBaseDB is created on first use; each call returns its writable
        // database.
        if (databaseHelper == null) {
            databaseHelper = new PoiDatabaseHelper(this, "PoiBaseDB");
        }
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Downloads the export database on-the-fly.
     *
     * @param context the activity context
     * @return TRUE, if download successful. FALSE if not
     */
    public final boolean downloadExport(Context context, final int datatype) {
        // Any open helper for this type is closed and the shared export file deleted first, so a
        // failed download leaves no export database behind.
        resetExportDatabase(datatype);
        String fileName = exportDbName(datatype);

        settings.isLoggedIn(true);

        // Example: datatype 8 gives a URL ending in
        // downloads/download.json?name=PoiBaseDB_export_highway&, followed by the session
        // parameter name, =, and the session id.
        String request = BaseUrlHolder.getBaseUrl() +
                "downloads/download.json?name=" + fileName + "&" +
                settings.sessionParamName + "=" +
                settings.sessionId;
        File targetFile = new File(getInstance().getFilesDir(), "/import.zip");
        boolean needsConnection = false;
        boolean success = true;
        //first download attempt, then a second one
        if (!AppUtils.downloadToFile(context, request, targetFile) && !AppUtils.downloadToFile(context, request, targetFile)) {
            needsConnection = true;
        } else {
            if (context != null && context instanceof BaseActivity) {
                BaseActivity actv = (BaseActivity) context;
                actv.showMessage(context.getString(R.string.please_wait) + ",\n" + context.getString(R.string.extract_and_import), 0, 0);
            }
            // The archive is unzipped to the PoiBaseDB_export database path. The zip is deleted
            // only after a successful unzip, and an IOException makes the result false.
            try {
                AppUtils.unzip(targetFile, getDatabasePath("PoiBaseDB_export"));
                targetFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        // Both download attempts failed: on a BaseActivity the progress message is hidden and
        // DownloadFailedTask runs on its UI thread; the result is false either way.
        if (needsConnection) {
            if (context != null && context instanceof BaseActivity) {
                BaseActivity actv = (BaseActivity) context;
                actv.showProgressMessage(false);
                actv.runOnUiThread(new DownloadFailedTask(context));
            }
            success = false;
        }
        return success;
    }

    /**
     * Resets the export database for the given data type.
     * @param datatype the data type constant
     */
    public final void resetExportDatabase(int datatype) {
        // All slots share one file, so the file is deleted whichever slot held a helper.
        if (exportHelpers[exportIndex(datatype)] != null) {
            exportHelpers[exportIndex(datatype)].close();
            exportHelpers[exportIndex(datatype)] = null;
        }
        File dbFile = getDatabasePath("PoiBaseDB_export");
        dbFile.delete();
    }

    /**
     * Gets the export database in read mode.
     * If the database is not ready yet, it gets downloaded first.
     *
     * @param context  the activity context
     * @param datatype the current data to import
     * @return connection to readable database
     */
    public final SQLiteDatabase getReadableExportDatabase(Context context, int datatype) {
        // A slot is filled only after a successful download. On failure null is returned, and the
        // next call downloads again.
        if (exportHelpers[exportIndex(datatype)] == null) {
            if (downloadExport(context, datatype)) {
                exportHelpers[exportIndex(datatype)] = new PoiDatabaseHelper(this, "PoiBaseDB_export");
            }
        }
        if (exportHelpers[exportIndex(datatype)] != null) {
            return exportHelpers[exportIndex(datatype)].getReadableDatabase();
        } else {
            return null;
        }
    }

    /**
     * Detaches the export database from the main database connection.
     */
    public final void detachImportDatabase() {
        try {
            // Counterpart of the attach in attachImportDatabase. An SQLiteException, for example
            // when importDb is not attached, is printed and ignored.
            getDatabase().execSQL("DETACH DATABASE importDb");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the export database and merges its flags and modification dates into the user data.
     *
     * @param dbWriting the main database the export database gets attached to
     */
    public final void mergeImportedPois(SQLiteDatabase dbWriting) {
        try {
            // An attach failure, for example when importDb is already attached on this connection,
            // is only printed.
            dbWriting.execSQL("ATTACH DATABASE '" + getDatabasePath("PoiBaseDB_export").getAbsolutePath() + "' AS importDb");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Only POIs present in both databases are rewritten. Each keeps its own columns but gets
        // syncflag ORed with the export's flag and the export's modified date. Example: syncflag 2
        // and src.flag 1 become 3.
        String sql = "INSERT OR REPLACE INTO pois " +
                "(id,syncflag,lat,lon ,tile ,category ,flag ,dir1,dir2,modified,txt_name,tel,openings,txt_search,txt_label,txt_descr)" +
                " SELECT dest.id, (dest.syncflag | src.flag),dest.lat,dest.lon ,dest.tile ,dest.category ,dest.flag ," +
                "dest.dir1,dest.dir2,src.modified,dest.txt_name,dest.tel,dest.openings,dest.txt_search,dest.txt_label,dest.txt_descr " +
                "from importDb.pois src INNER JOIN pois dest on src.id=dest.id";

        dbWriting.execSQL(sql);
    }

    public final void mergeReviews() {
        // Copies every row of importDb.poi_reviews into reviews. importDb must already be attached
        // to the connection getDatabase returns.
        String sql = "INSERT INTO reviews" +
                "(ID,PoiId,ReviewDate,UserId,ReviewerName,Language,ReviewTitle,ReviewText,MediaData" +
                ",ReviewAttributes,ExternalId,ExternalPoiId,IsExternal,VotesHelpful,VotesUnhelpful,Created,Modified";
        for (int i = 1; i <= 20; i++) {
            sql += ",Rating" + i;
        }
        sql += ")" +
                " SELECT " +
                "importDb.poi_reviews.ID,importDb.poi_reviews.PoiId,importDb.poi_reviews.ReviewDate,importDb.poi_reviews.UserId" +
                ",importDb.poi_reviews.ReviewerName,importDb.poi_reviews.Language,importDb.poi_reviews.ReviewTitle,importDb.poi_reviews.ReviewText" +
                ",importDb.poi_reviews.MediaData,importDb.poi_reviews.ReviewAttributes,importDb.poi_reviews.ExternalId,importDb.poi_reviews.ExternalPoiId" +
                ",importDb.poi_reviews.IsExternal,importDb.poi_reviews.VotesHelpful,importDb.poi_reviews.VotesUnhelpful,importDb.poi_reviews.Created" +
                ",importDb.poi_reviews.Modified";
        // The select list must match the insert list column for column: 17 named columns, then
        // Rating1 to Rating20 from both loops.
        for (int i = 1; i <= 20; i++) {
            sql += ",importDb.poi_reviews.Rating" + i;
        }
        sql += " FROM importDb.poi_reviews";

        getDatabase().execSQL(sql);
    }

    /**
     * Gets the index for the export database depending on datatype for array access.
     * @param datatype the data type constant
     * @return the array index or -1 if datatype is unknown
     */
    public static int exportIndex(int datatype) {
        // Example: datatype 7 maps to slot 2, and datatype 2 maps to -1.
        int index =
                datatype == 1 ? 0 :
                        datatype == 3 ? 1 :
                                datatype == 7 ? 2 :
                                        datatype == 8 ? 3 :
                                                datatype == 4 ? 4 :
                                                        datatype == 5 ? 5 :
                                                                -1;
        return index;
    }

    /**
     * Main app base initializer method to init essential systems.
     *
     * @param activity   the current parent activity - may be null if no activity
     * @param onlyLoader true to skip the map engine initialization
     */
    public final void initializeApp(final Activity activity, boolean onlyLoader) {
        AppUtils.getLanguageCode();
        if (!initialized) {
            // Set before any work; later calls only refresh the language code.
            initialized = true;

            // Crash-report metadata: the server address from preferences with a built-in default,
            // and a version string of versionName, versionCode and firstInstallTime joined by
            // dots.
            ColorUtils.serverUrl = PreferencesHelper.getPreferences(this).getString("key_crash_report_url", "http://reports.vendor.example/android/server.php");
            PackageManager pm = (getPackageManager());
            try {
                PackageInfo info = (pm).getPackageInfo(getPackageName(), 0);
                ColorUtils.appVersion = info.versionName + "." + info.versionCode + "." + info.firstInstallTime;
                ColorUtils.appPackage = info.packageName;
                ColorUtils.filesPath = getFilesDir().getAbsolutePath();
                ColorUtils.deviceModel = Build.MODEL;
                ColorUtils.osVersion = Build.VERSION.RELEASE;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (ValueCache.getItems() != null) {
                int itms = ValueCache.getItems().length;
            }
            // The update thread runs concurrently with the rest of initialization.
            UpdateThread th = new UpdateThread();
            th.start();

            instance = this;

            try {
                // If loading fails, the current in-memory values are written back as preferences.
                // Example: an exceedingSpeed of -5 is stored as "-1", while 10 is stored as "10".
                AppSettings.loadSettings(this, true);
            } catch (Exception e) {
                // store the current values as defaults
                SharedPreferences preferences = PreferencesHelper.getPreferences(this);
                AppSettings.abstractFlag.saveValue(preferences);
                AppSettings.abstractFlagSecond.saveValue(preferences);
                AppSettings.abstractFlagThird.saveValue(preferences);
                if (AppSettings.exceedingSpeed > -1) {
                    preferences.edit().putString("key_settings_exceeding_speed", Integer.toString(AppSettings.exceedingSpeed)).apply();
                } else {
                    preferences.edit().putString("key_settings_exceeding_speed", "-1").apply();
                }
                preferences.edit().putString("key_settings_acoustic_warning_count", Integer.toString(AppSettings.acousticWarningCount)).apply();
                preferences.edit().putString("key_settings_search_angle", Integer.toString(AppSettings.searchAngle)).apply();
                preferences.edit().putString("key_settings_first_warning", Integer.toString(AppSettings.firstWarning)).apply();
                preferences.edit().putString("key_settings_mobile_timestamp", Integer.toString(AppSettings.mobileInterval)).apply();
                preferences.edit().putString("key_vote_speechrecmode", Integer.toString(AppSettings.speechRecMode)).apply();
            }

            // align the English language flag with the device locale
            if (!AppSettings.abstractSecondBit268435456.isFlagSet()) {
                if (AppSettings.abstractSecondBit134217728.isFlagSet() != LocaleHelper.isEnglishPreferred(this)) {
                    AppSettings.abstractSecondBit134217728.setFlag(LocaleHelper.isEnglishPreferred(this), 2);
                }
            }
            AppSettings.abstractBit2048.isFlagSet();

            // Set cache path for MapEngine
            if (AppUtils.hasProAccess() && AppSettings.mapOfflineCachePath.length() > 0) {
                String rootCacheDir = AppSettings.mapOfflineCachePath;
                // Example: a stored path ending in maps gets a new directory ending in mapsV34. A
                // path already ending in V34, in any letter case, skips migration.
                if (rootCacheDir.substring(rootCacheDir.length() - "V34".length()).compareToIgnoreCase("V34") != 0) {
                    File f = new File(rootCacheDir + "V34");
                    if (!f.mkdirs()) {
                        f.isDirectory();
                    }
                    //switch to offline map directory:
                    DiskCacheUtility.MigrationResult res = DiskCacheUtility.migrate(AppSettings.mapOfflineCachePath, AppSettings.mapOfflineCachePath + "V34");
                    // On SUCCESS the suffixed path is saved and the old directory deleted.
                    // ALREADY_EXISTS and MISSING_OLD_CACHE end silently, other results show
                    // mapMigrationFailed, and in those cases rootCacheDir falls back to the
                    // unchanged stored path.
                    if (res == DiskCacheUtility.MigrationResult.SUCCESS) {
                        String oldPath = AppSettings.mapOfflineCachePath;
                        AppSettings.mapOfflineCachePath = AppSettings.mapOfflineCachePath + "V34";
                        AppSettings.saveMapOfflineCache(this);
                        File oldDirectory = new File(oldPath);
                        if (oldDirectory.exists()) {
                            AppUtils.deleteRecursively(oldDirectory);
                        }
                    } else {
                        if (res == DiskCacheUtility.MigrationResult.ALREADY_EXISTS || res == DiskCacheUtility.MigrationResult.MISSING_OLD_CACHE) {
                            //normal exit
                        } else {
                            AppUtils.showInfoDialogOnMain(getString(R.string.mapMigrationFailed));
                        }
                    }
                    rootCacheDir = AppSettings.mapOfflineCachePath;
                }
                // The cache root is set here, before MapInitTask is posted to start the engine.
                MapSettings.setDiskCacheRootPath(rootCacheDir);
            } else {
                if (getApplicationContext() != null && getApplicationContext().getExternalFilesDir(null) != null) {
                    MapSettings.setDiskCacheRootPath(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + ".here-maps");
                }
            }

            if (!onlyLoader) {
                // Engine init runs later on the main thread. Callers needing the engine can block
                // in awaitMapReady until EngineInitListener releases engineLatch.
                new Handler(Looper.getMainLooper()).post(new MapInitTask(PoibaseApp.this, activity));
            }
            // One ForegroundTracker per process is registered for activity lifecycle callbacks.
            // This app joins its observers through a weak reference that onTerminate removes.
            if (ForegroundTracker.instance == null) {
                ForegroundTracker tracker = new ForegroundTracker();
                ForegroundTracker.instance = tracker;
                registerActivityLifecycleCallbacks(tracker);
            }
            ForegroundTracker.ObserverList observerList = ForegroundTracker.getInstance().observers;

            WeakReference<ForegroundTracker.ForegroundObserver> contextRef = new WeakReference<>(PoibaseApp.this);
            observerList.listeners.add(contextRef);
            lifecycleHandle = new WeakListenerEntry(observerList, contextRef);

            //screen resolution
            int resolutionForShort = getResources().getDisplayMetrics().heightPixels;
            if (getResources().getDisplayMetrics().widthPixels > resolutionForShort) {
                resolutionForShort = getResources().getDisplayMetrics().widthPixels;
            }
            resolutionForShort = (int) (resolutionForShort * 0.2F);

            // pick the density whose reference size is closest
            int match = Math.abs(resolutionForShort - 72);
            screenDensity = "ldpi";
            if (Math.abs(resolutionForShort - 98) < match) {
                match = Math.abs(resolutionForShort - 98);
                screenDensity = "mdpi";
            }
            if (Math.abs(resolutionForShort - 144) < match) {
                match = Math.abs(resolutionForShort - 144);
                screenDensity = "hdpi";
            }
            if (Math.abs(resolutionForShort - 192) < match) {
                match = Math.abs(resolutionForShort - 192);
                screenDensity = "xhdpi";
            }
            if (Math.abs(resolutionForShort - 288) < match) {
                match = Math.abs(resolutionForShort - 288);
                screenDensity = "xxhdpi";
            }
            if (Math.abs(resolutionForShort - 384) < match) {
                screenDensity = "xxxhdpi";
            }

            DiskIconCache.ensureDirectories();

            Integer.toString(AppSettings.appStarted);

            SQLiteDatabase dbWriting = getDatabase();
            ValuesTable.ValuesCursor pois = new ValuesTable.ValuesCursor(dbWriting, "");

            // build the POI icon cache from the stored value rows
            ValuesTable.ValueRow vr = pois.next();
            // Rows of one POI must be consecutive. Each change of row id stores the finished Poi
            // in poiIconCache and starts a new one, and the last Poi is stored after the loop.
            int poiId = -1;
            Poi p = null;
            while (vr != null) {
                if (poiId == -1 || poiId != vr.row) {
                    poiId = vr.row;
                    if (p != null) {
                        IconCaches.poiIconCache.put(p);
                    }
                    p = new Poi();
                    p.poiId = vr.row;
                }
                // Column numbers select the Poi field; unknown columns are ignored.
                switch (vr.col) {
                    case 1:
                        p.name = vr.value;
                        break;

                    case 2:
                        // The speed limit is parsed and reformatted, so "080" becomes "80"; an
                        // empty value leaves speedLimit unset.
                        if (vr.value != null && vr.value.length() > 0) {
                            p.speedLimit = Integer.toString(Integer.parseInt(vr.value));
                        }
                        break;

                    case 3:
                        p.warningSpeech = vr.value;
                        break;

                    case 4:
                        p.type = vr.value;
                        break;

                    case 5:
                        p.speedCamType = vr.value;
                        break;

                    case 6:
                        // Column 6 is a bit set: 1 premium, 2 private, 4 editable, 8 readable, 16
                        // warning activated, 32 merged, 64 flagged. Example: 18 sets private and
                        // warning activated.
                        int flags = Integer.parseInt(vr.value);
                        p.isPremium = BitUtils.hasFlag(flags, 1);
                        p.isPrivate = BitUtils.hasFlag(flags, 2);
                        p.isEditable = BitUtils.hasFlag(flags, 4);
                        p.isReadable = BitUtils.hasFlag(flags, 8);
                        p.isWarningActivated = BitUtils.hasFlag(flags, 16);
                        p.isMerged = BitUtils.hasFlag(flags, 32);
                        p.isFlagged = BitUtils.hasFlag(flags, 64);
                        break;

                    case 7:
                        p.warningPictureKey = vr.value;
                        break;

                    case 8:
                        p.iconUrl44 = vr.value;
                        break;

                    case 9:
                        p.iconPriority = Integer.parseInt(vr.value);
                        break;

                    case 10:
                        p.speedUnit = vr.value;
                        break;

                    case 11:
                        // Invalid JSON is printed and leaves reviewData as it was; an empty string
                        // clears it.
                        if (vr.value.length() > 0) {
                            JSONObject jobj2;
                            try {
                                jobj2 = new JSONObject(vr.value);
                                p.reviewData = PoiReview.ReviewParser.parseReview(jobj2);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                break;
                            }
                        } else {
                            p.reviewData = null;
                        }
                        break;
                }
                vr = pois.next();
            }
            if (p != null) {
                IconCaches.poiIconCache.put(p);
            }
            Cursor cursor = pois.cursor;
            if (cursor != null) {
                cursor.close();
            }

            // The SyncManager gets the category filter cache stored under ovFilter.
            mapHolder = new SyncManager();
            mapHolder.cache = CategoryCache.load("ovFilter");

            BackgroundWorker bgWorker = new BackgroundWorker();
            Thread t = new Thread(bgWorker);
            t.start();

            // Logged-in users get a red overlay for PrimaryCategoryIds, filtered by today's date
            // as yyMMdd. Every user gets a blue overlay for ExtendedCategoryIds. Both use alpha 80
            // and a 20 dp width.
            if (FeatureAccess.hasUserLogin()) {
                String dateFilter = new SimpleDateFormat("yyMMdd", java.util.Locale.GERMANY).format(new Date());
                RouteOverlay2 routeOverlay = new RouteOverlay2(new PrimaryCategoryIds(), dateFilter, Color.argb(80, 255, 0, 0), AppUtils.dpToPx(getInstance(), 20), true);
                RouteManager2.INSTANCE.routeGroups.add(routeOverlay);
            }

            {
                RouteOverlay2 routeOverlay = new RouteOverlay2(new ExtendedCategoryIds(), null, Color.argb(80, 0, 0, 255), AppUtils.dpToPx(getInstance(), 20), false);
                RouteManager2.INSTANCE.routeGroups.add(routeOverlay);
            }
        }
    }

    /**
     * With gpsOnly set, only sessionActive counts; otherwise an Android Auto navigation also
     * counts.
     */
    public final boolean isLicensed(boolean gpsOnly) {
        if (gpsOnly) {
            return this.sessionActive;
        }
        return this.sessionActive || NavigationHelper.isAndroidAutoNavigating();
    }

    public final PoiApiClient getSettings() {
        return settings;
    }

    /**
     * True when any of the three gates is monitored.
     */
    public final boolean hasActiveMonitoring() {
        return primaryGate.isMonitored() || secondaryGate.isMonitored() || tertiaryGate.isMonitored();
    }

    public final void sendLicenseUpdate() {
        Intent intent = new Intent("LicenseInfoUpdate");

        // Broadcast to this app via LocalBroadcastManager (no external apps)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Utility class to hold all relevant preference keys to be updated when the
     * application has updated its purchases list.
     */
    public static final class PreferenceKeys {
        /**
         * Built once on first use. Variant two swaps the first two keys, so gate 0 maps to
         * key_lck_pp and gate 1 to key_lck.
         */
        public static String[] keys;

        public static String[] getKeys() {
            if (keys == null) {
                if (AppUtils.isVariantTwo()) {
                    keys = new String[]{"key_lck_pp", "key_lck", "key_lck_pp_navi"};
                } else {
                    keys = new String[]{"key_lck", "key_lck_pp", "key_lck_pp_navi"};
                }
            }
            return keys;
        }
    }

    /**
     * Releases engineLatch. Without pro access and with an initialized engine, it also turns off
     * automatic traffic updates and hazard warnings.
     */
    public final void onEngineReady() {
        engineLatch.countDown();
        if (!AppUtils.hasProAccess() && MapEngine.isInitialized()) {
            TrafficUpdater.getInstance().disableAutoUpdate();
            TrafficUpdater.getInstance().disableHazardWarnings();
        }
    }

    public static boolean isMapEngineReady() {
        return MapEngine.isInitialized();
    }

    /**
     * onEnter starts the service only for force_BackgroundStart; any other head of the queue leads
     * to the status toast or a session reset.
     */
    public enum StartMode {
        force_BackgroundStart, force_NoBackgroundStart
    }

    /**
     * Updates internal license/group flags and persists locked state to settings.
     */
    public final class FeatureGate {
        /**
         * Becomes true on the first refresh. refresh reads the previous value, so first-activation
         * work can happen on that call only.
         */
        public volatile boolean active = false;
        /**
         * Null until setEnabled. hasValidLicense treats null as false, and isGroupEnabled(true)
         * needs it non-null.
         */
        public volatile Boolean enabledOverride = null;
        /**
         * Null until setUnlocked, with the same null rules as enabledOverride.
         */
        public volatile Boolean cachedState = null;
        /**
         * Indexes PreferenceKeys; -1 means no key.
         */
        public int groupId = -1;

        public FeatureGate(int id) {
            groupId = id;
        }

        /**
         * Stores the override and then recomputes the lock state through refresh.
         */
        public final void setEnabled(boolean enabled) {
            enabledOverride = enabled;
            String key = getKeyName();
            refresh();
        }

        /**
         * Updates the cached state and refreshes the effective lock state.
         */
        public final void setUnlocked(boolean cached) {
            this.cachedState = cached;
            String key = getKeyName();
            refresh();
        }

        /**
         * A gate is monitored when hasValidLicense is true, or when AppSettings.unlockedKeys maps
         * its key to true. A missing key counts as locked.
         */
        public final boolean isMonitored() {
            if (!hasValidLicense()) {
                HashMap map = AppSettings.unlockedKeys;
                if (!map.containsKey(getKeyName()) || !(Boolean) map.get(getKeyName())) {
                    return false;
                }
            }
            return true;
        }

        public final String getKeyName() {
            // groupId 0 to 2 selects the preference key; a negative id gives null.
            return (groupId > -1) ? PreferenceKeys.getKeys()[groupId] : null;
        }

        /**
         * Recalculates the lock state and updates the corresponding locks in AppSettings.
         */
        public final void refresh() {
            // For the offline build and variants four, six and eight, the lock is updated only
            // once this gate's override and cached state are both set. Other builds also update it
            // when a license is valid. The update passes the license state and the combined
            // readiness from isGroupEnabled(false).
            boolean wasActive = active;
            active = true;

            boolean licensedFlag;
            if (AppUtils.isOfflineVersion() || AppUtils.isVariantFour() || AppUtils.isVariantSix() || AppUtils.isVariantEight()) {
                if (isGroupEnabled(true)) {
                    licensedFlag = hasValidLicense();
                    AppSettings.updateLicenseLock(PoibaseApp.this, licensedFlag, getKeyName(), isGroupEnabled(false));
                }
            } else if (hasValidLicense() || isGroupEnabled(true)) {
                licensedFlag = hasValidLicense();
                AppSettings.updateLicenseLock(PoibaseApp.this, licensedFlag, getKeyName(), isGroupEnabled(false));
            }

            // The first transition to monitored in this process broadcasts the license change and
            // may start the offline-data update.
            if (!wasActive && !monitoringStarted && isMonitored()) {
                monitoringStarted = true;
                sendLicenseUpdate();

                boolean networkOk = true;
                // When abstractBit2 is set, the update needs a network connection.
                if (AppSettings.abstractBit2.isFlagSet()) {
                    networkOk = AppUtils.isNetworkConnected();
                }
                if (networkOk) {
                    // update the offline data at most once a day
                    long lastUpdate = OfflinePoiManager.getLatestUpdateTime(2);
                    // Hours are computed from whole seconds with integer division: 90000 s gives
                    // 25, which passes when downloaded data of type 6 exists. The update runs on a
                    // minimum-priority thread, and only when the API client reports being logged
                    // in.
                    if ((System.currentTimeMillis() / 1000L - lastUpdate / 1000L) / 3600L >= 24.0 && OfflinePoiManager.hasDownloadedData(6)) {
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                if (PoiApiClient.INSTANCE.isLoggedIn(true)) {
                                    OfflinePoiManager.updateDataTypes(PoibaseApp.this, 2, 6);
                                }
                            }
                        };
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.start();
                    }
                }
            }
        }

        /**
         * Valid when cachedState or enabledOverride is true. Otherwise, group 0 checks the cached
         * code value: it is accepted when its HMAC-SHA256 hex matches one of two expected values
         * under the build and date conditions. The non-short-circuit OR at the end also returns
         * true for the override alone.
         */
        public final boolean hasValidLicense() {
            boolean validLicense = false;
            if (cachedState != null) {
                validLicense = cachedState;
            }
            boolean enabled = false;
            if (enabledOverride != null) {
                enabled = enabledOverride;
            }

            if (!validLicense && !enabled) {
                String intdev = null;
                if (groupId == 0 && (intdev = ComputerBildGiveawayCode.getInstance().getCachedValue(PoibaseApp.this)) != null && intdev.length() > 0) {
                    String hash;
                    validLicense = AppUtils.isCampingInfoVersion() && AppUtils.isDateInFuture("01.06.2023", new SimpleDateFormat("dd.MM.yyyy")) &&
                            (hash = ApiClient.hmacSha256Hex("h!eN738J0yuiH", intdev)) != null &&
                            hash.equals("d78a8741d3390a33ab8bc2c633beed76e9961875e3a3d59a64c68c097361cdda");
                    if (!validLicense) {
                        if (!AppUtils.isVariantSix() && AppUtils.isDateInFuture("01.09.2022", new SimpleDateFormat("dd.MM.yyyy"))) {
                            hash = ApiClient.hmacSha256Hex("h!eN738J0yuiH", intdev);
                            validLicense = hash != null && hash.equals("3de045d41fb1189e00606c5a7dccc84055a10d4cf4486fca16cb2d5b8b9f44c5");
                        }
                    }
                }
            }
            return validLicense | enabled;
        }

        /**
         * With self true, the gate is ready when both its override and cached state are set.
         * Otherwise the variant picks the gates that must be ready: gates 0 and 2 for four, six
         * and eight, all three for two, gate 0 for three or seven, and just this gate for the
         * rest.
         */
        public final boolean isGroupEnabled(boolean self) {
            if (self) {
                return enabledOverride != null && cachedState != null;
            }
            if (AppUtils.isVariantFour()) {
                return !primaryGate.isGroupEnabled(true) || !tertiaryGate.isGroupEnabled(true) ? false : true;
            }
            if (AppUtils.isVariantTwo()) {
                return !primaryGate.isGroupEnabled(true) || !tertiaryGate.isGroupEnabled(true) || !secondaryGate.isGroupEnabled(true) ? false : true;
            }
            if (AppUtils.isVariantThreeOrSeven()) {
                return primaryGate.isGroupEnabled(true);
            }
            if (AppUtils.isVariantSix()) {
                return !primaryGate.isGroupEnabled(true) || !tertiaryGate.isGroupEnabled(true) ? false : true;
            }
            if (AppUtils.isVariantEight()) {
                return !primaryGate.isGroupEnabled(true) || !tertiaryGate.isGroupEnabled(true) ? false : true;
            }

            return isGroupEnabled(true);
        }

    }
}
