/*
 * Hosts the map screen and ties it to PoiwarnerService. onStart binds the service, and the
 * connection registers this activity as road listener, so onRoadMatched moves the position marker,
 * updates route info and may open CockpitActivity. onCreate clears restored fragments, starts
 * MapInitializer on a thread and starts a silent login answered by LoginCallback. onResume reads
 * launch extras, may send the app to the background, picks at most one start-up action, redraws
 * routes and registers receivers and the refresh timer; onPause and onStop undo these. The map and
 * the POI details panel share the layout through weights set in setPoiPanelPosition.
 */
package de.calrenix.poibase.gui;

import android.animation.LayoutTransition;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.search.Request;

import app.billing.BillingManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.poi.data.CampingPoi;
import app.poi.data.PendingRequest;
import app.poi.data.PoiApiClient;
import app.poi.data.SilentRefreshThread;
import app.camera.CategoryCache;
import geo.GeoPoint;
import graphics.ColorUtils;
import iconcache.IconCaches;
import notification.NotificationHelper;
import petrol.routing.PetrolPriceFetcher;
import petrol.routing.PetrolRouteSelector;
import petrol.routing.PriceHolder;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import prefs.PreferencesHelper;
import app.markers.RefreshTask;
import app.markers.SyncManager;
import app.ui2.BackgroundSettingsCallback;
import app.ui2.DieselSettingsCallback;
import app.ui2.FeatureCheckTask;
import app.ui2.InfoCircleRoutingOverlay;
import app.ui2.NavigationListeners;
import app.ui2.PurchaseUpdateListener;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.FeatureAccess;
import app.routing.GeoUtils;
import app.routing.InfoBubble;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.routing.RouteOverlay;
import app.routing.GpsSignalTracker;
import app.routing.TextNormalizer;
import app.routing.TtsManager;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.Settings;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;

public class POIbaseMainActivity extends BaseActivity implements PoiwarnerService.RoadMatchListener, BasePoiInfoFragment.PoiInfoCallbacks {
    /**
     * Static, so it outlives activity re-creation; onResume sets it the first time activation is
     * allowed, so FeatureCheckTask starts only once per process.
     */
    public static boolean appInitialized;

    /**
     * Marker for the current position: created by addPositionMarker, moved by onRoadMatched, and
     * removed from the map and set to null in onPause.
     */
    public MapMarker positionMarker = null;
    
    public MyMapFragment mapFragment;
    /**
     * Static flag set by LoginCallback on the first successful login, so that path launches
     * BillingManager only once per process, even across new activity instances.
     */
    public static boolean loginSucceeded;
    
    public boolean firstLocationDone = false;
    
    /**
     * Chooses between the flat and the 3D bitmap, but it is read only when prepareMarkerIcons
     * rebuilds the icon.
     */
    public boolean useFlatMarker = true;
    
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected; onStop uses it to decide
     * whether to detach the road listener and drop the binder.
     */
    public boolean serviceBound;
    
    /**
     * Localized login status, written on the UI thread by the login runnables. It starts empty, so
     * LoginSuccessRunnable leaves it empty until a failure has been recorded.
     */
    public String loginStatus = "";
    
    /**
     * Map center captured in onPause; its coordinate is written to preferences on a background
     * thread.
     */
    public GeoPoint lastMapCenter;
    
    /**
     * Cleared in onCreate; most methods here skip their map work while it is null.
     */
    public Map map;
    
    /**
     * Binder from serviceConnection; it is null before the connection and is reset in onStop.
     */
    public PoiwarnerService.ServiceBinder poiwarnerBinder;
    
    /**
     * Last map-matched fix accepted by onRoadMatched; a new fix less than 1 metre away from it is
     * ignored.
     */
    public Location lastLocation = null;
    // marker stuff
    public Image markerIcon = null;
    /**
     * Flat and 3D source bitmaps, decoded when the icon is rebuilt; the one chosen by
     * useFlatMarker is rotated by iconRotation into markerIcon.
     */
    public Bitmap markerBitmap = null;
    public Bitmap markerBitmap3d = null;
    // color highlight rotation helper
    public int iconRotation = 0;
    
    /**
     * Route that refreshRoute added to the map. It is captured in onPause so that the next
     * refreshRoute removes this same object before drawing the active route.
     */
    public MapRoute lastRoute = null;
    
    /**
     * Copy of the petrol selector's mapRoutes currently on the map; refreshRoute removes every
     * entry of the old copy before cloning and adding the current list.
     */
    public ArrayList<MapRoute> routeOverlays = null;

    /**
     * Info bubble helper created in handleIntentLocation; onPause clears its bubble and drops its
     * map, marker and context references.
     */
    public InfoBubble mapHelper;

    /**
     * Holds the transit markers of the shown route; it is emptied when refreshRoute removes a
     * previous route.
     */
    public MapContainer routeContainer;
    /**
     * Road-overlay container, created and added to the map once by refreshRoute and emptied on
     * each later call.
     */
    public MapContainer roadOverlayContainer;
    /**
     * POI overlay container at z-index 4001, created once by refreshRoute and emptied on each
     * later call.
     */
    public MapContainer poiOverlayContainer;

