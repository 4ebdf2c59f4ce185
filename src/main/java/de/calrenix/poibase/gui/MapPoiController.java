/*
 * Binds a HERE SDK map and its on-screen buttons to the app's POI layer. Each controller holds its
 * activity weakly, keeps the Map in a MapHolder and registers itself as the target of the app-wide
 * SyncManager, which is the same object PoibaseApp exposes as mapHolder. Category selections go
 * through applySelections into that manager's cache; the manager is then reset, and loadTiles
 * turns the visible bounding box into tile keys at tileZoom and submits one load per tile.
 * bindViews wires the map buttons, and most of their handlers end by changing online/offline
 * modes, resetting the manager or reloading tiles. Map modes are stepped manually, and a shared
 * revision counter lets a ten-second delayed task act only if no other mode change happened in the
 * meantime.
 */
package de.calrenix.poibase.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.outline.b1_2;

import com.here.android.mpa.ar.ARController;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Request;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.SearchRequest;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.campinginfo.RecyclerViewActivity;
import de.calrenix.poibase.custom.Controls.LockableButton;
import de.calrenix.poibase.custom.Controls.LockableButtonOfflineToggle;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCameraWarner;
import de.calrenix.poibase.settings.ui.SettingsEnumChecked;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import de.calrenix.poibase.settings.values.pois.UpdateIntervalReload;

import bits.BitUtils;
import app.ui.CampingCategory;
import androidx.core.content.ContextCompat;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.ChoiceDialogBuilder;
import app.routing.FeatureAccess;
import app.routing.ForegroundTracker;
import app.routing.GeoUtils;
import app.routing.GpsSignalTracker;
import app.routing.InfoBubble;
import app.routing.MapHelper;
import app.routing.MapUpdateManager;
import app.routing.RouteManager2;
import iconcache.IconCaches;
import app.ui2.ButtonStateUpdater;
import app.ui2.DelayedStarter;
import maptasks.MapInitRunnable;
import app.ui2.NavigationListeners;
import maptasks.SelectionSaver;
import app.poi.data.CampingPoi;
import app.poi.data.OfflinePoiManager;
import app.camera.CategoryCache;
import types.FilterCategory;
import app.markers.SyncManager;
import ui.style.BearingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance is tied to one activity and one Map passed to the constructor. The static zoom
 * fields and speedcamOnly are shared by every instance in the process.
 */
public final class MapPoiController {

    /**
     * Zoom level at which the visible area is cut into 256-pixel tiles in loadTiles, so a tile key
     * covers the same area whatever zoom the map shows.
     */
    public static int tileZoom;
    /**
     * Lowest map zoom at which loadTiles submits tile loads; when the map is tilted the threshold
     * is one level higher.
     */
    public static int minZoom;
    /**
     * Fixed once in the static block as minZoom + 3, giving 12 in the camping version and 14
     * otherwise.
     */
    public static final int maxZoom;
    /**
     * 0 means off and any other value means on; bindViews reads it to set the toggle's initial
     * checked state.
     */
    public static int speedcamOnly = 0;

    /**
     * Highest MapMode ordinal this controller accepts: setMapMode ignores higher modes and
     * cycleMapMode wraps to this one. The constructor sets it to 2 (FOLLOW_2D, NORTH_2D,
     * FOLLOW_3D) or 1 (the two 2D modes only).
     */
    public int maxMapMode = 2;
    /**
     * Passed unchanged as the data type of every load that loadTiles submits to poiManager.
     */
    public int layerId;
    public MapModeListener modeListener;
    /**
     * Starts in the first enum constant; cycleMapMode and setMapMode replace it.
     */
    public MapMode mapMode = MapMode.MAPMODE_FOLLOW_2D;
    /**
     * True after a button-driven cycle and false after setMapMode. It is volatile because the
     * delayed task in restartDelayedTask reads it on the executor thread.
     */
    public volatile boolean manualMode = false;

    static {
        if (AppUtils.isCampingVersion() == true) {
            minZoom = 9;
            tileZoom = 9;
        } else if (AppUtils.isVariantEight()) {
            minZoom = 11;
            tileZoom = 12;
        } else {
            minZoom = 11;
            tileZoom = 12;
        }
        // Set after both branches, so it always tracks the chosen minZoom.
        maxZoom = minZoom + 3;
    }

    /**
     * Held weakly so the controller does not keep a finished activity alive. Code that touches the
     * activity mostly checks isAlive first, because get() returns null once the activity is
     * collected.
     */
    public final WeakReference<Activity> activityRef;

    /**
     * Final wrapper around the Map. The wrapped Map itself may be null, which hasMap guards
     * against.
     */
    public final MapHolder mapHolder;

    /**
     * The app-wide SyncManager, the same object reached elsewhere in this class as
     * PoibaseApp.getInstance().mapHolder. Resetting one resets the other.
     */
    public final SyncManager poiManager;

    /**
     * Used by showSearchResult to open an info bubble on the search marker. It may be null, in
     * which case no bubble is shown.
     */
    public final InfoBubble markerListener;
    /**
     * The marker of the last search result, held weakly. showSearchResult removes the old marker
     * from the map before adding a new one.
     */
    public WeakReference<MapMarker> positionMarker = null;

    /**
     * Incremented by setMapMode, cycleMapMode and restartDelayedTask. The delayed task compares it
     * with its own snapshot, so any later mode change stops that task from clicking. It is
     * volatile because it is read on the executor thread and on the UI thread.
     */
    public volatile int revision = 0;
    /**
     * A single-thread scheduler that restartDelayedTask shuts down and replaces each time it is
     * called.
     */
    public ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    /**
     * elapsedRealtime of the last forced reset in loadTiles. The initial 0 lets the first reload
     * check pass once an interval is configured.
     */
    public long lastReloadTime = 0;
    /**
     * Start of the 90-minute window after which loadTiles starts another DelayedStarter.
     */
    public long lastSyncTime;
    public final Object lock = new Object();

    /**
     * Set by LivesightActivity for its AR view: the frame count between two taps and the AR
     * controller, held weakly.
     */
    public int framesBetweenClick;
    public WeakReference<ARController> arControllerRef = new WeakReference<>(null);


    /**
     * A non-static inner class, so each holder also keeps a reference to its controller.
     */
    public final class MapHolder {
        public final Map map;

        public MapHolder(Map map) {
            this.map = map;
        }
    }

    /**
     * revertTitleColor only picks the number of selectable map modes: true allows three, false
     * allows two. Registration with the shared manager comes before applySelections, because
     * applySelections resets that manager and loads tiles for this controller.
     */
    public MapPoiController(BaseActivity bse, final Map m, final InfoBubble ib, final boolean revertTitleColor) {
        // Starting the window now means the first DelayedStarter from loadTiles runs only after
        // this controller has existed for 90 minutes.
        lastSyncTime = SystemClock.elapsedRealtime();

        if (revertTitleColor == true) {
            this.maxMapMode = 2;
        } else {
            this.maxMapMode = 1;
        }

        activityRef = new WeakReference<>(bse);

        mapHolder = new MapHolder(m);

        this.poiManager = PoibaseApp.getInstance().mapHolder;
        // From here on, the shared manager works for this controller, replacing any controller
        // registered earlier.
        poiManager.setTarget(this);

        // With no live activity there is no intent to read and no UI thread to post to, so both
        // selection handling and map initialisation are skipped.
        if (isAlive(activityRef)) {
            {
                // see if selections from Intent are set
                Intent intent = activityRef.get().getIntent();
                // Selections carried by the launching intent replace the current ones. A null
                // result leaves the app-wide cache as it is.
                CategoryCache selections = SelectOvActivity.readSelections(null, intent, false);
                if (selections != null) {
                    applySelections(selections);
                }
            }

            // runOnUiThread runs the action at once when called on the UI thread, so
            // MapInitRunnable may run before markerListener is assigned below.
            activityRef.get().runOnUiThread(new MapInitRunnable(this));
        }

        this.markerListener = ib;
    }


    /**
     * True only when both the holder and its Map are present; loadTiles is reached through this
     * check in several places.
     */
    public static boolean hasMap(MapHolder mapHolder) {
        return mapHolder != null && mapHolder.map != null;
    }