    /**
     * Taken from the lockAutoCockpit extra on each onResume (false without an intent); while true,
     * fast movement does not open CockpitActivity.
     */
    public boolean autoCockpitLocked = false;
    /**
     * extra container with infos for routes in circle-area
     */
    public InfoCircleRoutingOverlay circleAreaHelper = null;
    /**
     * Receives ActivityDetected local broadcasts. Activity type 0 hides all pedestrian features;
     * any other type shows the fixed set below. Broadcasts with transition 1 or confidence below
     * 60 are ignored, and the map is only written when its visible set would change.
     */
    public final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (map != null) {
                // Missing extras read as 0. For example, a broadcast without confidence gets 0,
                // which is below 60, so it is dropped before any map change.
                int activity = intent.getIntExtra("activity_type", 0);
                int confiance = intent.getIntExtra("confidence", 0);
                int transition = intent.getIntExtra("ActivityTransitionResult", 0);

                if (transition == 1)
                    return;
				if (confiance < 60)
					return;
				EnumSet<Map.PedestrianFeature> features = EnumSet.of(
						Map.PedestrianFeature.CROSSWALK,
						Map.PedestrianFeature.STAIRS,
						Map.PedestrianFeature.BRIDGE,
						Map.PedestrianFeature.ELEVATOR,
						Map.PedestrianFeature.ESCALATOR,
						Map.PedestrianFeature.TUNNEL
				);

				if (activity == 0) {
					// entferne Fußgängerinfos nur, wenn sie aktuell sichtbar sind
					if (!map.getPedestrianFeaturesVisible().isEmpty()) {
						map.setPedestrianFeaturesVisible(EnumSet.noneOf(Map.PedestrianFeature.class));
					}
				} else {
					// setze Features nur, wenn nicht bereits gesetzt
					if (!map.getPedestrianFeaturesVisible().containsAll(features)) {
						map.setPedestrianFeaturesVisible(features);
					}
				}
			}
        }
    };
    /**
     * On the billing PURCHASES_UPDATED broadcast, launches the billing query again with a new
     * PurchaseUpdateListener. The receiver is registered in onResume and unregistered in onPause.
     */
    public final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean initialized = POIbaseMainActivity.appInitialized;
            BillingManager.launch(POIbaseMainActivity.this, new PurchaseUpdateListener(POIbaseMainActivity.this));
        }

    };
    /**
     * Time of the last map-scheme check. It is passed to AppUtils.updateMapScheme, advanced only
     * when that returns true, and set from applyMapSchemeForLocation in handleIntentLocation.
     */
    public long lastCheckTime = 0;

    /**
     * Per-instance flag that lets onResume show at most one start-up prompt for the life of this
     * instance; it is separate from the static PoibaseApp.dialogShown.
     */
    public boolean dialogShown = false;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName serviceName, IBinder binder) {
            // Handle service connection
            poiwarnerBinder = (PoiwarnerService.ServiceBinder) binder;
            // Under the service's stateLock, the binder is tagged with this connection object, the
            // service's earlier listeners are cleared and this activity becomes its road listener.
            // onStop compares the tag, so it only clears a listener that this connection set.
            synchronized (PoiwarnerService.stateLock) {
                Object tempO = this;
                poiwarnerBinder.extraObject = tempO;
                PoiwarnerService tempS = poiwarnerBinder.getService();

                tempS.navigationListener = null;
                tempS.primaryDisplay = null;
                tempS.primaryRoadListener = null;
                tempS.primaryRoadListener = POIbaseMainActivity.this;

                poiwarnerBinder.registerActivity(POIbaseMainActivity.this);
            }

            // Without a last known location, the map center is sent to the service as a fix named
            // centerlocator, but only when the engine is up and the center is valid; otherwise the
            // service gets nothing here.
            Location loc = AppUtils.getLastLocation();
            if (loc == null) {
                if (map != null && MapEngine.isInitialized()) {
                    GeoCoordinate gC = map.getCenter();
                    if (gC != null && gC.isValid()) {
                        loc = new Location("centerlocator");
                        loc.setLatitude(gC.getLatitude());
                        loc.setLongitude(gC.getLongitude());
                    }
                }
            }
            if (loc != null)
                poiwarnerBinder.getService().processLocation(loc);

            // Set last, after the service has the listener and possibly a first location.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName serviceName) {
            // Handle service disconnection
            serviceBound = false;
        }
    };

    /**
     * Raises the splitter fraction by the 48 dp top bar as a share of the screen length, which is
     * the width in 90 or 270 rotation and the height otherwise. Algebraically the result is
     * fraction + bar/screen. Example: fraction 0.5, height 2000 px, bar 144 px gives 1 -
     * ((0.5*2000 - 144)/2000) = 0.572. setPoiPanelPosition then stores 0.572 as the new details
     * size.
     */
    @Override
    public final void setPanelFraction(float fraction) {
        int orientation = getWindowManager().getDefaultDisplay().getRotation();
        int screenMeasure, topBarHeight;

        if (orientation == Surface.ROTATION_270 || orientation == Surface.ROTATION_90) {
            screenMeasure = getResources().getDisplayMetrics().widthPixels;
            topBarHeight = AppUtils.dpToPx(this, 48); // in px
        } else {
            screenMeasure = getResources().getDisplayMetrics().heightPixels;
            topBarHeight = AppUtils.dpToPx(this, 48); // in px
        }
        fraction = 1 - (((1 - fraction) * screenMeasure - topBarHeight) / screenMeasure);
        setPoiPanelPosition(null, null, fraction);
    }

    /**
     * Called by the service for each map-matched fix; fixes less than 1 m from lastLocation are
     * ignored. Otherwise the marker moves. While PoibaseApp.serviceRunning is false, route info is
     * updated, or hidden when no route is active, and the screen may switch to the cockpit or
     * recheck the map scheme.
     */
    @Override
    public final void onRoadMatched(Location mapMatchedLocation, RoadElement roadElement, RouteManager.RouteElementRef roadMatchErrorCode) {
        if (mapMatchedLocation != null &&
                (lastLocation == null || !(mapMatchedLocation.distanceTo(lastLocation) < 1))) {

            // lastLocation is updated before the engine check, so a fix that arrives while the
            // engine is down still counts for the 1 m filter.
            lastLocation = mapMatchedLocation;
            if (!MapEngine.isInitialized()) {
                return;
            }

            mapMatchedLocation.getLatitude();
            mapMatchedLocation.getLongitude();
            GeoCoordinate coordinate = new GeoCoordinate(mapMatchedLocation.getLatitude(), mapMatchedLocation.getLongitude());
            if (positionMarker != null) {
                coordinate.setAltitude(0);
                positionMarker.setCoordinate(coordinate);
            }
            if (map == null || PoibaseApp.serviceRunning)
                return;
            // recalculate route if one is shown
            if (RouteManager.getActiveMapRoute() != null)
                RouteManager.updateRouteInfo(this, mapMatchedLocation, roadElement, roadMatchErrorCode);
            else {
                RouteManager2.hideRouteInfo(this);
            }

            // switch to cockpit, if desired and moving fast
            if (!AppSettings.abstractSecondBit33554432.isFlagSet() && !Double.isNaN(mapMatchedLocation.getSpeed())
                    && mapMatchedLocation.hasSpeed() && mapMatchedLocation.getSpeed() < 300 && //no planes plz
                    mapMatchedLocation.getAccuracy() < 20 &&
                    GeoUtils.msToKmh(mapMatchedLocation.getSpeed()) >= 10 && !PoibaseApp.dialogShown
                    && AppSettings.isLicenseAccepted()) {
                // Reached only for a fix with speed below 300 m/s, accuracy below 20 m and a speed
                // of at least 10 by GeoUtils.msToKmh, with no dialog shown, the license accepted
                // and abstractSecondBit33554432 unset. The cockpit then opens unless the intent
                // locked it or a petrol selector exists and is active.
                if (!autoCockpitLocked && (RouteManager.petrolSelector != null ? !RouteManager.petrolSelector.isActive() : true)) {
                    Intent intentShowInfo = new Intent(this, CockpitActivity.class);
                    intentShowInfo.putExtra("showApp", true);
                    startActivity(intentShowInfo);
                }
            } else if (AppSettings.mapScheme == 4) {
                // Otherwise, with mapScheme 4, the scheme is rechecked for this position;
                // lastCheckTime moves forward only when updateMapScheme reports true.
                if (AppUtils.updateMapScheme(map, mapMatchedLocation.getLatitude(), mapMatchedLocation.getLongitude(), lastCheckTime))
                    lastCheckTime = AppUtils.timeOrDefault(new Date(), 0);
            }
        }
    }

    /**
     * Splits the layout between the map and the POI details. visible true shows the POI, hides the
     * zoom buttons and the nav bar, and gives the details AppSettings.poiDetailsSize of the
     * weight. false gives the map full weight and brings back the nav bar. null only moves the
     * splitter to position and saves it. Landscape splits by width, portrait by height. Nothing
     * happens without the info pager, and every branch also needs the nav bar and the pager's
     * details fragment.
     */
    public final void setPoiPanelPosition(Boolean visible, CampingPoi selectedPoi, float position) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        NavigationBarFragment barFragment = (NavigationBarFragment) fragmentManager.findFragmentById(R.id.fragment_navbar);
        PoiInfoFragmentPager infoFrag = (PoiInfoFragmentPager) fragmentManager.findFragmentById(R.id.fragment_poi_info);
        PoiInfoFragment poiInfoFragment = null;
        if (infoFrag == null)
            return;

        poiInfoFragment = infoFrag.state;

        LinearLayout mapContainerLayout;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mapContainerLayout = this.findViewById(R.id.main_map_layout_landscape);
        else
            mapContainerLayout = this.findViewById(R.id.main_map_layout);
        // Animates CHANGING transitions with no start delay, so weight changes move the splitter
        // smoothly.
        LayoutTransition changer = mapContainerLayout.getLayoutTransition();
        changer.enableTransitionType(LayoutTransition.CHANGING);
        changer.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        if ((barFragment != null && poiInfoFragment != null)) {
            if (visible != null) {
                Button zoomIn = (Button) findViewById(R.id.zoom_in);
                Button zoomOut = (Button) findViewById(R.id.zoom_out);

                if (visible) {
                    // show poi details
                    poiInfoFragment.showPoi(selectedPoi);
                    zoomIn.setVisibility(View.INVISIBLE);
                    zoomOut.setVisibility(View.INVISIBLE);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Weights are complementary; for example, poiDetailsSize 0.4 gives the map
                        // 0.6 and the details 0.4.
                        AppUtils.setWidthWeight(mapContainerLayout, 1 - AppSettings.poiDetailsSize);

                        AppUtils.setWidthWeight(infoFrag.getView(), AppSettings.poiDetailsSize);

                    } else {
                        AppUtils.setHeightWeight(mapContainerLayout, 1 - AppSettings.poiDetailsSize);

                        AppUtils.setHeightWeight(infoFrag.getView(), AppSettings.poiDetailsSize);

                    }
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentTransaction.hide(barFragment);
                    fragmentTransaction.show(infoFrag);
                    fragmentTransaction.commit();
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        AppUtils.setWidthWeight(mapContainerLayout, 1);
                    else
                        AppUtils.setHeightWeight(mapContainerLayout, 1);

                    zoomIn.setVisibility(View.VISIBLE);
                    zoomOut.setVisibility(View.VISIBLE);
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentTransaction.show(barFragment);
                    fragmentTransaction.hide(infoFrag);
                    fragmentTransaction.commit();
                }
            } else {
                // move splitter to position and save position async
                AppSettings.poiDetailsSize = position;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    AppUtils.setWidthWeight(infoFrag.getView(), AppSettings.poiDetailsSize);
                    AppUtils.setWidthWeight(mapContainerLayout, 1 - AppSettings.poiDetailsSize);
                } else {
                    AppUtils.setHeightWeight(infoFrag.getView(), AppSettings.poiDetailsSize);
                    AppUtils.setHeightWeight(mapContainerLayout, 1 - AppSettings.poiDetailsSize);
                }

                // Persists the size under key_poidetails_size off the UI thread; the thread stores
                // whatever poiDetailsSize holds when it runs.
                new Thread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        AppSettings.poiDetailsSize = AppSettings.poiDetailsSize;
                        PreferencesHelper.getPreferences(POIbaseMainActivity.this).edit().putFloat("key_poidetails_size", AppSettings.poiDetailsSize).apply();

                    }
                }).start();
            }
        }
    }

    /**
     * Request codes 19273012 and 47278 both mark the app to be shown and reset
     * PoibaseApp.dialogShown. For 47278 with RESULT_OK, the first recognized phrase is normalized
     * and compared with the localized last-destinations and fill-in-address labels. If it matches
     * neither, any open route dialog is dismissed and all recognized phrases go to
     * RouteManager.searchAddress.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 19273012) {
            if (getIntent() != null) {
                getIntent().putExtra("showApp", true);
            }
            PoibaseApp.dialogShown = false;
        } else if (requestCode == 47278) {
            if (getIntent() != null) {
                getIntent().putExtra("showApp", true);
            }
            PoibaseApp.dialogShown = false;
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                String searchWords = matches.get(0);
                boolean checkLast = true;

                if (checkLast) {
                    //check for "last ziele"
                    TextNormalizer txtCleaner = new TextNormalizer();
                    txtCleaner.mode = 6;
                    String check = txtCleaner.normalize(searchWords);
                    // Comparison ignores case on both normalized sides; a match on either label
                    // sets checkLast to false, so no address search starts.
                    if (check != null && (check.compareToIgnoreCase(txtCleaner.normalize(PoibaseApp.getInstance().getString(R.string.last_destinations))) == 0
                            || check.compareToIgnoreCase(txtCleaner.normalize(PoibaseApp.getInstance().getString(R.string.fillin_address))) == 0)) {
                        checkLast = false;
                    }
                }
                if (checkLast) {
                    if (RouteManager.routeDialog != null) {
                        if (RouteManager.routeDialog.isShowing()) {
                            RouteManager.routeDialog.dismiss();
                        }
                        RouteManager.routeDialog = null;
                    }
                    RouteManager.searchAddress(this, map, mapState, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS), 0, null,
                            3, 3,
                            30000);
                }
            }
        }
    }

    /**
     * The details panel counts as open only when the pager and its view are visible and its layout
     * weight is above 0. Back then clicks the close button if there is one; otherwise the default
     * back handling runs.
     */
    @Override
    public final void onBackPressed() {
        PoiInfoFragmentPager poiInfoFragment = (PoiInfoFragmentPager) getSupportFragmentManager().findFragmentById(R.id.fragment_poi_info);
        LinearLayout.LayoutParams layParams = null;
        if (poiInfoFragment != null && poiInfoFragment.getView() != null) {
            layParams = (LinearLayout.LayoutParams) poiInfoFragment.getView().getLayoutParams();
        }
        boolean detailsOpen = (layParams != null) && (poiInfoFragment.isVisible()) && (poiInfoFragment.getView().getVisibility() == View.VISIBLE) && (layParams != null) && (layParams.weight > 0);
        if (detailsOpen) {
            // close the detail fragment., if back button was pressed
            Button btnClose = (Button) findViewById(R.id.map_close);
            if (btnClose != null)
                btnClose.callOnClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments restored from saved state are detached and removed synchronously with
        // commitNow before the layout is inflated, so only the fragments the layout creates
        // remain.
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();

        if (fragments != null) {
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.detach(fragment);
                transaction.remove(fragment);
            }
            transaction.commitNow();
        }

        // Category selections carried by the launch intent are applied only if mapState already
        // exists at this point.
        CategoryCache selections = SelectOvActivity.readSelections(null, this.getIntent(), false);
        if (selections != null) {
            if (mapState != null)
                mapState.applySelections(selections);
        }
        setContentView(R.layout.poibasemain_activity);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null)
            actionBar.hide();

        // map starts null for this instance; MapInitializer gets this activity on a separate
        // thread.
        map = null;

        mapFragment = (MyMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        Thread thread = new Thread(new MapInitializer(this));
        thread.start();

        /* Login */
        if (!PoibaseApp.getInstance().settings.isLoggedIn(false)) {
            // When not logged in, a PendingRequest built from the API keys, a LoginCallback and
            // the stored email and password (empty strings when missing) becomes the client's
            // config, and a SilentRefreshThread is started with that client.
            PoiApiClient apiClient = PoibaseApp.getInstance().settings;
            LoginCallback lcb = new LoginCallback(this);
            PendingRequest task = new PendingRequest(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret(), lcb, false, PreferencesHelper.getPreferences(this).getString("key_settings_email", ""),
                    PreferencesHelper.getPreferences(this).getString("key_settings_password", ""));

            apiClient.clientConfig = task;
            new SilentRefreshThread(apiClient).start();
        }

        // count app starts
        AppSettings.appStarted++;
        // The start counter is persisted under key_app_started; onResume spaces its prompts by
        // taking this counter modulo 13, 10, 4 and 3.
        PreferencesHelper.getPreferences(this).edit().putInt("key_app_started", AppSettings.appStarted).apply();

    }

    /**
     * Request code 1299 passes the intent to the details fragment. Code 1451 replaces the cached
     * POI with id -1000 by one built from the intent, centers the map on it and opens the details
     * panel. Other intents apply category selections, with a toast, only when hasUnsyncedCamping
     * is true. setIntent stores the intent so that onResume reads the new extras.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        /* new addresses can be caught */
        int requestCode = intent.getIntExtra("requestCode", 0);
        if (requestCode == 1299 || requestCode == 1451) {
            PoiInfoFragmentPager poiInfoFragment = (PoiInfoFragmentPager) getSupportFragmentManager().findFragmentById(R.id.fragment_poi_info);
            PoiInfoFragment poiFrag = null;
            if (poiInfoFragment != null)
                poiFrag = poiInfoFragment.state;

            if (poiFrag != null) {
                if (requestCode == 1299) {
                    poiFrag.handlePoiIntent(intent, false);
                } else if (requestCode == 1451) {
                    iconcache.PoiStore cache = IconCaches.bitmapCache;
                    MapPoiController currentPoi = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
                    cache.removePoi(currentPoi, -1000);
                    CampingPoi finalMarker = poiFrag.handlePoiIntent(intent, true);
                    if (finalMarker != null) {
                        // Missing gps_lat or gps_lon extras default to 0.
                        finalMarker.latitude = intent.getDoubleExtra("gps_lat", 0);
                        finalMarker.longitude = intent.getDoubleExtra("gps_lon", 0);
                        finalMarker.poiId = -1000;
                        cache.containsPoi(-1000);
                        cache.cachePoi(finalMarker);
                        map.setCenter(new GeoCoordinate(finalMarker.latitude, finalMarker.longitude), Map.Animation.LINEAR, -1, -1, -1);
                        setPoiPanelPosition(true, finalMarker, AppSettings.poiDetailsSize);
                    }
                }
            }
        } else {
            CategoryCache cache = SelectOvActivity.readSelections(null, intent, false);
            if (mapState != null && cache != null && cache.hasUnsyncedCamping()) {
                mapState.applySelections(cache);
                Toast.makeText(this, R.string.filter_on, Toast.LENGTH_LONG).show();
            }
        }
        this.setIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Remembers the active route so that refreshRoute on the next resume removes exactly this
        // object from the map.
        lastRoute = RouteManager.getActiveMapRoute();
        // remove refresh-timer
        Timer refreshTimer = PoibaseApp.getInstance().mapHolder.refreshTimer;
        if (refreshTimer != null) {
            // A cancelled Timer cannot be reused; onResume creates a new Timer for RefreshTask.
            refreshTimer.cancel();
        }
        PoibaseApp.getInstance().mapHolder.applyTarget(mapState);
        if (this.map != null) {
            lastMapCenter = new GeoPoint(this.map.getCenter());
            if (map != null && positionMarker != null) {
                map.removeMapObject(positionMarker);
                positionMarker = null;
            }

            if (lastMapCenter != null && lastMapCenter.getCoordinate() != null) {
                // The center is saved as floats under key_lastmappos_lat and key_lastmappos_lon on
                // a background thread; handleIntentLocation falls back to these keys when no
                // location is known.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        GeoCoordinate lastCoord = lastMapCenter.getCoordinate();
                        int settingsVersion = AppSettings.appStarted;
                        SharedPreferences preferences = PreferencesHelper.getPreferences(POIbaseMainActivity.this);
                        preferences.edit().putFloat("key_lastmappos_lat", (float) lastCoord.getLatitude()).apply();
                        preferences.edit().putFloat("key_lastmappos_lon", (float) lastCoord.getLongitude()).apply();
                    }
                });
                thread.start();
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
        // unregisterReceiver throws for a receiver that is not registered, for example when
        // onResume took the background path and finished early; that exception is ignored here.
        try {
            if (purchaseReceiver != null)
                this.unregisterReceiver(purchaseReceiver);
        } catch (Exception ignore) {
        }

        try {
            // Stores the service's last fix through AppSettings; any failure is only printed.
            if (PoiwarnerService.lastLocation != null) {
                AppSettings.saveLastGpsLocation(this, PoiwarnerService.lastLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the helper's references to the map, marker and context; handleIntentLocation
        // creates a new InfoBubble on resume when no showGps extras are present.
        if (mapHelper != null) {
            mapHelper.clearBubble();
            mapHelper.map = null;
            mapHelper.marker = null;
            mapHelper.context = null;
        }
    }

    /**
     * Reads the launch extras first. With autostartMode 3 and no showApp it sends the app to the
     * background. If the fullscreen flag matches abstractBit64 it restarts itself. Otherwise it
     * sets up the screen: route, position, at most one start-up action, refresh timer and
     * receivers. It then handles keep-screen-on, petrol prices, geo URIs and a petrol route
     * requested by the intent.
     */
    @Override
    public final void onResume() {
        super.onResume();

        RouteListAdapter2.pendingWaypoint = null;
        // Default reroute mode for a petrol route; an intent with a bundle replaces it with the
        // petrolCalculationMode extra.
        RouteManager.RerouteMode petrolMode = AppUtils.isVariantEight() ? RouteManager.RerouteMode.YES : RouteManager.RerouteMode.NO;

        Intent intent = this.getIntent();
        boolean showApp = false, startPetrolRoute = false, startInternalRoute = false;
        ArrayList<LatLng> waypoints = null;
        boolean zoomToPetrolSearchResults = false;
        if (intent != null) {
            showApp = intent.getBooleanExtra("showApp", false);
            autoCockpitLocked = intent.getBooleanExtra("lockAutoCockpit", false);
            startPetrolRoute = intent.getBooleanExtra("startPetrolRouteCalc", false);
            startInternalRoute = intent.getBooleanExtra("started_from_android_auto", false);
            // When started_from_android_auto is true, all notifications from NotificationHelper's
            // manager are cancelled.
            if (startInternalRoute) {
                if (NotificationHelper.notificationManager != null)
                    NotificationHelper.notificationManager.cancelAll();
            }

            Bundle extraBundle = getIntent().getBundleExtra("bundle");
            if (extraBundle != null) {
                waypoints = (ArrayList<LatLng>) extraBundle.getSerializable("routeWaypoints");
                petrolMode = (RouteManager.RerouteMode) intent.getSerializableExtra("petrolCalculationMode");
            }
            zoomToPetrolSearchResults = intent.getBooleanExtra("showResultOnScreenAndZoomToRoutes", false);
        } else {
            autoCockpitLocked = false;
        }
        // With autostartMode 3 and no showApp extra, a forced background start is queued and the
        // activity finishes without any screen setup or receiver registration.
        if (!showApp && AppSettings.autostartMode == 3) {
            boolean longRun = PoibaseApp.dialogShown;

            PoibaseApp.enqueueStartAction(PoibaseApp.StartMode.force_BackgroundStart);
            finish();
        } else {
            // When the window's FLAG_FULLSCREEN state equals abstractBit64, the activity finishes
            // and starts again with the same intent so the window follows the setting, and the
            // rest of this branch is skipped.
            boolean currentViewOnTop = ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (currentViewOnTop == AppSettings.abstractBit64.isFlagSet()) {
                this.finish();
                Intent activityIntent = this.getIntent();
                this.startActivity(activityIntent);
                // actualize setting
                return;
            }
            // showApp and the route request are consumed, so a later resume without a new request
            // can go to the background again and does not calculate the same route again.
            if (intent != null) {
                intent.putExtra("showApp", false);
                intent.putExtra("startPetrolRouteCalc", false);
            }
            if (!PoibaseApp.getInstance().backgroundPending) {
                // init stuff only once after Start of App
                PoibaseApp.getInstance().backgroundPending = true;
            }

            // speedcamOnly is recomputed on every resume: 1 when AppUtils.isVariantOneOrFlag is
            // true, else 0.
            if (AppUtils.isVariantOneOrFlag())
                MapPoiController.speedcamOnly = 1;
            else
                MapPoiController.speedcamOnly = 0;

            if (mapState != null)
                mapState.poiManager.setTarget(mapState);
            // Redraws routes on the main thread, centers the map from the intent or a known
            // position, and re-adds the position marker that onPause removed.
            refreshRoute(false);
            handleIntentLocation();
            addPositionMarker();

            // Activation requires that no overlay permission is pending and that the build is
            // online or the user is logged in; otherwise only PoibaseApp.dialogShown is reset.
            boolean activate = !overlayPermissionPending && (!AppUtils.isOfflineVersion() || PoibaseApp.getInstance().getSettings().isLoggedIn(false));
            if (activate) {
                MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), OnlineOffline.getInstance().isOfflineMap(), false);
                // Static flag, so FeatureCheckTask runs once per process even across new activity
                // instances.
                if (!appInitialized) {
                    appInitialized = true;
                    Thread thread = new Thread(new FeatureCheckTask(this));
                    thread.start();
                }

                // Without license acceptance, the first resume opens LicenseActivity. The next
                // resume with the license still not accepted resets licenseShown and finishes, so
                // returning without accepting closes this screen.
                if (!AppSettings.isLicenseAccepted()) {
                    if (!LicenseActivity.licenseShown) {
                        LicenseActivity.licenseShown = true;
                        startActivity(new Intent(this, LicenseActivity.class));
                    } else {
                        LicenseActivity.licenseShown = false;
                        finish();
                    }

                } else {
                    String path = Settings.lastPath;
                    // An existing datastore/settings.preferences_pb file is deleted, or marked for
                    // deletion on exit, and an info dialog is shown; this takes precedence over
                    // all prompts below in the same chain.
                    if ((new File(PoibaseApp.getInstance().getFilesDir(), "datastore/settings.preferences_pb").exists())) {
                        File old = new File(PoibaseApp.getInstance().getFilesDir(), "datastore/settings.preferences_pb");
                        if (!old.delete())
                            old.deleteOnExit();
                        AppUtils.showInfoDialogOnMain(getString(R.string.settingsResetBugFix));
                    } else if (AppUtils.isCampingVersion() && !AppUtils.hasPurchase()
                            && AppSettings.appStarted > 0 && AppSettings.appStarted % 13 == 0 && !dialogShown) {
                    	// Camping builds without a purchase show TourProVersion on every 13th
                    	// start, for example starts 13, 26 and 39.
                    	dialogShown = true;
                        startActivity(new Intent(this, TourProVersion.class));
                    } else if (AppSettings.abstractThirdBit32.isFlagSet() && !(AppUtils.isCampingVersion() && AppSettings.abstractSecondBit536870912.isFlagSet())) {
                        // Being part of the else-if chain, TTS is initialized here only on resumes
                        // where none of the earlier branches ran.
                        TtsManager.init(new TtsInitListener(this));
                    } else if (AppSettings.abstractBit1024.isFlagSet() && !dialogShown
                            && AppSettings.appStarted % 10 == 0 && (!AppUtils.isOfflineVersion() || PoibaseApp.getInstance().getSettings().isLoggedIn(false))) {
                    	// Rating prompt on every 10th start when abstractBit1024 is set and the
                    	// build is online or the user is logged in; RateAppDialogCallback handles
                    	// the answer.
                    	dialogShown = true;
                        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.satisfied_with_app), 2);
                        dialog.yesText = getString(R.string.very_satisfied);
                        dialog.noText = getString(R.string.not_satisfied);
                        
                        dialog.showCheckbox = true;
                        dialog.listener = new RateAppDialogCallback(this);
                        dialog.show();
                    } else if (FeatureAccess.canUseCloudSync() && !AppSettings.abstractBit8.isFlagSet() && !dialogShown
                            && AppSettings.appStarted % 4 == 0 && PoibaseApp.getInstance().getSettings().isLoggedIn(false) && AppSettings.autostartMode == 0) {
                    	// activate_startagent_now prompt on every 4th start for logged-in users
                    	// with cloud sync, autostartMode 0 and abstractBit8 unset.
                    	dialogShown = true;
                        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.activate_startagent_now), 2);
                        dialog.showCheckbox = true;
                        dialog.listener = new BackgroundSettingsCallback(this);
                        dialog.show();
                    } else if (!AppSettings.abstractThirdBit256.isFlagSet() && !dialogShown
                            && AppSettings.appStarted % 3 == 0 && AppSettings.euroDiesel == 0) {
                    	// Diesel prompt on every 3rd start while euroDiesel is 0 and
                    	// abstractThirdBit256 is unset. Example: start 12 is a multiple of both 4
                    	// and 3, so the 4th-start prompt wins there when its conditions hold.
                    	dialogShown = true;
                        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.activate_diesel_setting_now), 2);
                        dialog.showCheckbox = true;
                        dialog.listener = new DieselSettingsCallback(this);
                        dialog.show();
                    } else
                        PoibaseApp.dialogShown = false;
                }
            } else
                PoibaseApp.dialogShown = false;

            // A new Timer runs RefreshTask every 300000 ms, which is 5 minutes, after a first
            // delay of the same length; onPause cancels it.
            if (PoibaseApp.getInstance().mapHolder != null) {
                SyncManager holder = PoibaseApp.getInstance().mapHolder;
                (holder.refreshTimer = new Timer()).schedule(new RefreshTask(holder), 300000L, 300000L);
            }
            // Activity-detection broadcasts arrive through LocalBroadcastManager and are
            // unregistered in onPause.
            LocalBroadcastManager httpDispatcher = LocalBroadcastManager.getInstance(this);
            IntentFilter actFilter = new IntentFilter("ActivityDetected");
            httpDispatcher.registerReceiver(activityReceiver, actFilter);
            if (mapState != null)
                mapState.bindViews(this);
            else
                MapPoiController.updateButtonVisibility(this);
            // The billing receiver is registered only on this path; onPause wraps its
            // unregistering in a try to cover the paths that skip it.
            IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            this.registerReceiver(purchaseReceiver, intentFilter);
        }

        // With abstractBit262144 set, the screen is kept on only while AppUtils.isPlugged is true;
        // without that flag it is kept on in every case.
        if (AppSettings.abstractBit262144.isFlagSet()) {
            if (AppUtils.isPlugged(this))
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btnAddDestination = (Button) this.findViewById(R.id.btn_newpoi);
        styleRouteButton(btnAddDestination, true);

        // Prices are fetched on a separate thread, only when a petrol selector exists and
        // PriceHolder has a current price.
        if (RouteManager.petrolSelector != null && PriceHolder.getCurrentPrice() != null) {
            Thread priceFetcher = new Thread(new PetrolPriceFetcher(RouteManager.petrolSelector, this));
            priceFetcher.start();
        }


        // geo and google.navigation URIs are handled only once the engine is initialized and both
        // the map fragment and the map exist.
        if (MapEngine.isInitialized() && mapFragment != null && map != null)
            handleGeoUri();

        if (map != null) {
            final PetrolRouteSelector selector = RouteManager.petrolSelector;
            if (selector != null) {
                selector.onSearchStarted(this);
            }
        }
        // A petrol route is calculated when the intent asked for one and either a route is active
        // or waypoints came in the bundle. Bundle waypoints take priority: points that convert to
        // null are skipped and the mode comes from the intent. Otherwise the active route's
        // waypoints are reused with mode YES and found set to true.
        if ((startPetrolRoute && RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute() != null)
                || (startPetrolRoute && waypoints != null)) {
            List<RouteWaypoint> points = null;
            RouteManager.RerouteMode petrolRouteMode = RouteManager.RerouteMode.YES;
            boolean found = false;
            if (waypoints != null) {
                points = new ArrayList<>(waypoints.size());

                for (LatLng p : waypoints) {
                    GeoCoordinate coord = (GeoUtils.toGeoCoordinateFromLatLng(p));
                    if (coord != null) {
                        points.add(new RouteWaypoint((coord)));
                    }
                }
                petrolRouteMode = petrolMode;
            } else {
                points = RouteManager.getActiveMapRoute().getRoute().getRouteWaypoints();
                found = true;
            }
            if (petrolRouteMode != null)
                petrolRouteMode.name();

            RouteManager.calculateRoute(this, points, 65535, petrolRouteMode, found, null);
        } else if (zoomToPetrolSearchResults) {
            final PetrolRouteSelector selector = RouteManager.petrolSelector;
            if (selector != null) {
                selector.onSearchStarted(this);
            }
        }
        if (AppUtils.isCampingVersion()) {
            Button smallPetrolButton = (Button) findViewById(R.id.petrol_small_btn);
            if (smallPetrolButton != null) {
                smallPetrolButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        POIbaseMainActivity.this.onPetrolButtonClick(null, mapState, app.outline.b1_2.d() != 0 && app.outline.b1_2.d() != 4);
                    }
                });
            }
        }
    }

    /**
     * Binds PoiwarnerService with BIND_AUTO_CREATE, so the service is created if needed, then
     * calls stopBackgroundService; onStop releases this binding.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Intent intent = new Intent(this, PoiwarnerService.class);
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        PoibaseApp.getInstance().stopBackgroundService();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The road listener is cleared only if the binder's tag is still this connection, so a
        // listener set through another connection is kept.
        if (serviceBound) {
            synchronized (PoiwarnerService.stateLock) {
                PoiwarnerService.ServiceBinder tempB = poiwarnerBinder;
                final Object tempO = serviceConnection;
                if (tempB.extraObject == tempO) {
                    poiwarnerBinder.getService().primaryRoadListener = null;
                }
            }
            serviceBound = false;
            poiwarnerBinder = null;
        }
        if (serviceConnection != null)
            unbindService(serviceConnection);
    }

    /****
     * Adds the position marker to the current location
     ***/
    public final void addPositionMarker() {
        // Needs both the map and markerIcon. The existing marker object is reused, placed at the
        // service's best location with altitude 0 when there is one, and drawn with z-index
        // Integer.MAX_VALUE above all other map objects.
        if (this.map != null && markerIcon != null) {
            if (positionMarker == null) {
                positionMarker = new MapMarker();
            }
            this.map.addMapObject(positionMarker);
            GeoCoordinate coordinate = GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation());
            if (positionMarker != null && coordinate != null) {
                coordinate.setAltitude(0);
                positionMarker.setCoordinate(coordinate);
            }
            prepareMarkerIcons();
            positionMarker.setIcon(markerIcon);
            positionMarker.setZIndex(Integer.MAX_VALUE);
        }

    }

    /***
     * Creates the final bitmap for the position marker icon.
     ***/
    public final void prepareMarkerIcons() {
        // Rebuilds only when the icon is missing or invalid, so changes to useFlatMarker or
        // iconRotation take effect only at that point.
        if (markerIcon == null || !markerIcon.isValid()) {
            markerIcon = new com.here.android.mpa.common.Image();
            markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_marker);
            markerBitmap3d = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_marker_3d);

            // replace new color
            if (!useFlatMarker) {
                markerIcon.setBitmap(ColorUtils.rotateBitmap(markerBitmap3d, iconRotation));
            } else {
                markerIcon.setBitmap(ColorUtils.rotateBitmap(markerBitmap, iconRotation));
            }
        }
    }

    /**
     * Redraws route content on the main thread: it swaps the old route for the active one at
     * z-index 1 with transit markers and info buttons, replaces petrol overlays, clears
     * circle-area infos when no route groups exist, restores the route and refills the road and
     * POI overlay containers. restart is passed on to restoreRouteOnStart.
     */
    public final void refreshRoute(boolean restart) {
        Looper Mainlooper = Looper.getMainLooper();
        // Calls from other threads are reposted to the main looper with the same argument and
        // return at once, so map objects and views are touched only on the main thread.
        if (Mainlooper.getThread() != Thread.currentThread()) {
            Handler handler = new Handler(this.getMainLooper());
            final boolean finalRestart = restart;
            Runnable myRunnable = new Runnable() {

                @Override
                public void run() {
                    refreshRoute(finalRestart);
                }
            };
            handler.post(myRunnable);
            return;

        }

        if (lastRoute != null && map != null) {
            map.removeMapObject(lastRoute);
            if (routeContainer != null) {
                routeContainer.removeAllMapObjects();
            }
            lastRoute = null;
        }
        lastRoute = RouteManager.getActiveMapRoute();

        if (lastRoute != null && lastRoute.getRoute() != null && map != null) {
            lastRoute.setZIndex(1);
            map.addMapObject(lastRoute);
            if (routeContainer == null)
                routeContainer = new MapContainer();
            RouteManager.addTransitMarkers(lastRoute.getRoute(), this.map, routeContainer);
            RouteManager.bindRouteInfoButtons(this, lastRoute.getRoute().getRouteWaypoints());
            GpsSignalTracker gpsState = NavigationListeners.gpsState;
            RouteManager2.initWaypointsFromActiveRoute();
        } else {
            // activate buttons for adding new route
            RouteManager.bindRouteInfoButtons(this, null);
        }

        // add petrol search results
        if (map != null && routeOverlays != null) {
            for (MapRoute route : routeOverlays) {
                map.removeMapObject(route);

            }
        }
        PetrolRouteSelector selector = RouteManager.petrolSelector;
        // The selector's list is cloned, so later changes to mapRoutes do not change which routes
        // the next call removes.
        if ((selector != null ? selector.mapRoutes : null) != null)
            routeOverlays = (ArrayList<MapRoute>) (selector != null ? selector.mapRoutes : null).clone();
        else
            routeOverlays = null;
        if (routeOverlays != null && map != null) {
            for (MapRoute route : routeOverlays) {
                map.addMapObject(route);
            }
        } else {
            // Without petrol overlays, POI updates are switched off unless the selector is
            // inactive with a state other than NOT_LOADED, or its state is READY_FOR_SELECTION.
            // With no selector the state counts as NOT_LOADED, so updates are switched off.
            if (map != null && (!(RouteManager.petrolSelector != null ? !RouteManager.petrolSelector.isActive() && RouteManager.petrolSelector.getState() != PetrolRouteSelector.LoadState.NOT_LOADED : false)))
                if ((RouteManager.petrolSelector != null ? RouteManager.petrolSelector.getState() : PetrolRouteSelector.LoadState.NOT_LOADED) != PetrolRouteSelector.LoadState.READY_FOR_SELECTION) {
                    RouteManager.setPoiUpdatesEnabled(false);
                }
        }
        // When RouteOverlay has no route groups, the circle-area info views and the shared route
        // overlay are cleared; circleAreaHelper is created the first time this happens.
        boolean shown = RouteOverlay.routeGroups != null && RouteOverlay.routeGroups.size() > 0;

        if (!shown) {
            if (circleAreaHelper == null)
                circleAreaHelper = new InfoCircleRoutingOverlay();
            if (circleAreaHelper != null) {
                LinearLayout routingInfo = (LinearLayout) this.findViewById(R.id.circleAreaRouteInfos);
                if (routingInfo != null)
                    routingInfo.removeAllViews();
            }
            if (RouteOverlay.routeOverlay != null)
                RouteOverlay.routeOverlay.removeAllMapObjects();
        }
        RouteManager.updateRouteMarkers(map, this);
        RouteManager.restoreRouteOnStart(this, lastRoute, null, restart);
        if (map != null) {
            // Both containers are created and added to the map once and only emptied on later
            // calls; their overlays are redrawn only while a route is active.
            if (roadOverlayContainer != null) {
                roadOverlayContainer.removeAllMapObjects();
            } else {
                roadOverlayContainer = new MapContainer();
                roadOverlayContainer.setOverlayType(MapOverlayType.ROAD_OVERLAY);
                map.addMapObject(roadOverlayContainer);
            }
            if (poiOverlayContainer != null) {
                poiOverlayContainer.removeAllMapObjects();
            } else {
                poiOverlayContainer = new MapContainer();
                poiOverlayContainer.setZIndex(4001);
                map.addMapObject(poiOverlayContainer);
            }
            if (RouteManager.getActiveMapRoute() != null)
                RouteActivity.drawRouteOverlays(map, mapState, roadOverlayContainer, poiOverlayContainer, false);
        }
    }

    /***
     * Checks if the intent carries a geo: or google.navigation: uri and handles it.
     * <p>
     * geo:latitude,longitude
     * <p>
     * geo:0,0?q=my+street+address
     *
     * @return true, if the uri was handled
     */
    public final boolean handleGeoUri() {
        // For geo URIs the text before the comma is the latitude and the text up to '?' is the
        // longitude, if both pass AppUtils.isNumeric. For example, geo:48.1,11.5?z=10 shows
        // 48.1/11.5 as a search result. A coordinate with either part equal to 0 is not shown;
        // then text after an '=' past '?' can start a place search.
        Intent intent = this.getIntent();
        Uri geoUri = intent.getData();

        String scheme = intent.getScheme();
        boolean handled = false;

        if (geoUri != null && intent.getScheme() != null) {
            geoUri.toString();
            boolean isGeo = intent.getScheme().compareToIgnoreCase("geo") == 0;

            if (isGeo) {
                String search;
                geoUri.getSchemeSpecificPart();
                geoUri.getQuery();
                if (geoUri.getSchemeSpecificPart() != null) {
                    // zoom?
                    int zoom = geoUri.getSchemeSpecificPart().indexOf('?');
                    int komma = geoUri.getSchemeSpecificPart().indexOf(',');
                    float lat = 0;
                    float lng = 0;

                    if (komma > -1) {
                        String lats = geoUri.getSchemeSpecificPart().substring(0, komma);
                        String lngs;
                        if (zoom > -1) {
                            if (zoom > (komma + 1)) {
                                lngs = geoUri.getSchemeSpecificPart().substring(komma + 1, zoom);
                            } else {
                                lngs = geoUri.getSchemeSpecificPart().substring(komma + 1);
                            }
                        } else

                            lngs = geoUri.getSchemeSpecificPart().substring(komma + 1);

                        if (AppUtils.isNumeric(lats) && AppUtils.isNumeric(lngs)) {
                            lat = Float.parseFloat(lats);
                            lng = Float.parseFloat(lngs);
                            if (lat != 0 && lng != 0) {
                                GeoCoordinate coord = new GeoCoordinate(lat, lng);
                                String lats_ = Float.toString(lat);
                                String lngs_ = Float.toString(lng);

                                if (mapState != null)
                                    mapState.showSearchResult(coord, geoUri.getSchemeSpecificPart(), null);
                                handled = true;
                            }
                        }

                    }
                    // Place search runs only when no coordinate was shown and an '=' follows more
                    // than one character after '?'; the search text is everything after that '='.
                    if (!handled && zoom > -1 && geoUri.getSchemeSpecificPart().indexOf('=', zoom) > zoom + 1) {
                        search = geoUri.getSchemeSpecificPart().substring(geoUri.getSchemeSpecificPart().indexOf('=', zoom) + 1);
                        if (mapState != null)
                            mapState.searchPlaces(search, null, Request.Connectivity.DEFAULT);
                    }
                }

                // Clearing the data makes the URI one-shot, so a later onResume does not handle it
                // again.
                intent.setData(null);
            } else {
                // Any other scheme returns false and leaves the intent data in place.
                if (intent.getScheme().compareToIgnoreCase("google.navigation") != 0) {
                    return handled;
                }
                // google navigation
                if (geoUri.getSchemeSpecificPart() != null) {
                    // For google.navigation, the latitude runs from after the first '=' up to the
                    // comma. For example, q=48.1,11.5 gives 48.1 and 11.5, and without '=' the
                    // latitude starts at index 0. The route runs from AppUtils.getLastLocation to
                    // that point, after clearing waypoint markers and earlier routes.
                    int komma = geoUri.getSchemeSpecificPart().indexOf(',');
                    float lat = 0;
                    float lng = 0;

                    if (komma > -1) {
                        int gleich = geoUri.getSchemeSpecificPart().indexOf('=');
                        String lats = geoUri.getSchemeSpecificPart().substring(gleich + 1, komma);
                        String lngs;
                        int zoom = geoUri.getSchemeSpecificPart().indexOf('?');
                        if (zoom > -1) {
                            if (zoom > (komma + 1)) {
                                lngs = geoUri.getSchemeSpecificPart().substring(komma + 1, zoom);
                            } else {
                                lngs = geoUri.getSchemeSpecificPart().substring(komma + 1);
                            }
                        } else

                            lngs = geoUri.getSchemeSpecificPart().substring(komma + 1);
                        if (AppUtils.isNumeric(lats) && AppUtils.isNumeric(lngs)) {
                            lat = Float.parseFloat(lats);
                            lng = Float.parseFloat(lngs);
                            if (lat != 0 && lng != 0) {
                                GeoCoordinate coord = new GeoCoordinate(lat, lng);
                                String lats_ = Float.toString(lat);
                                String lngs_ = Float.toString(lng);
                                List<RouteWaypoint> wayPoints = new ArrayList<RouteWaypoint>(2);

                                removeWaypointMarker();
                                // The route starts at the service's last location, or its best
                                // known one before the first fix, and ends at the given point.
                                Location startLoc = AppUtils.getLastLocation();
                                wayPoints.add(new RouteWaypoint(
                                        new GeoCoordinate(startLoc.getLatitude(), startLoc.getLongitude())));

                                RouteManager.startCoordinate = new GeoCoordinate(wayPoints.get(0).getOriginalPosition());
                                wayPoints.add(new RouteWaypoint(new GeoCoordinate(lat, lng)));
                                RouteManager.setPoiUpdatesEnabled(true);
                                RouteOverlay.clearRoutes(this);
                                RouteManager.calculateRoute(this, wayPoints, 65535, AppUtils.isVariantEight() ? RouteManager.RerouteMode.YES : RouteManager.RerouteMode.NO, false, null);
                            }
                        }

                    }
                }

                intent.setData(null);
            }
            // handled becomes true for any geo or google.navigation URI, even when no coordinate
            // or search was found.
            handled = true;
        }
        return handled;
    }

    /****
     * Sets the center of the map to the requested, the current or the last
     * (if exists) position, the user had chosen
     *********/
    public final void handleIntentLocation() {
        // With showGpsX and showGpsY extras, the map goes to that point and the extras are removed
        // so it happens only once; x is the longitude and y the latitude. Without them, the info
        // bubble is rebuilt, Play services are checked and the map scheme is applied for the
        // service's last location. Centering then falls back to that location, the saved map
        // position or AppUtils.centerMapOnLocation.
        if (this.map != null && mapState != null) {
            Intent intent = this.getIntent();
            final double x, y;
            final boolean add;

            Location loc = null;

            // Double.MAX_VALUE marks a missing coordinate extra; both extras must be present to
            // count.
            x = intent.getDoubleExtra("showGpsX", Double.MAX_VALUE);
            y = intent.getDoubleExtra("showGpsY", Double.MAX_VALUE);
            add = intent.getBooleanExtra("addNewMarker", true);
            final String markerText = intent.getStringExtra("markerText");

            if (x != Double.MAX_VALUE && y != Double.MAX_VALUE) {
                intent.removeExtra("showGpsX");
                intent.removeExtra("showGpsY");
            } else {
                mapHelper = new InfoBubble(map, this);
                int versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                // Check that Google Play services is available
                boolean servicesAvailable = true;
                // Result codes 1, 2, 3 and 9 get the Play services error dialog, with status 18
                // when services may be updating. Any other non-zero result shows a toast and
                // finishes the activity.
                int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                        this, 12451000);

                if (result != 0) {
                    // user resolvable errors get a dialog
                    if (result == 1 || result == 2 || result == 3 || result == 9) {
                        int status;
                        if (GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(this, result)) {
                            status = 18;
                        } else {
                            status = result;
                        }
                        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, 10001, null);
                        if (dialog != null)
                            dialog.show();
                    } else {
                        Toast.makeText(this, getString(R.string.str_poibasemainactivity_devicenotsupported), Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                    servicesAvailable = false;
                }

                if (servicesAvailable) {
                    if (lastMapCenter != null) {
                        GeoCoordinate lastMapPosition = lastMapCenter.getCoordinate();
                    }
                }

                if (mapState != null) {

                    if (poiwarnerBinder != null)
                        loc = PoiwarnerService.ServiceBinder.getLastLocation();
                    lastCheckTime = mapState.applyMapSchemeForLocation(loc);
                    RouteManager2.INSTANCE.updateAllGroups();
                }
            }
            // Centering runs on a new thread and sets zoom 15 first. With coordinates it shows a
            // destination marker when addNewMarker is true (the default); otherwise it clears the
            // selection and centers with a BOW animation at zoom 17. It ends by loading tiles for
            // the visible bounds.
            Thread centerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    map.setZoomLevel(15);
                    Location loc = null;
                    if (x != Double.MAX_VALUE && y != Double.MAX_VALUE) {
                        if (add) {
                            RouteManager.showDestinationMarker(POIbaseMainActivity.this, map, mapState, new GeoCoordinate(y, x), markerText, Integer.MAX_VALUE, true, RouteManager.RerouteMode.NO);

                        } else {
                            // clearSelection changes views and fragments, so it is posted to the
                            // UI thread from this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    POIbaseMainActivity.this.clearSelection();
                                }
                            });
                            map.setCenter(new GeoCoordinate(y, x), Map.Animation.BOW, 17, 0, -1);
                        }
                    } else {
                        if (poiwarnerBinder != null)
                            loc = PoiwarnerService.ServiceBinder.getLastLocation();
                        if (loc != null)
                            map.setCenter(new GeoCoordinate(loc.getLatitude(), loc.getLongitude()), Map.Animation.NONE);
                        else {
                            int settingsVersion = AppSettings.appStarted;
                            SharedPreferences preferences = PreferencesHelper.getPreferences(POIbaseMainActivity.this);
                            float lastLat = preferences.getFloat("key_lastmappos_lat", 0);
                            float lastLon = preferences.getFloat("key_lastmappos_lon", 0);
                            GeoCoordinate last = null;
                            // A saved position with either part 0 counts as missing; for example,
                            // keys that were never written read back as 0, and the map then falls
                            // back to AppUtils.centerMapOnLocation.
                            if (lastLat != 0 && lastLon != 0)
                                last = new GeoCoordinate(lastLat, lastLon);
                            if (last == null)
                                AppUtils.centerMapOnLocation(map, Map.Animation.NONE);
                            else {
                                last = new GeoCoordinate(last.getLatitude(), last.getLongitude());
                                map.setCenter(last, Map.Animation.NONE);
                            }
                        }
                    }

                    if (AppUtils.isVariantEight()) {
                        mapState.applySelections(null);
                    }
                    mapState.loadTiles(map.getBoundingBox());
                }

            });
            centerThread.start();
        }
    }

    public final void removeWaypointMarker() {
        if (mapHelper != null)
            mapHelper.clearBubble();
        // Removes the marker that mapState's positionMarker reference still points to, if any; the
        // activity's own positionMarker is not touched.
        if (map != null && mapState.positionMarker != null && mapState.positionMarker.get() != null)
            map.removeMapObject(mapState.positionMarker.get());
    }

    @Override
    public final void onPoiChanged(CampingPoi currentPoi) {

    }

    @Override
    public final void clearSelection() {
        // Hides the details panel; position 0 has no effect because setPoiPanelPosition ignores it
        // when visible is false.
        setPoiPanelPosition(false, null, 0);
    }

    @Override
    public final void onPoiSelected(CampingPoi poi) {

    }

    @Override
    public final void onAttachFragment(Fragment fragment) {
        boolean isMapFragment = fragment instanceof MyMapFragment;
    }

    @Override
    public final void onMapClosed() {

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final Map getMap() {
       return map;
    }

    @Override
    public final boolean isMapVisible() {
        return false;
    }

    @Override
    public final boolean isCockpit() {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called prior to the options menu being displayed
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

}