    /**
     * Null-safe for both the reference and its referent. It is a snapshot only, since the referent
     * can be collected right after the check.
     */
    public static boolean isAlive(WeakReference<? extends Object> activityRef) {
        return activityRef != null && activityRef.get() != null;
    }


    public interface MapModeListener {
        void onMapModeChanged(MapMode mode);
    }


    /**
     * Accepts either an Activity or a View as the root. Any other object, including null, yields
     * null, so each caller null-checks the result.
     */
    public static View findView(int id, Object rootView) {
        View view = null;
        if (rootView instanceof Activity) {
            view = ((Activity) rootView).findViewById(id);
        } else if (rootView instanceof View) {
            view = ((View) rootView).findViewById(id);
        }
        return view;
    }

    /**
     * Each button is optional in the layout and is skipped when absent. Visibility depends only on
     * the feature and variant checks, not on controller state, which is why the method is static.
     */
    public static void updateButtonVisibility(Object rootView) {
        // The background/off button is shown only when cloud sync is available, matching the
        // condition under which bindViews gives it a click listener.
        View button = (LockableButton) findView(R.id.off_button, rootView);
        if (button != null) {
            if (FeatureAccess.canUseCloudSync() == false) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }
        // The sound toggle is visible in every build except the camping version.
        button = (ToggleButton) findView(R.id.btnSound, rootView);
        if (button != null) {
            if (AppUtils.isCampingVersion() == false) {
                FeatureAccess.hasUserLogin();
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
        // The speed-cam-only toggle needs both simple mode and a user login; otherwise it is
        // hidden.
        button = (ToggleButton) findView(R.id.btnModeSpeedcamOnly, rootView);
        if (button != null) {
            if (FeatureAccess.isSimpleMode() == true && FeatureAccess.hasUserLogin() == true) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }

        // This branch only hides the button and never makes it visible, so it keeps its layout
        // visibility when allowed. Example: simple mode true and isVariantOneOrFlag false make the
        // inner condition true and the negated test false, so nothing changes.
        button = (ToggleButton) findView(R.id.select_categories, rootView);
        if (button != null) {
            if (AppUtils.isCampingVersion() == true) {
                button.setVisibility(View.GONE);
            } else if (((FeatureAccess.isSimpleMode() == true || FeatureAccess.isConnectedOrTrial() == true) && AppUtils.isVariantOneOrFlag() == false) == false) {
                button.setVisibility(View.GONE);
            }
        }
        // In the camping version the petrol button is made visible. In other builds it is left
        // untouched.
        if (AppUtils.isCampingVersion() == true) {
            button = (Button) findView(R.id.petrol_small_btn, rootView);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a toast with the current online/offline modes of the map and the POIs.
     */
    public static void showModeToast() {
        // Camping-only builds never show this toast, and neither do unlicensed installs while the
        // service is not running.
        if (AppUtils.isCampingOnly() == true) {
            return;
        } else if (PoibaseApp.getInstance().isLicensed(true) == false && PoibaseApp.serviceRunning == false) {
            return;
        }
        // Posted to the main thread because Toast needs a looper thread, and callers include the
        // offline download thread.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String mapMode = "ONLINE";
                String dataMode = "ONLINE";
                // Flag 1 of the stored mode controls the map text and flag 2 the POI text.
                // Example: with only flag 2 set, the toast reads "<map label>: ONLINE / POIs:
                // OFFLINE".
                if (BitUtils.hasFlag(OnlineOffline.getInstance().getValue(), 1) == true) {
                    mapMode = "OFFLINE";
                }
                if (BitUtils.hasFlag(OnlineOffline.getInstance().getValue(), 2) == true) {
                    dataMode = "OFFLINE";
                }
                String text = PoibaseApp.getInstance().getString(R.string.OnlineOfflineModeMap) + ": " + mapMode + " / POIs: " + dataMode;
                Toast.makeText(PoibaseApp.getInstance(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null Boolean leaves that part unchanged. mapMode true means offline map; dataOffline true
     * means offline POIs. The controller may be null, and then only the global modes and the toast
     * are handled. Map changes need pro access; POI changes reload data only when a controller is
     * given.
     */
    public static void applyOnlineState(MapPoiController mapPoiController, final Boolean dataOffline, final Boolean mapMode, final boolean showToast) {
        MapEngine.isInitialized();
        if (AppUtils.hasProAccess() == true && mapMode != null) {
            // The offline-map setting is stored before the engine is switched, so the settings and
            // the engine stay in step.
            OnlineOffline.getInstance().setOfflineMap(mapMode);
            MapEngine.setOnline(mapMode == false);                        // false= offline .... true = online
            if (MapEngine.isOnlineEnabled() == false) {
                // When the engine ends up offline for an offline map, traffic is still turned on
                // unless abstractBit134217728 is set.
                if (mapMode == true && AppSettings.abstractBit134217728.isFlagSet() == false) {
                    MapEngine.enableTrafficInOfflineMode(true);
                }
            }
        }

        if (dataOffline != null) {
            // Variant eight does not store the POI mode here, but its controller is still
            // refreshed and reloaded below.
            if (AppUtils.isVariantEight() == false) {
                OnlineOffline.getInstance().setOfflinePois(dataOffline, true);
            }

            if (mapPoiController != null) {
                // After the POI source changes, the shared manager is refreshed and the visible
                // tiles are requested again, so markers come from the new source.
                mapPoiController.poiManager.refreshAll(mapPoiController);
                if (MapPoiController.hasMap(mapPoiController.mapHolder) == true) {
                    mapPoiController.loadTiles(mapPoiController.mapHolder.map.getBoundingBox());
                }
            }
        }

        if (mapPoiController != null) {
            // Toggle and button states are refreshed even when only the map mode changed, and both
            // updates run on the UI thread.
            mapPoiController.updateOfflineToggle();
            if (isAlive(mapPoiController.activityRef) == true) {
                mapPoiController.activityRef.get().runOnUiThread(new ButtonStateUpdater(mapPoiController));
            }
        }
        if (showToast == true) {
            showModeToast();
        }
    }


    @TargetApi(24)
    public final void bindViews(Object rootView) {
        // Visibility is settled first, so the listener wiring below only meets buttons that may be
        // shown.
        updateButtonVisibility(rootView);

        // The zoom and map-mode buttons each get a listener object that holds this controller.
        View zoomButton = findView(R.id.zoom_in, rootView);
        if (zoomButton != null) zoomButton.setOnClickListener(new ZoomInClickListener(this));
        zoomButton = findView(R.id.zoom_out, rootView);
        if (zoomButton != null) zoomButton.setOnClickListener(new ZoomOutClickListener(this));
        View modeButton = findView(R.id.mapmode_button, rootView);
        if (modeButton != null) modeButton.setOnClickListener(new NextModeClickListener(this));

        // Tapping the offline toggle opens the online/offline settings dialog. Confirming it
        // checks the monitoring requirement, offers a POI download when needed and then applies
        // the chosen modes.
        final LockableButtonOfflineToggle offlineButton = ((LockableButtonOfflineToggle) findView(R.id.offline_button, rootView));
        if (offlineButton != null) {
            offlineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAlive(activityRef) == true) {
                        OnlineOffline.getInstance().showDialog(activityRef.get(), new SettingsEnumChecked.CheckedListenerAdapter() {

                            @Override
                            public void onConfirm() {
                                // showBeta records that one choice was reverted and a pro dialog
                                // shown, so the POI check below is skipped and at most one dialog
                                // appears.
                                boolean showBeta = false;
                                if (OnlineOffline.getInstance().isOfflineMap() == true) {
                                    // An offline map without active monitoring is switched back to
                                    // online. The pro dialog appears only while the app is in the
                                    // foreground.
                                    if (OnlineOffline.getInstance().isOfflineMap() == true && PoibaseApp.getInstance().hasActiveMonitoring() == false) {
                                        OnlineOffline.getInstance().setOfflineMap(false);
                                        showBeta = true;
                                    }
                                    if (showBeta == true) {
                                        if (isAlive(activityRef) == true && ForegroundTracker.getInstance().foreground == true) {
                                            if (isAlive(activityRef) == true) {
                                                AppUtils.showProDialog(activityRef.get(), activityRef.get().getString(R.string.str_optionsfragment_offlinemapsregmsg_camping));
                                            }
                                        }
                                    }
                                }
                                // The same rule applies to offline POIs, but only when the map
                                // choice did not already trigger a dialog.
                                if (OnlineOffline.getInstance().isOfflinePois() == true && showBeta == false) {
                                    if (OnlineOffline.getInstance().isOfflinePois() == true && PoibaseApp.getInstance().hasActiveMonitoring() == false) {
                                        OnlineOffline.getInstance().setOfflinePois(false, true);
                                        showBeta = true;
                                    }
                                    if (showBeta == true) {
                                        if (isAlive(activityRef) == true && ForegroundTracker.getInstance().foreground == true) {
                                            if (isAlive(activityRef) == true) {
                                                AppUtils.showProDialog(activityRef.get(), activityRef.get().getString(R.string.str_poimaplayer_offlineregmsg));
                                            }
                                        }
                                    }
                                }

                                // Outside the camping version and variant eight, choosing offline
                                // POIs with no data of type 9 on the device asks the user to
                                // download it first; otherwise the modes are applied straight
                                // away.
                                if (AppUtils.isCampingVersion() == false && AppUtils.isVariantEight() == false && OfflinePoiManager.hasDownloadedData(9) == false && OnlineOffline.getInstance().isOfflinePois() == true) {
                                    if (isAlive(activityRef) == true) {
                                        ConfirmDialog dlg = new ConfirmDialog(activityRef.get(), activityRef.get().getString(R.string.str_optionsfragment_downloadofflinenow), 2);
                                        dlg.yesText = activityRef.get().getString(R.string.str_optionsfragment_downloadnow);
                                        dlg.noText = activityRef.get().getString(R.string.cancel);
                                        dlg.listener = new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onPositive(Boolean dontShowAgain) {
                                                // The progress indicator is shown on the calling
                                                // thread before the worker starts, and the worker
                                                // hides it when the update returns.
                                                if (isAlive(activityRef) == true) {
                                                    ((BaseActivity) activityRef.get()).showProgressMessage(true);
                                                }

                                                // The update and the checks that follow run on a new
                                                // thread, so the dialog callback returns at once.
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        // The context becomes null if the activity is gone
                                                        // or was never set; the update still runs with it.
                                                        Context context = null;
                                                        if (activityRef != null) {
                                                            context = activityRef.get();
                                                        }
                                                        OfflinePoiManager.updateDataTypes(context, 1, 1);

                                                        if (MapPoiController.isAlive(activityRef) == true) {
                                                            ((BaseActivity) activityRef.get()).showProgressMessage(false);
                                                        }

                                                        // If data of type 9 is still missing after the
                                                        // update, offline POIs are switched back to online
                                                        // rather than left offline with nothing to show.
                                                        if (OfflinePoiManager.hasDownloadedData(9) == false) {
                                                            OnlineOffline.getInstance().setOfflinePois(false, true);
                                                        }
                                                        // With an offline map and a live activity, this
                                                        // branch only checks offline maps and then shows the
                                                        // toast and toggle state; applyOnlineState is not
                                                        // called here.
                                                        if (MapPoiController.isAlive(activityRef) && OnlineOffline.getInstance().isOfflineMap() == true) {
                                                            MapUpdateManager.checkOfflineMaps(activityRef.get(), new MapUpdateManager.ResultCallback() {
                                                                @Override
                                                                public void onResult(boolean anythingChanged) {
                                                                    if (MapPoiController.isAlive(activityRef) == true) {
                                                                        showModeToast();
                                                                    }
                                                                    updateOfflineToggle();
                                                                }
                                                            });
                                                        } else {
                                                            // Applies the stored modes to whichever controller
                                                            // the shared manager currently targets, which may be
                                                            // null.
                                                            applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), OnlineOffline.getInstance().isOfflineMap(), false);
                                                        }
                                                    }
                                                }.start();
                                            }

                                            @Override
                                            public void onNegative(Boolean dontShowAgain) {
                                                // Declining the download switches POIs back to
                                                // online, so offline POIs never stay chosen without
                                                // data.
                                                OnlineOffline.getInstance().setOfflinePois(false, true);
                                            }
                                        };
                                        dlg.show();
                                    }
                                } else {
                                    // Both modes are applied to the current controller first.
                                    // Then, for an offline map, the downloaded maps are checked.
                                    applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), OnlineOffline.getInstance().isOfflineMap(), false);

                                    if (OnlineOffline.getInstance().isOfflineMap() == true) {
                                        // The help dialog appears until its checkbox is ticked;
                                        // either button stores abstractBit4 in that case. The map
                                        // check runs only on the positive button.
                                        if (AppSettings.abstractBit4.isFlagSet() == false && isAlive(activityRef) == true) {
                                            ConfirmDialog dlg = new ConfirmDialog(activityRef.get(), PoibaseApp.getInstance().getString(R.string.offline_button_help), 1);
                                            dlg.showCheckbox = true;
                                            dlg.yesText = PoibaseApp.getInstance().getString(R.string.str_ok);
                                            dlg.listener = new ConfirmDialog.ConfirmListener() {
                                                @Override
                                                public void onPositive(Boolean dontShowAgain) {
                                                    MapUpdateManager.checkOfflineMaps(activityRef.get(), new MapUpdateManager.ResultCallback() {
                                                        @Override
                                                        public void onResult(boolean anythingChanged) {
                                                            if (isAlive(activityRef) == true) {
                                                                showModeToast();
                                                            }
                                                            updateOfflineToggle();
                                                        }
                                                    });

                                                    if (dontShowAgain == true) {
                                                        AppSettings.abstractBit4.setFlag(true, 2);
                                                    }
                                                }

                                                @Override
                                                public void onNegative(Boolean dontShowAgain) {
                                                    if (dontShowAgain == true) {
                                                        AppSettings.abstractBit4.setFlag(true, 2);
                                                    }
                                                }
                                            };
                                            dlg.show();
                                        } else {
                                            // Once the help has been dismissed for good, the map
                                            // check runs directly, followed by the toast and the
                                            // toggle refresh.
                                            if (isAlive(activityRef) == true) {
                                                MapUpdateManager.checkOfflineMaps(activityRef.get(), new MapUpdateManager.ResultCallback() {
                                                    @Override
                                                    public void onResult(boolean anythingChanged) {
                                                        if (isAlive(activityRef) == true) {
                                                            showModeToast();
                                                        }
                                                        updateOfflineToggle();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // An online map needs no map check, so only the mode toast
                                        // follows.
                                        if (isAlive(activityRef) == true) {
                                            showModeToast();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
            // Sets the toggle's initial state, which is checked only when both map and POIs are
            // offline.
            updateOfflineToggle();
        }

        final LockableButton offPoiButton = ((LockableButton) findView(R.id.off_button, rootView));
        // The listener is attached under the same cloud-sync condition that makes the button
        // visible.
        if (offPoiButton != null && FeatureAccess.canUseCloudSync() == true) {
            offPoiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With active monitoring, the button leaves the map for the home screen and
                    // sets how the app continues in the background. Without it, a pro dialog
                    // explains the feature.
                    if (PoibaseApp.getInstance().hasActiveMonitoring() == true) {

                        // The question is asked while abstractBit256 is set and either
                        // backgroundMonitoring is not 2 or autostartMode is 3. Example:
                        // backgroundMonitoring 2 with autostartMode 0 skips the dialog and takes
                        // the else branch.
                        if (AppSettings.abstractBit256.isFlagSet() == true && (AppSettings.backgroundMonitoring != 2 || AppSettings.autostartMode == 3)) {
                            if (isAlive(activityRef) == true) {
                                ConfirmDialog dialog = new ConfirmDialog(activityRef.get(), activityRef.get().getString(R.string.background_monitoring), 2);
                                dialog.dontShowText = PoibaseApp.getInstance().getString(R.string.dont_ask_always_turnoff);
                                dialog.showCheckbox = true;
                                dialog.listener = new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onPositive(Boolean dontShowAgain) {
                                        // The map engine is initialised with the app's map context
                                        // before background start is queued. An engine error only
                                        // shows its code and neither queues nor leaves.
                                        MapEngine.getInstance().init(PoibaseApp.createMapContext(PoibaseApp.getInstance()), new OnEngineInitListener() {
                                            @Override
                                            public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
                                                if (error == OnEngineInitListener.Error.NONE) {
                                                    // The checkbox clears abstractBit256, so later
                                                    // presses skip the dialog and use the else branch.
                                                    if (dontShowAgain == true) {
                                                        AppSettings.abstractBit256.setFlag(false, 2);
                                                    }
                                                    PoibaseApp.enqueueStartAction(PoibaseApp.StartMode.force_BackgroundStart);
                                                    AppUtils.goToHome(activityRef.get());
                                                } else {
                                                    AppUtils.showInfoDialogOnMain("Error code: " + error.name());
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNegative(Boolean dontShowAgain) {
                                        if (dontShowAgain == true) {
                                            AppSettings.abstractBit256.setFlag(false, 2);
                                        }
                                        // Declining still leaves the map, but queues a start
                                        // without background monitoring.
                                        PoibaseApp.enqueueStartAction(PoibaseApp.StartMode.force_NoBackgroundStart);
                                        AppUtils.goToHome(activityRef.get());
                                    }
                                };
                                dialog.show();
                            }
                        } else {
                            // Without the dialog, only autostartMode 0 queues an explicit
                            // no-background start. Any other mode just goes home.
                            if (AppSettings.autostartMode == 0) {
                                PoibaseApp.enqueueStartAction(PoibaseApp.StartMode.force_NoBackgroundStart);
                            }
                            Context context = null;
                            if (activityRef != null) {
                                context = activityRef.get();
                            }
                            AppUtils.goToHome(context);
                        }
                    } else {
                        if (isAlive(activityRef) == true) {
                            AppUtils.showProDialog(activityRef.get(), activityRef.get().getString(R.string.str_poimaplayer_backgroundregmsg));
                        }
                    }
                }
            });
        }

        final ToggleButton btnSound = (ToggleButton) findView(R.id.btnSound, rootView);
        // The toggle's checked state is SpeedCameraWarner.suppressed, so checked means audio is
        // off, and the toast then reads "turn off".
        if (btnSound != null && AppUtils.isCampingVersion() == false) {
            FeatureAccess.hasUserLogin();
            btnSound.setChecked(SpeedCameraWarner.suppressed);
            btnSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButtonBase, boolean checked) {
                    SpeedCameraWarner.suppressed = checked;

                    String msg = PoibaseApp.getInstance().getString(R.string.audio_output) + " ";
                    if (checked == true) {
                        msg = msg + PoibaseApp.getInstance().getString(R.string.str_turn_off);
                    } else {
                        msg = msg + PoibaseApp.getInstance().getString(R.string.str_turn_on);
                    }

                    if (isAlive(activityRef) == true) {
                        Toast.makeText((Activity) activityRef.get(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        final ToggleButton btnModeSpeedcamOnly = (ToggleButton) findView(R.id.btnModeSpeedcamOnly, rootView);
        if (btnModeSpeedcamOnly != null) {
            // The toggle starts from the static value, so all screens show the same state.
            btnModeSpeedcamOnly.setChecked(speedcamOnly != 0 ? true : false);
            // The static speedcamOnly mirrors the persisted speedcam-only flag (abstractBit16384), which is
            // 1 when on.
            btnModeSpeedcamOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButtonBase, boolean checked) {

                    // Turning speed-cam-only off while POIs are offline, without pro access, also
                    // shows an info dialog about offline data.
                    if (checked == true) {
                        speedcamOnly = 1;
                        AppSettings.abstractBit16384.setFlag(true, 2);
                    } else {
                        speedcamOnly = 0;
                        AppSettings.abstractBit16384.setFlag(false, 2);
                        if (OnlineOffline.getInstance().isOfflinePois() == true) {
                            if (isAlive(activityRef) == true && AppUtils.hasProAccess() == false) {
                                AppUtils.showInfoDialogOnMain(activityRef.get().getString(R.string.str_poimaplayer_offlineonlyspeedcams));
                            }
                        }
                    }

                    // Resetting the shared manager and reloading the visible tiles run off the UI
                    // thread so the toggle responds at once. The map is re-checked because it may
                    // be gone by then.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PoibaseApp.getInstance().mapHolder.resetAll(MapPoiController.this);
                            if (MapPoiController.this.mapHolder != null && MapPoiController.this.mapHolder.map != null) {
                                MapPoiController.this.loadTiles(MapPoiController.this.mapHolder.map.getBoundingBox());
                            }
                        }
                    }).start();

                    // The message is built from speedcamOnly as just set, so it always matches the
                    // new state.
                    String msg = PoibaseApp.getInstance().getString(R.string.show_only_cams) + " ";
                    if (speedcamOnly == 1) {
                        msg = msg + PoibaseApp.getInstance().getString(R.string.str_turn_on);
                    } else {
                        msg = msg + PoibaseApp.getInstance().getString(R.string.str_turn_off);
                    }

                    if (isAlive(activityRef) == true) {
                        Toast.makeText((Activity) activityRef.get(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // Makes sure the app-wide selection cache exists before the filter toggle reads it; an
        // empty cache is created and stored when there is none.
        CategoryCache campingInfo = null;
        if (PoibaseApp.getInstance().mapHolder.getCampingInfo() != null) {
            campingInfo = PoibaseApp.getInstance().mapHolder.getCampingInfo();
        } else {
            campingInfo = new CategoryCache();
            PoibaseApp.getInstance().mapHolder.cache = campingInfo;
        }


        final ToggleButton selectCategories = (ToggleButton) findView(R.id.select_categories, rootView);
        if (selectCategories != null) {
            // Variant eight and the camping version hide the category toggle and attach no
            // listener.
            if (AppUtils.isVariantEight() || AppUtils.isCampingVersion()) {
                selectCategories.setVisibility(View.GONE);
            } else if (FeatureAccess.isSimpleMode() == true || FeatureAccess.isConnectedOrTrial() == true) {
                // The toggle shows as checked while the cache reports unsynced camping entries,
                // the same test openFilter uses to treat a tap as switching the filter off.
                if (campingInfo != null && campingInfo.hasUnsyncedCamping() == true) {
                    selectCategories.setChecked(true);
                } else {
                    selectCategories.setChecked(false);
                }
                if (AppUtils.isCampingVersion()) {
                    if (campingInfo != null) {
                        CampingInfoFilters.instance.filterState.setLevel(campingInfo.getCampingType());
                    }
                    updateCampingButtonIcon(selectCategories);
                }
                // The click handler opens the filter only outside the camping version.
                selectCategories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isCampingVersion() == false) {
                            MapPoiController.openFilter(MapPoiController.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts as a two-way switch. With no active filter it opens the category picker for result code
     * 199. With an active filter it clears every selection, reapplies it and shows a "filter off"
     * toast.
     */
    public static void openFilter(MapPoiController mapPoiController) {
        if (isAlive(mapPoiController.activityRef) == true) {
            if (mapPoiController.activityRef.get().getIntent() != null) {
                // The flag is set on the current activity's own intent, not on the picker's
                // intent.
                mapPoiController.activityRef.get().getIntent().putExtra("showApp", true);
            }

            CategoryCache selections = PoibaseApp.getInstance().mapHolder.getCampingInfo();
            // A missing cache also counts as no active filter, so the picker opens.
            if (selections == null || selections.hasUnsyncedCamping() == false) {
                Intent intent = new Intent(mapPoiController.activityRef.get(), SelectOvActivity.class);
                // groupParam defaults to empty. The camping version replaces it with "512" and
                // turns off group selection.
                intent.putExtra("groupParam", "");

                intent.putExtra("selections", PoibaseApp.getInstance().mapHolder.getCampingInfo());
                if (AppUtils.isCampingVersion() == true) {
                    intent.putExtra("groupParam", "512");
                    intent.putExtra("IsGroupSel", false);
                }
                // Category ids passed to the picker as one comma-separated string under
                // "filterOut".
                final String filterOut = "50,49,117,553,412,557";
                intent.putExtra("filterOut", filterOut);
                mapPoiController.activityRef.get().startActivityForResult(intent, 199);
            } else {
                if (selections != null) {
                    selections.clearAll();
                }
                mapPoiController.applySelections(selections);
                Toast.makeText(mapPoiController.activityRef.get(), R.string.filter_off, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Alpha acts as the on/off state: 0.75 marks the active side and 0.5 the inactive one. If the
     * auto button has neither exact alpha, neither branch changes anything.
     */
    public static void updateZoomButtons(MapPoiController mapPoiController, boolean autoZoom) {
        if (isAlive(mapPoiController.activityRef) == true) {
            Button everytime = ((Button) (((Activity) mapPoiController.activityRef.get())).findViewById(R.id.zoom_auto));
            if (everytime != null) {
                Button zoom_in = ((Button) (((Activity) mapPoiController.activityRef.get())).findViewById(R.id.zoom_in));
                Button zoom_out = ((Button) (((Activity) mapPoiController.activityRef.get())).findViewById(R.id.zoom_out));
                // Each change happens only on a real transition, so repeated calls with the same
                // autoZoom leave the buttons as they are.
                if (autoZoom == true) {
                    if (everytime.getAlpha() == 0.5f) {
                        everytime.setAlpha(0.75f);
                        zoom_in.setAlpha(0.5f);
                        zoom_out.setAlpha(0.5f);
                    }
                } else {
                    if (everytime.getAlpha() == 0.75f) {
                        everytime.setAlpha(0.5f);
                        zoom_in.setAlpha(0.75f);
                        zoom_out.setAlpha(0.75f);
                    }
                }
                // On the cockpit screen the flag is also stored on the activity. Turning auto zoom
                // on with a bound service and a last fix re-centres right away instead of waiting
                // for the next fix.
                if (mapPoiController.activityRef.get() instanceof CockpitActivity) {
                    CockpitActivity cockpitActivity = (CockpitActivity) mapPoiController.activityRef.get();
                    cockpitActivity.autoZoom = autoZoom;
                    if (cockpitActivity.poiwarnerBinder != null) {
                        Location center = PoiwarnerService.ServiceBinder.getLastLocation();
                        if (cockpitActivity.autoZoom == true && center != null) {
                            // The copy keeps only latitude, longitude and bearing under the
                            // provider name "autoZoomCenter"; speed and accuracy are not carried
                            // over.
                            Location centerLoc = new Location("autoZoomCenter");
                            centerLoc.setLatitude(center.getLatitude());
                            centerLoc.setLongitude(center.getLongitude());
                            centerLoc.setBearing(center.getBearing());
                            cockpitActivity.onRoadMatched(centerLoc, null, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new cache in which only the ids from CampingInfoFilters.getCategoryIds are
     * selected. A null id list yields an empty selection.
     */
    public static CategoryCache createSelections() {
        CategoryCache selections = new CategoryCache();
        selections.clearAll();
        ArrayList<Integer> categoryIds = CampingInfoFilters.getCategoryIds();
        if (categoryIds != null) {
            for (Integer categoryId : categoryIds) {
                selections.setSelected(categoryId, true);
            }
        }
        return selections;
    }

    /**
     * Returns 0 unless the automatic scheme (value 4) actually changed the map. In that case it
     * returns the current time through timeOrDefault. Settings other than 1, 2 and 4 leave the
     * scheme unchanged outside Android Auto.
     */
    public static Long applyMapScheme(final Map map, Location currentLocation) {
        Long ret = 0L;
        // While Android Auto navigates, the car's dark mode decides the scheme and the app setting
        // is ignored.
        if (NavigationHelper.isAndroidAutoNavigating()) {
            if (PoibaseCarAppService.session.getCarContext().isDarkMode()) {
                map.setMapScheme(MapHelper.normalScheme(map, true));
            } else {
                map.setMapScheme(MapHelper.normalScheme(map, false));
            }
        } else if (AppSettings.mapScheme == 4 && map.getMapScheme().compareToIgnoreCase(MapHelper.normalScheme(map, false)) != 0) {
            if (currentLocation != null) {
                if (AppUtils.updateMapScheme(map, currentLocation.getLatitude(), currentLocation.getLongitude(), 0L) == true) {
                    ret = AppUtils.timeOrDefault(new Date(), 0L);
                }
            }
        } else if (AppSettings.mapScheme == 1) {
            map.setMapScheme(MapHelper.normalScheme(map, false));
        } else if (AppSettings.mapScheme == 2) {
            map.setMapScheme(MapHelper.normalScheme(map, true));
        }
        return ret;
    }


    /**
     * Posts to the UI thread, so worker threads and map-check callbacks may call it. The button is
     * looked up on the activity each time, so only a toggle in the activity's own view tree is
     * updated.
     */
    public final void updateOfflineToggle() {
        if (isAlive(activityRef) == false) {
            return;
        }
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LockableButtonOfflineToggle offlineButton = ((LockableButtonOfflineToggle) findView(R.id.offline_button, activityRef.get()));
                if (offlineButton != null) {
                    // Checked means fully offline. Example: an offline map with online POIs shows
                    // as unchecked.
                    if (OnlineOffline.getInstance().isOfflinePois() == true && OnlineOffline.getInstance().isOfflineMap() == true) {
                        offlineButton.setChecked(true);
                    } else {
                        offlineButton.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * Applies the selection and starts loading data if necessary.
     */
    public final void applySelections(CategoryCache selections) {
        // A null argument falls back to the app-wide cache, or to a new empty one that is stored
        // there first.
        if (selections == null) {
            if (PoibaseApp.getInstance().mapHolder.getCampingInfo() != null) {
                selections = PoibaseApp.getInstance().mapHolder.getCampingInfo();
            } else {
                selections = new CategoryCache();
                PoibaseApp.getInstance().mapHolder.cache = selections;
            }
        }
        // In the camping version, all camping-type ids are cleared and then reselected by filter
        // level: 1 camping places, 2 pitches, 3 markets, 4 all three.
        if (AppUtils.isCampingVersion() == true) {
            CampingInfoFilters.CampingInfoCategories categories = CampingInfoFilters.categoryLists;
            // first clear
            for (Integer id : categories.getAllIds()) {
                selections.setSelected(id, false);
            }
            // then select the appropriate Categories
            // camping
            if (CampingInfoFilters.instance.filterState.level == 1 || CampingInfoFilters.instance.filterState.level == 4) {
                for (Integer id : categories.getCampingIds()) {
                    selections.setSelected(id, true);
                }
                // At level 1 with a minimum category, clearAll drops every selection, including
                // any non-camping ones, and only entries at or above that level return. Example:
                // with a minimum value of 3, entries of level 2 stay off while levels 3 and 5 are
                // selected.
                if (CampingInfoFilters.instance.filterState.level == 1) {
                    CampingCategory categoryItem = CampingInfoFilters.instance.getMinCategoryItem();
                    if (categoryItem != null) {
                        //remove items lower than current level
                        selections.clearAll();
                        for (CampingInfoFilters.CampingInfoCategories.CategoryEntry categoryEntry : categories.campingList) {
                            if (categoryEntry.level >= categoryItem.value) {
                                selections.setSelected(categoryEntry.id, true);
                            }
                        }
                    }
                }
            }
            // pitch
            if (CampingInfoFilters.instance.filterState.level == 2 || CampingInfoFilters.instance.filterState.level == 4) {
                for (Integer id : categories.getStellplatzIds()) {
                    selections.setSelected(id, true);
                }
            }
            // market
            if (CampingInfoFilters.instance.filterState.level == 3 || CampingInfoFilters.instance.filterState.level == 4) {
                for (Integer id : categories.getMarktIds()) {
                    selections.setSelected(id, true);
                }
            }
        }
        // deselect the map layer categories and remove their flags
        ArrayList<Integer> allIds = new ArrayList<>(CampingInfoFilters.categoryIdsA);
        allIds.addAll(CampingInfoFilters.categoryIdsB);
        allIds.addAll(CampingInfoFilters.categoryIdsC);
        allIds.addAll(CampingInfoFilters.categoryIdsD);
        for (Integer id : allIds) {
            selections.setSelected(id, false);
            selections.setFlag(id, false);
        }

        // A non-empty selection gets the standard category ids added. An empty one instead gets
        // flags on three of the four groups.
        if (selections.size() > 0) {
            ArrayList<Integer> categories = CampingInfoFilters.getCategoryIds();
            if (categories != null) {
                for (Integer id : categories) {
                    selections.setSelected(id, true);
                }
            }
        } else {
            ArrayList<Integer> activeFlags = null;
            // Each value of b1_2.d() leaves one group out. Example: 2 flags D, A and C but not B.
            // Value 0 also adds D in the camping version. Value 4 counts only in the camping
            // version, and any other value sets no flags.
            if (b1_2.d() == 0) {
                activeFlags = new ArrayList<>(CampingInfoFilters.categoryIdsA);
                activeFlags.addAll(CampingInfoFilters.categoryIdsB);
                activeFlags.addAll(CampingInfoFilters.categoryIdsC);
                if (AppUtils.isCampingVersion() == true) {
                    activeFlags.addAll(CampingInfoFilters.categoryIdsD);
                }
            } else if (b1_2.d() == 1) {
                activeFlags = new ArrayList<>(CampingInfoFilters.categoryIdsD);
                activeFlags.addAll(CampingInfoFilters.categoryIdsB);
                activeFlags.addAll(CampingInfoFilters.categoryIdsC);
            } else if (b1_2.d() == 2) {
                activeFlags = new ArrayList<>(CampingInfoFilters.categoryIdsD);
                activeFlags.addAll(CampingInfoFilters.categoryIdsA);
                activeFlags.addAll(CampingInfoFilters.categoryIdsC);
            } else if (b1_2.d() == 3) {
                activeFlags = new ArrayList<>(CampingInfoFilters.categoryIdsD);
                activeFlags.addAll(CampingInfoFilters.categoryIdsA);
                activeFlags.addAll(CampingInfoFilters.categoryIdsB);
            } else if (AppUtils.isCampingVersion() == true && b1_2.d() == 4) {
                activeFlags = new ArrayList<>(CampingInfoFilters.categoryIdsC);
                activeFlags.addAll(CampingInfoFilters.categoryIdsA);
                activeFlags.addAll(CampingInfoFilters.categoryIdsB);
            }
            if (activeFlags != null) {
                for (Integer id : activeFlags) {
                    selections.setFlag(id, true);
                }
            }
        }
        // For variant six, or when euroDiesel is positive, a non-empty selection also gains the
        // ids of the group returned by findFirstUnloadedGroup.
        if (AppUtils.isVariantSix() == true || AppSettings.euroDiesel > 0) {
            if (selections.size() > 0) {
                ArrayList<Integer> categories = RouteManager2.INSTANCE.findFirstUnloadedGroup().ids;
                if (categories != null) {
                    for (Integer id : categories) {
                        selections.setSelected(id, true);
                    }
                }
            }
        }

        // The cache is stored before resetAll and loadTiles, so the reload is issued with the new
        // selection in place. Saving runs on its own thread so it does not hold up the caller.
        PoibaseApp.getInstance().mapHolder.cache = selections;
        PoibaseApp.getInstance().mapHolder.resetAll(this);
        if (hasMap(mapHolder) == true) {
            loadTiles(mapHolder.map.getBoundingBox());
        }
        new Thread(new SelectionSaver(selections)).start();
    }

    /**
     * Needs a map and bounds; otherwise nothing happens. Below the zoom threshold it hands control
     * back to the shared manager through applyTarget and loads no tiles.
     */
    public final void loadTiles(final GeoBoundingBox bounds) {
        if (mapHolder != null && mapHolder.map != null && bounds != null) {
            // 5400000 ms is 90 minutes, so at most one low-priority DelayedStarter runs per
            // window.
            if (SystemClock.elapsedRealtime() - lastSyncTime > 5400000L) {
                lastSyncTime = SystemClock.elapsedRealtime();
                Thread thread = new Thread(new DelayedStarter());
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
            // Online POIs are reset when the configured reload interval in seconds has passed.
            // Example: 300 means a reset at most every 300000 ms. A value of 0 turns this off, and
            // offline POIs are never reset here.
            if (OnlineOffline.getInstance().isOfflinePois() == false && ((Integer) UpdateIntervalReload.getInstance().value).intValue() != 0) {
                if (SystemClock.elapsedRealtime() - lastReloadTime > (((Integer) UpdateIntervalReload.getInstance().value).intValue() * 1000)) {
                    PoibaseApp.getInstance().mapHolder.resetAll(this);
                    lastReloadTime = SystemClock.elapsedRealtime();
                }
            }
            // A tilted map shows more area, so it needs one more zoom level before tiles load.
            // Example: outside the camping version, a tilted map below zoom 12 only calls
            // applyTarget.
            int realZoom = 0;
            if (this.mapHolder.map.getTilt() == 0) {
                realZoom = MapPoiController.minZoom;
            } else {
                realZoom = MapPoiController.minZoom + 1;
            }
            if (this.mapHolder.map.getZoomLevel() < realZoom) {
                PoibaseApp.getInstance().mapHolder.applyTarget(this);
            } else {
                final GeoCoordinate tl = bounds.getTopLeft();
                final GeoCoordinate br = bounds.getBottomRight();

                // The layer id is read once, so every tile in this pass is submitted with the same
                // data type.
                final int dataType = layerId;
                {
                    // Convert to tiles
                    final int zoom = MapPoiController.tileZoom;
                    final Point ptTl = BearingUtils.latLngToPixel(tl.getLatitude(), tl.getLongitude(), zoom);
                    final Point ptBr = BearingUtils.latLngToPixel(br.getLatitude(), br.getLongitude(), zoom);
                    // Integer division by 256 turns world pixels into tile indices. Example: a
                    // pixel x of 70000 falls in tile 273.
                    final Point tileTl = new Point(ptTl.x / 256, ptTl.y / 256);
                    final Point tileBr = new Point(ptBr.x / 256, ptBr.y / 256);
                    // The corners are swapped where needed so both ranges ascend whatever corner
                    // order latLngToPixel returns.
                    if (tileTl.x > tileBr.x) {
                        final int tmp = tileTl.x;
                        tileTl.x = tileBr.x;
                        tileBr.x = tmp;
                    }
                    if (tileTl.y > tileBr.y) {
                        final int tmp = tileTl.y;
                        tileTl.y = tileBr.y;
                        tileBr.y = tmp;
                    }
                    // Both bounds are inclusive. Example: tiles 273 to 275 by 180 to 181 produce
                    // six submits, one key per tile at tileZoom.
                    for (int x = tileTl.x; x <= tileBr.x; x++) {
                        for (int y = tileTl.y; y <= tileBr.y; y++) {
                            final String key = BearingUtils.tileKey(x, y, zoom);
                            this.poiManager.submitLoad(dataType, key);
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows a dialog with the camping filter levels and applies the chosen one.
     */
    public final void showFilterDialog(final Button button) {
        if (isAlive(activityRef) == false) {
            return;
        }
        final AtomicInteger selected = new AtomicInteger(0);
        if (CampingInfoFilters.instance.filterState.level == 4) {
            selected.set(0);
        } else if (CampingInfoFilters.instance.filterState.level == 1) {
            selected.set(1);
        } else if (CampingInfoFilters.instance.filterState.level == 2) {
            selected.set(2);
        } else if (CampingInfoFilters.instance.filterState.level == 3) {
            selected.set(3);
        }
        final String campingSummary = "(" + CampingInfoFilters.FilterState.buildSummary(1, false) + ")";
        final String pitchesSummary = "(" + CampingInfoFilters.FilterState.buildSummary(2, false) + ")";
        final String marketsSummary = "(" + CampingInfoFilters.FilterState.buildSummary(3, false) + ")";
        String negativeText = PoibaseApp.getInstance().getString(R.string.cancel);
        // The camping version turns the negative button into "edit filters", which opens the
        // detailed list. Elsewhere it only cancels.
        if (AppUtils.isCampingVersion() == true) {
            negativeText = PoibaseApp.getInstance().getString(R.string.editFilters);
        }
        AlertDialog.Builder alertDialogBuilder = new ChoiceDialogBuilder(activityRef.get());
        alertDialogBuilder.setTitle(PoibaseApp.getInstance().getString(R.string.filter))
                .setSingleChoiceItems(
                        new CharSequence[]{PoibaseApp.getInstance().getString(R.string.show_all), PoibaseApp.getInstance().getString(R.string.campingplaces) + " " + campingSummary, PoibaseApp.getInstance().getString(R.string.pitches) + " " + pitchesSummary, PoibaseApp.getInstance().getString(R.string.caravan_markets) + " " + marketsSummary},
                        selected.get(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The choice is kept in the AtomicInteger and read by the buttons,
                                // because Java lambdas and inner classes cannot change captured
                                // locals.
                                selected.set(i);
                            }
                        })
                .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Outside the camping version, earlier filter items are cleared before the
                        // new level is applied.
                        if (AppUtils.isCampingVersion() == false) {
                            CampingInfoFilters.instance.clearItems();
                        }
                        // Index i > 0 picks element i - 1 of FilterCategory.values(4). Index 0
                        // sets level 4 and clears the items, which means no filter.
                        if (selected.get() > 0) {
                            CampingInfoFilters.instance.filterState.setLevel(FilterCategory.values(4)[selected.get() - 1]);
                            // show toast
                            if (CampingInfoFilters.instance.filterState.level == 1) {
                                Toast.makeText(activityRef.get(), PoibaseApp.getInstance().getString(R.string.filter) + ": " + PoibaseApp.getInstance().getString(R.string.campingplaces) + " " + campingSummary, Toast.LENGTH_LONG).show();
                            } else if (CampingInfoFilters.instance.filterState.level == 2) {
                                Toast.makeText(activityRef.get(), PoibaseApp.getInstance().getString(R.string.filter) + ": " + PoibaseApp.getInstance().getString(R.string.pitches) + " " + pitchesSummary, Toast.LENGTH_LONG).show();
                            } else if (CampingInfoFilters.instance.filterState.level == 3) {
                                Toast.makeText(activityRef.get(), PoibaseApp.getInstance().getString(R.string.filter) + ": " + PoibaseApp.getInstance().getString(R.string.caravan_markets) + " " + marketsSummary, Toast.LENGTH_LONG).show();
                            }
                            CampingInfoFilters.instance.filterState.loadItems(false);
                        } else {
                            CampingInfoFilters.instance.filterState.setLevel(4);
                            CampingInfoFilters.instance.clearItems();
                            Toast.makeText(activityRef.get(), PoibaseApp.getInstance().getString(R.string.filter_off), Toast.LENGTH_LONG).show();
                        }
                        // The app-wide cache is cleared and reapplied, so applySelections rebuilds
                        // the categories from the new level.
                        CategoryCache selections = null;
                        if (PoibaseApp.getInstance().mapHolder.getCampingInfo() != null) {
                            selections = PoibaseApp.getInstance().mapHolder.getCampingInfo();
                        } else {
                            selections = new CategoryCache();
                            PoibaseApp.getInstance().mapHolder.cache = selections;
                        }
                        selections.clearAll();
                        applySelections(selections);
                        if (button != null) {
                            updateCampingButtonIcon(button);
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (AppUtils.isCampingVersion() == true) {

                            // Index 0 has no parent level to refine, so the camping version asks
                            // the user to choose one first.
                            if (selected.get() == 0) {
                                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.errChooseParentFilterFirst));
                            } else {
                                // Applies the chosen level exactly like the OK button, then opens
                                // the detailed list for result code 236 with the level index minus
                                // one as "campingInfoSearch".
                                CampingInfoFilters.instance.filterState.setLevel(FilterCategory.values(4)[selected.get() - 1]);
                                CategoryCache selections = null;
                                if (PoibaseApp.getInstance().mapHolder.getCampingInfo() != null) {
                                    selections = PoibaseApp.getInstance().mapHolder.getCampingInfo();
                                } else {
                                    selections = new CategoryCache();
                                    PoibaseApp.getInstance().mapHolder.cache = selections;
                                }
                                selections.clearAll();
                                applySelections(selections);
                                if (button != null) {
                                    updateCampingButtonIcon(button);
                                }
                                CampingInfoFilters.instance.filterState.loadItems(false);
                                final int filterLevelId = selected.get() - 1;
                                // At this point the cache already exists because applySelections
                                // stored it, so this fetch returns the same object that was just
                                // applied.
                                CategoryCache selections2 = null;
                                if (PoibaseApp.getInstance().mapHolder.getCampingInfo() != null) {
                                    selections2 = PoibaseApp.getInstance().mapHolder.getCampingInfo();
                                } else {
                                    selections2 = new CategoryCache();
                                    PoibaseApp.getInstance().mapHolder.cache = selections2;
                                }
                                Intent intent = new Intent((BaseActivity) activityRef.get(), RecyclerViewActivity.class);
                                intent.putExtra("campingInfoSearch", filterLevelId);
                                intent.putExtra("groupParam", "512");
                                intent.putExtra("IsGroupSel", false);
                                intent.putExtra("selections", selections2);
                                ((BaseActivity) activityRef.get()).startActivityForResult(intent, 236);
                            }
                        }
                    }
                });

        // The dialog is shown only while the activity is alive and not finishing.
        if (activityRef.get() != null && activityRef.get().isFinishing() == false) {
            alertDialogBuilder.show();
        }
    }


    /**
     * Loads the icon of the given POI for the new location.
     */
    public final void notifyLocation(final Location location, final CampingPoi poi) {
        // Does nothing without a location, or when the POI is not visible on the map.
        if (location == null) {
            return;
        }
        if (poi != null && poi.isVisibleOnMap() == false) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (poi != null) {
                    // Speed is converted from m/s to km/h and truncated. Example: 13.9 m/s becomes
                    // 50.
                    IconCaches.listenerCache.createEntry(MapPoiController.this, poi, (int) GeoUtils.msToKmh(location.getSpeed()), true, true, true);
                }
            }
        }).start();

    }

    /**
     * Sets the mapmode to the given mode if it is allowed.
     */
    public final void setMapMode(MapMode mapMode) {
        revision++;
        if (isAlive(activityRef) == false) {
            return;
        }
        manualMode = false;
        if (mapMode.ordinal() > maxMapMode || mapMode.ordinal() < 0) {
            return;
        }
        this.mapMode = mapMode;
        final ImageButton btn = (ImageButton) activityRef.get().findViewById(R.id.mapmode_button);
        if (btn != null) {
            // Both 3D modes share one icon, so the button does not tell them apart.
            switch (this.mapMode) {
                case MAPMODE_FOLLOW_2D:
                    btn.setBackgroundResource(R.drawable.btn_map_mode_2d);
                    break;
                case MAPMODE_NORTH_2D:
                    btn.setBackgroundResource(R.drawable.btn_map_mode_north);
                    break;
                case MAPMODE_FOLLOW_3D:
                case MAPMODE_NORTH_3D:
                    btn.setBackgroundResource(R.drawable.btn_map_mode_3d);
                    break;
            }
        }
    }

    /**
     * Steps backward through the enum and wraps from ordinal 0 to maxMapMode. Example: with
     * maxMapMode 2, the order is FOLLOW_2D, FOLLOW_3D, NORTH_2D, then FOLLOW_2D again. The button
     * then shows the manual icon whatever mode was reached.
     */
    public final void cycleMapMode() {
        revision++;
        if (isAlive(activityRef) == false) {
            return;
        }
        // Only the cockpit screen schedules the automatic return after ten seconds.
        boolean lightMode = (activityRef.get() instanceof CockpitActivity);
        manualMode = true;
        final int newIndex = mapMode.ordinal() - 1;
        if (newIndex < 0) {
            this.mapMode = MapMode.values()[maxMapMode];
        } else {
            this.mapMode = MapMode.values()[mapMode.ordinal() - 1];
        }
        if (activityRef.get() != null) {
            final ImageButton btn = (ImageButton) activityRef.get().findViewById(R.id.mapmode_button);
            if (btn != null) {
                btn.setBackgroundResource(R.drawable.btn_map_mode_manual);
            }
        }
        if (lightMode == true) {
            restartDelayedTask();
        }

        GpsSignalTracker gpsState = NavigationListeners.gpsState;
    }

    /**
     * Cancels any pending return and schedules a new one in ten seconds. The new task clicks the
     * map-mode button only if revision is unchanged and manualMode is still set, so any mode
     * change in between stops it.
     */
    public final void restartDelayedTask() {
        //Update the revision
        revision++;
        // With this policy the old executor drops its delayed task on shutdown instead of still
        // running it.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        executor.shutdown();
        executor = new ScheduledThreadPoolExecutor(1);
        // The task shuts down the executor it was scheduled on, which need not be the one in the
        // field by then.
        final ScheduledThreadPoolExecutor taskExecutor = executor;
        // the task only acts if the revision did not change until the timeout
        final int scheduledRevision = revision;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // This task is the executor's only job, so its thread ends once the task returns.
                taskExecutor.shutdown();
                if (revision == scheduledRevision) {

                    if (isAlive(activityRef) == false) {
                        return;
                    }
                    if (manualMode == true) {

                        activityRef.get().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try {

                                    final ImageButton btn = (ImageButton) activityRef.get().findViewById(R.id.mapmode_button);
                                    // revision is checked again on the UI thread, because a mode
                                    // change can happen between posting and running.
                                    if (btn != null && revision == scheduledRevision) {
                                        int revision_ = revision;

                                        // Runs whatever listener the map-mode button has, such as
                                        // the one bindViews attaches. Exceptions are printed, not
                                        // thrown, so a failing click does not reach the UI
                                        // thread's caller.
                                        btn.callOnClick();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }, 10, TimeUnit.SECONDS);
    }

    /**
     * Returns 0 when there is no map. Otherwise it returns applyMapScheme's result for this map.
     */
    public final Long applyMapSchemeForLocation(Location location) {
        Long ret = 0L;
        if (hasMap(mapHolder) == true) {
            ret = applyMapScheme(mapHolder.map, location);
        }
        return ret;
    }


    public final Map getMap() {
        return mapHolder != null ? mapHolder.map : null;
    }

    public final Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Searches for the text around the map centre. The ErrorCode that execute returns at once goes
     * through handleSearchError, and the asynchronous result is checked the same way in
     * onCompleted.
     */
    public final void searchPlaces(final String startPos, final androidx.appcompat.app.AlertDialog dialog, final Request.Connectivity connectivity) {
        ((BaseActivity) activityRef.get()).showProgress(true);
        final SearchRequest searchRequest = new SearchRequest(startPos);
        searchRequest.setSearchCenter(mapHolder.map.getCenter());
        searchRequest.setConnectivity(connectivity);
        handleSearchError(searchRequest.execute(new ResultListener<DiscoveryResultPage>() {
            @Override
            public void onCompleted(DiscoveryResultPage discoveryResultPage, ErrorCode errorCode) {
                ((BaseActivity) activityRef.get()).showProgress(false);
                if (handleSearchError(errorCode, startPos, dialog, connectivity) == false) {
                    // Only the first place link is used. A successful search with no links shows
                    // the "address not found" path.
                    if (errorCode == ErrorCode.NONE && discoveryResultPage.getPlaceLinks().size() != 0) {
                        final GeoCoordinate pos = discoveryResultPage.getPlaceLinks().get(0).getPosition();
                        if (pos != null) {
                            showSearchResult(pos, startPos, dialog);
                        }

                    } else {
                        ((BaseActivity) activityRef.get()).showProgress(false);
                        activityRef.get().runOnUiThread(new AddressNotFoundRunnable2());
                    }
                }
            }
        }), startPos, dialog, connectivity);
    }

    /**
     * Returns false only for ErrorCode.NONE. Network, unknown and not-allowed errors on a
     * non-offline request retry offline with pro access, or show a "needs pro" toast without it.
     * Any other error, or any error from the offline retry, shows "address not found".
     */
    public final boolean handleSearchError(ErrorCode errorCodeObj, final String startPos, final androidx.appcompat.app.AlertDialog dialog, final Request.Connectivity connectivity) {
        boolean handled = false;
        if (errorCodeObj != ErrorCode.NONE) {
            handled = true;

            if (connectivity != Request.Connectivity.OFFLINE && (errorCodeObj == ErrorCode.NETWORK_COMMUNICATION || errorCodeObj == ErrorCode.NETWORK_REQUIRED || errorCodeObj == ErrorCode.UNKNOWN || errorCodeObj == ErrorCode.OPERATION_NOT_ALLOWED)) {
                // switch to the offline search
                if (AppUtils.hasProAccess() == true) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(PoibaseApp.getInstance(), R.string.switch_to_offline_search, Toast.LENGTH_LONG).show();
                        }
                    });
                    // The retry uses OFFLINE connectivity, and this method does not retry OFFLINE
                    // requests again. Example: online NETWORK_REQUIRED leads to an offline retry;
                    // if that fails too, "address not found" is shown.
                    searchPlaces(startPos, dialog, Request.Connectivity.OFFLINE);
                } else {
                    ((BaseActivity) activityRef.get()).showProgress(false);
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(PoibaseApp.getInstance(), R.string.searchNeedsPROPlus, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                ((BaseActivity) activityRef.get()).showProgress(false);
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage = PoibaseApp.getInstance().getString(R.string.address_not_found);
                        AppUtils.showInfoDialogOnMain(errorMessage);
                    }
                });
            }
        }
        return handled;
    }

    /**
     * Closes the search dialog, switches the map mode through cycleMapMode (which sets
     * manualMode), centres on the result at zoom 17 with orientation 0 and places a marker there.
     */
    public final void showSearchResult(GeoCoordinate pos, String startPos, androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        activityRef.get().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cycleMapMode();
            }
        });
        mapHolder.map.setCenter(pos, Map.Animation.LINEAR, 17, 0, -1);
        // The previous result marker is removed first, so at most one search marker is kept
        // through this field.
        if (positionMarker != null && positionMarker.get() != null) {
            mapHolder.map.removeMapObject(positionMarker.get());
        }
        // The icon comes from a throwaway default MapMarker, and the maximum z-index keeps the
        // marker above the other map objects.
        positionMarker = new WeakReference<>(new MapMarker(pos, new MapMarker().getIcon()));
        positionMarker.get().setTitle(startPos);
        positionMarker.get().setZIndex(Integer.MAX_VALUE);
        positionMarker.get().resetVisibleMask(true);
        positionMarker.get().setVisible(true);
        mapHolder.map.addMapObject(positionMarker.get());
        if (markerListener != null) {
            markerListener.showBubble(positionMarker.get());
        }
    }


    @TargetApi(24)
    public final void updateCampingButtonIcon(Button mapFilterButton) {
        if (AppUtils.isCampingVersion() == true) {
            if (activityRef.get() instanceof BaseActivity) {
                ((BaseActivity) activityRef.get()).styleRouteButton(mapFilterButton, true);
            }
        } else {
            int imageId = R.drawable.btn_camping_off_info;
            if (CampingInfoFilters.instance.filterState.level == 1) {
                imageId = R.drawable.btn_camping_camping_info;
            } else if (CampingInfoFilters.instance.filterState.level == 2) {
                imageId = R.drawable.btn_camping_places_info;
            } else if (CampingInfoFilters.instance.filterState.level == 3) {
                imageId = R.drawable.btn_camping_market_info;
            }
            mapFilterButton.setBackground(ContextCompat.getDrawable(PoibaseApp.getInstance(), imageId));
        }
    }


    /**
     * The declaration order sets the ordinals that maxMapMode, setMapMode and cycleMapMode compare
     * and step through. Reordering changes which modes can be selected and the order of cycling.
     */
    public enum MapMode {MAPMODE_FOLLOW_2D, MAPMODE_NORTH_2D, MAPMODE_FOLLOW_3D, MAPMODE_NORTH_3D}

}
