/*
 * Android service that receives positions from the HERE PositioningManager through
 * PositionListener and runs each one through processLocation. That pipeline matches the position
 * to a road and, with an active route, to the route. It then drives maneuver icons and speech,
 * car-screen updates, speed limit checks, listeners and speed camera checks. Much state is static
 * and shared with the runnables in this package: the overlay, lastCoordinate, lastLocation and the
 * announced maneuver indices. Bound clients fill the listener slots through ServiceBinder and the
 * setters. View work is posted to the main looper; speech and prefetching run on new threads.
 */
package de.calrenix.poibase.services;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.DateTimeWithZone;
import androidx.car.app.model.Distance;
import androidx.car.app.navigation.model.Destination;
import androidx.car.app.navigation.model.Step;
import androidx.car.app.navigation.model.TravelEstimate;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Identifier;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapOffScreenRenderer;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.RouteElement;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.RouteActivity;

import app.alerts.SpeedCamAlert;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.poi.data.FavoriteStore;
import ui.style.BearingUtils;
import maneuvers.ManeuverConverter;
import app.ui2.InfoCircleNaviOverlay;
import app.ui2.OverlayWidget;
import androidx.core.content.ContextCompat;
import prefs.PreferencesHelper;
import app.routing.AppUtils;
import app.routing.FeatureAccess;
import app.routing.GeoUtils;
import app.routing.LocationBuffer;
import app.routing.NotificationHelper;
import app.routing.RouteManager;
import androidx.legacy.content.WakefulBroadcastReceiver;

import warning.PositionUpdate;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.Semaphore;

/**
 * Background service that follows the position and drives warnings, overlays and navigation hints.
 */
public class PoiwarnerService extends Service {

    /**
     * Shared overlay window. It is created in onStartCommand or showOverlay and nulled by
     * removeOverlay. Both worker and main threads read it, so callers copy it into a local before
     * use.
     */
    public static OverlayWidget overlayView;
    /**
     * Last position committed as route progress; the refresher runnables measure the distance
     * moved from it. It is set from the snapped position on route matches, or seeded with the
     * route's first waypoint.
     */
    public static GeoCoordinate lastCoordinate;
    /**
     * Bounds that contain only the single point at latitude 90, longitude 0.
     */
    public static LatLngBounds defaultBounds;
    /**
     * Single permit: processLocation drops an update instead of waiting while another run still
     * holds it.
     */
    public static final Semaphore updateLock;
    public static WeakReference<Activity> activityRef;
    /**
     * Most recent location accepted by processLocation; getBestLocation reuses it while its
     * timestamp is less than 2 s old.
     */
    public static volatile Location lastLocation;
    public static final SpeedCameraWarner audioPlayer;
    public static boolean startPending;
    /**
     * Holds the prefetch adapter only while positioning waits for the map engine, so onDestroy can
     * still remove it.
     */
    public static PrefetchStatusAdapter prefetchListener;
    /**
     * Set once the moving-start signal has been given; onStartCommand clears it.
     */
    public static boolean alertSent;
    /**
     * Created on first use by renderOffScreenMap and reused on later calls, together with the
     * renderer below.
     */
    public static Map offScreenMap;
    public static MapOffScreenRenderer offScreenRenderer;
    /**
     * Counts consecutive moving updates in autostart mode 1 before the start signal fires.
     */
    public static int idleCount;
    /**
     * Buffer created with size 16; each processed, already snapped location is added to it.
     */
    public static final LocationBuffer recentLocations;
    /**
     * Weak reference to the created service, set in onCreate, so holding it does not keep the
     * service alive.
     */
    public static WeakReference<PoiwarnerService> instance;
    /**
     * Index of the maneuver whose advance phrase was spoken, paired with currentAnnouncedIndex for
     * the "now" phrase. A value of -1 means none, and both are reset together whenever route
     * progress is lost.
     */
    public static int lastAnnouncedIndex;
    public static int currentAnnouncedIndex;
    public static final Object stateLock;
    /**
     * Last valid HERE position, wrapped by PositionListener before conversion.
     */
    public static PositionHolder lastPosition;

    /**
     * The primary road-match callback is called on the main thread through NavigationNotifier; the
     * secondary one is called directly on the worker thread.
     */
    public RoadMatchListener primaryRoadListener;
    public RoadMatchListener secondaryRoadListener;
    /**
     * Speed limit displays. When primaryDisplay is null, the overlay receives the updates meant
     * for it.
     */
    public SpeedLimitDisplay primaryDisplay;
    public SpeedLimitDisplay secondaryDisplay;
    public NavigationListener navigationListener;
    public NavigationListener secondaryNavigationListener;
    public SpeedLimitTarget speedLimitTarget;
    /**
     * Identifier of the road on which SpeedLimitUpdater last found a coming limit; it is used to
     * recognise the same target on the next run.
     */
    public Identifier fakeId;
    public final ServiceBinder binder = new ServiceBinder();
    public NavigationScreen autoScreen = null;
    /**
     * Car session callbacks. The session sets autoPositionListener itself; the binder's
     * setListeners sets autoWarningListener and poiHandler. processLocation passes each position on.
     */
    public LocationUpdateListener autoPositionListener;
    public WarningStateListener autoWarningListener;
    public PoiCountListener poiHandler;
    /**
     * 0 before any attempt, 1 when startPositioning had to wait for the map engine, 2 once
     * positioning was started.
     */
    public int positioningState = 0;
    /**
     * PositionListener uses this to keep accepted updates at least 800 ms apart.
     */
    public long lastPositionTime = SystemClock.elapsedRealtime();
    public Timer timer = null;
    public final Object timerLock = new Object();
    /**
     * Keeps prefetchMapData and renderOffScreenMap from overlapping. It is cleared by the render
     * thread, by a failed prefetch request, or by PrefetchStatusAdapter. It is volatile because
     * those run on other threads.
     */
    public volatile boolean prefetching = false;
    /**
     * Road limit last announced as exceeded, or -1 when none is pending.
     */
    public float lastAnnouncedLimit = -1.0F;
    /**
     * Location of the last full SpeedLimitUpdater run; its distance threshold is measured from
     * here.
     */
    public Location lastCheckedLocation = null;
    /**
     * Current road limit in meters per second, as last stored by SpeedLimitUpdater.
     */
    public float currentSpeedLimit = 0.0F;
    /**
     * Elapsed-realtime of the last excess announcement; it enforces the 15 s gap between
     * announcements.
     */
    public long lastSpeechTime = 0L;
    public final CloseVoteReceiver closeReceiver = new CloseVoteReceiver();
    /**
     * Consecutive updates without any road. On the sixth, the limit displays are cleared and the
     * count restarts.
     */
    public int noRoadCount = 0;
    /**
     * Elapsed-realtime of the last accepted processLocation run; it enforces the 333 ms spacing.
     */
    public long lastProcessTime = 0L;
    public final PositionListener positionListener = new PositionListener(this);
    public final PrefetchStatusAdapter prefetchAdapter = new PrefetchStatusAdapter(this);

    static {
        // LatLngBounds.Builder.build needs at least one included point, so a single point is
        // added.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(90.0, 0.0));
        defaultBounds = builder.build();
        updateLock = new Semaphore(1);
        activityRef = null;
        lastLocation = null;
        audioPlayer = new SpeedCameraWarner();
        startPending = false;
        prefetchListener = null;
        alertSent = false;
        offScreenMap = null;
        offScreenRenderer = null;
        idleCount = 0;
        recentLocations = new LocationBuffer(16);
        instance = null;
        lastAnnouncedIndex = -1;
        currentAnnouncedIndex = -1;
        stateLock = new Object();
        lastPosition = null;
    }

    public PoiwarnerService() {
        new LocationListener() {
            @Override
            public final void onLocationChanged(final Location changedLocation) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        PoiwarnerService.this.processLocation(changedLocation);
                    }
                }).start();
            }

            @Override
            public final void onProviderDisabled(String provider) {
            }

            @Override
            public final void onProviderEnabled(String provider) {
            }

            @Override
            @Deprecated
            public final void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }

    /**
     * Removes the shared overlay from the window manager when overlays may be drawn, ignoring any
     * exception. The reference is nulled in every case, so a later showOverlay or onStartCommand
     * creates a fresh widget.
     */
    public static void removeOverlay(Context context) {
        if (overlayView != null) {
            if (OverlayWidget.canDrawOverlays()) {
                try {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
                } catch (Exception ignored) {
                }
            }
            overlayView = null;
        }
    }

    /**
     * Heading from the first to the last geometry point of a road, shifted into 0..359 degrees; -1
     * when the road has fewer than two points. Example: a heading of -45 becomes 315.
     */
    public static int computeRoadBearing(RoadElement roadElement) {
        if (roadElement.getGeometry().size() < 2) return -1;
        List<GeoCoordinate> list = roadElement.getGeometry();
        double doubleValue = BearingUtils.computeHeading(
                new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude()),
                new LatLng(list.get(list.size() - 1).getLatitude(), list.get(list.size() - 1).getLongitude())
        );
        if (doubleValue < 0.0d) doubleValue += 360.0d;
        return (int) doubleValue;
    }

    /**
     * Falls through the sources in order and never returns null. First comes lastLocation if under
     * 2 s old, then the HERE last known position when the map engine is up, then the system's gps,
     * network and passive providers. Last are the preference coordinates, with fixed defaults. A
     * result outside the valid latitude or longitude range is replaced by the first favorite, or
     * by the fixed coordinates if there is none.
     */
    public static Location getBestLocation() {
        if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < 2000L) {
            return lastLocation;
        }
        GeoPosition lastKnownPosition;
        Location location;
        if (MapEngine.isInitialized()
                && (lastKnownPosition = PositioningManager.getInstance().getLastKnownPosition()).isValid()) {
            location = GeoUtils.toLocation(lastKnownPosition);
        } else {
            location = null;
        }
        if (location == null) {
            LocationManager locationManager = (LocationManager) PoibaseApp.getInstance().getSystemService(LOCATION_SERVICE);
            try {
                // Each provider is queried only if it exists. A missing permission is caught,
                // which leaves location null so the preferences are used.
                if (locationManager.getAllProviders().contains("gps")) {
                    location = locationManager.getLastKnownLocation("gps");
                }
                if (location == null && locationManager.getAllProviders().contains("network")) {
                    location = locationManager.getLastKnownLocation("network");
                }
                if (location == null && locationManager.getAllProviders().contains("passive")) {
                    location = locationManager.getLastKnownLocation("passive");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (location == null) {
            // Fall back to the last position stored in the preferences
            PoibaseApp app = PoibaseApp.getInstance();
            SharedPreferences preferences = PreferencesHelper.getPreferences(app);
            location = new Location("readLastGPS");
            location.setLatitude(preferences.getFloat("key_last_gps_lat", 52.520008F));
            location.setLongitude(preferences.getFloat("key_last_gps_lon", 13.404954F));
        }
        // Out-of-range values, such as a longitude of 200 from a stored preference, are not
        // returned.
        if (location.getLongitude() < -180.0d || location.getLongitude() > 180.0d || location.getLatitude() < -90.0d || location.getLatitude() > 90.0d) {
            Location location2 = new Location("readLastGPS");
            ArrayList<FavoriteStore.FavoriteLocation> favorites = FavoriteStore.getFavorites(1);
            if (favorites.size() > 0) {
                FavoriteStore.FavoriteLocation favoriteLocation = favorites.get(0);
                location2.setLatitude(favoriteLocation.lat);
                location2.setLongitude(favoriteLocation.lon);
            } else {
                location2.setLatitude(52.5200080871582d);
                location2.setLongitude(13.404953956604004d);
            }
            return location2;
        }
        return location;
    }

    /**
     * Looks up a drawable by name in the app package. It returns 0 when none exists, which callers
     * treat as "no icon".
     */
    public static int getDrawableId(String str) {
        return PoibaseApp.getInstance().getResources().getIdentifier(str, "drawable", PoibaseApp.getInstance().getPackageName());
    }

    /**
     * Creates and attaches the overlay if absent, applies transparency i, and sizes the widget
     * frame to i2 percent of the shorter screen side. With z, the height gets that size and the
     * width is the height / 2.1; without z, the two are swapped. Example: shorter side 1080 and i2
     * 50 give 540 and 257.
     */
    public static void showOverlay(PoibaseApp poibaseApp, int i, int i2, boolean z) {
        if (overlayView == null) {
            ViewManager windowManager = (WindowManager) poibaseApp.getSystemService(Context.WINDOW_SERVICE);
            overlayView = new OverlayWidget(poibaseApp, z);
            if (windowManager != null) {
                if (windowManager instanceof Activity && ((Activity) windowManager).isFinishing()) {
                    return;
                }
                windowManager.addView(overlayView, overlayView.getLayoutParams());
            }
        }
        overlayView.setTestTransparency(i);
        Display defaultDisplay = ((WindowManager) poibaseApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int min = point.x < point.y ? point.x : point.y;
        FrameLayout frameLayout = overlayView.findViewById(R.id.overlaywidget);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        if (z) {
            layoutParams.width = (int) Math.round((layoutParams.height = (int) Math.round((i2 / 100.0d) * min)) / 2.1d);
        } else {
            layoutParams.height = (int) Math.round((layoutParams.width = (int) Math.round((i2 / 100.0d) * min)) / 2.1d);
        }
        frameLayout.setLayoutParams(layoutParams);
        overlayView.setVisibility(View.VISIBLE);
        frameLayout.requestLayout();
        overlayView.requestLayout();
    }

    /**
     * Starts a low-priority thread that asks the HERE prefetcher for map data in a 2000 by 2000
     * box around the coordinate. prefetching stays true until the request fails at once, or until
     * PrefetchStatusAdapter sees a status other than in-progress. Calls made meanwhile return
     * immediately.
     */
    public final void prefetchMapData(final GeoCoordinate geoCoordinate) {
        if (prefetching || !MapEngine.isInitialized()) return;
        prefetching = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GeoBoundingBox geoBoundingBox = new GeoBoundingBox(geoCoordinate, 2000.0f, 2000.0f);
                if (MapDataPrefetcher.getInstance().fetchMapData(geoBoundingBox).error != MapDataPrefetcher.Request.Error.NONE) {
                    prefetching = false;
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Runs on a low-priority thread. It centres a 2x2 off-screen map at zoom 18 on the coordinate
     * and renders it in blocking mode, creating map and renderer on first use and resuming them
     * later. It then pauses the renderer. Failures are ignored, and the thread clears prefetching
     * when it ends.
     */
    public final void renderOffScreenMap(final GeoCoordinate geoCoordinate) {
        if (prefetching || !MapEngine.isInitialized()) return;
        prefetching = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (offScreenMap != null && offScreenRenderer != null) {
                    try {
                        offScreenMap.setCenter(geoCoordinate, Map.Animation.NONE, 18.0d, 0.0f, offScreenMap.getTilt());
                        offScreenRenderer.resume();
                    } catch (Exception ignored) {
                    }
                } else {
                    offScreenMap = new Map();
                    offScreenMap.setFadingAnimations(false);
                    offScreenRenderer = new MapOffScreenRenderer(PoibaseApp.getInstance());
                    offScreenRenderer.setMap(offScreenMap);
                    offScreenRenderer.setSize(2, 2);
                    offScreenRenderer.setBlockingRendering(true);
                    try {
                        offScreenMap.setCenter(geoCoordinate, Map.Animation.NONE, 18.0d, 0.0f, offScreenMap.getTilt());
                        offScreenRenderer.start();
                    } catch (Exception ignored) {
                    }
                }
                MapOffScreenRenderer renderer = offScreenRenderer;
                if (renderer != null) {
                    try {
                        renderer.pause();
                    } catch (RuntimeException ignored) {
                    }
                }
                prefetching = false;
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Per-position pipeline, called by PositionListener on the positioning callback thread. An
     * update within 333 ms of the last accepted one, or one arriving while another run holds
     * updateLock, is dropped; finally releases the lock. Order matters: route matching and
     * maneuvers come first, then road choice and snapping, which change location in place.
     * Listeners, speed camera checks, prefetching and the autostart signal come last and see the
     * snapped location. Any exception is printed and swallowed.
     */
    public final void processLocation(Location location) {
        if (SystemClock.elapsedRealtime() - lastProcessTime < 333L) return;
        if (!updateLock.tryAcquire()) return;
        try {
            lastProcessTime = SystemClock.elapsedRealtime();
            AppUtils.logEvent("PoiwarnerService", "onLocationChanged");
            // Without a ready map engine or a location nothing is processed, but the 333 ms window
            // has already restarted.
            if (!PoibaseApp.getInstance().isMapEngineReady() || location == null) return;

            boolean isPafProviderActive = PositioningManager.getInstance().isActive();
            lastLocation = location;

            // Outside display mode 2, positions are ignored while the registered activity is a
            // RouteActivity.
            if (de.calrenix.poibase.auto.NavigationHelper.getDisplayMode() != 2) {
                Reference<Activity> reference = activityRef;
                if (reference != null && reference.get() instanceof RouteActivity) {
                    return;
                }
            }

            GeoCoordinate snappedCoordinates = new GeoCoordinate(location.getLatitude(), location.getLongitude());

            // Determine initial road element
            RoadElement matchedRoadElement;
            // With HERE positioning inactive, the road is looked up at the raw coordinate;
            // otherwise the positioning manager's own matched road is used.
            if (!isPafProviderActive) {
                matchedRoadElement = RoadElement.getRoadElement(snappedCoordinates, "GER");
            } else {
                matchedRoadElement = PositioningManager.getInstance().getRoadElement();
            }

            // Speed in km/h; for example, 13.9 m/s gives 50.
            int snappedSpeed = (int) Math.round(GeoUtils.msToKmh(location.getSpeed()));
            RouteManager.RouteElementRef matchedRouteElement = null;
            RoadElement reportedRoadElement = null;

            if (RouteManager.getActiveMapRoute() != null) {
                matchedRouteElement = RouteManager.findRouteElementRef(matchedRoadElement);

                // The matched road is not on the route. Roads in a 50 by 50 box are scanned, and
                // the route road whose nearer endpoint lies closest to the position is kept. Only
                // with HERE positioning inactive does that road also replace matchedRoadElement.
                if (matchedRouteElement == null) {
                    // Pick the nearest road around the position that belongs to the route
                    double minDistance = Double.MAX_VALUE;

                    for (RoadElement nearbyRoad : RoadElement.getRoadElements(new GeoBoundingBox(snappedCoordinates, 50.0f, 50.0f), "GER")) {
                        RouteManager.RouteElementRef candidateMatch = RouteManager.findRouteElementRef(nearbyRoad);

                        if (candidateMatch != null && candidateMatch.match.getRoadElement() != null) {
                            double distFromStart = candidateMatch.match.getRoadElement().getGeometry().get(0).distanceTo(snappedCoordinates);
                            double distFromEnd = candidateMatch.match.getRoadElement().getGeometry().get(candidateMatch.match.getRoadElement().getGeometry().size() - 1).distanceTo(snappedCoordinates);
                            double minDist = distFromEnd < distFromStart ? distFromEnd : distFromStart;

                            if (minDist < minDistance) {
                                if (!isPafProviderActive) {
                                    matchedRoadElement = candidateMatch.match.getRoadElement();
                                }
                                matchedRouteElement = candidateMatch;
                                minDistance = minDist;
                            }
                        }
                    }
                }

                // No usable route match while a car session runs: post CarNavigationUpdater with
                // the distance moved since lastCoordinate and reset both announced indices.
                // lastCoordinate then follows the position if a route reference exists, or is
                // seeded with the route's first waypoint if it is still unset.
                if (matchedRouteElement == null || matchedRouteElement.match.getRoadElement() == null) {
                    if (de.calrenix.poibase.auto.NavigationHelper.isSessionActive()) {
                        GeoCoordinate previousCoordinate = lastCoordinate;
                        if (previousCoordinate != null) {
                            int distance = (int) previousCoordinate.distanceTo(snappedCoordinates);
                            Looper mainLooper = Looper.getMainLooper();
                            new Handler(mainLooper).post(new CarNavigationUpdater(location, distance));
                            currentAnnouncedIndex = -1;
                            lastAnnouncedIndex = -1;
                        }
                        if (matchedRouteElement != null) {
                            lastCoordinate = new GeoCoordinate(snappedCoordinates);
                        } else if (lastCoordinate == null && RouteManager.getActiveMapRoute().getRoute() != null) {
                            lastCoordinate = new GeoCoordinate(RouteManager.getActiveMapRoute().getRoute().getWaypoints().get(0));
                        }
                    }
                } else {
                    // A road limit above 160 km/h is treated as 130.
                    int speedLimit = (int) Math.round(GeoUtils.msToKmh(matchedRouteElement.match.getRoadElement().getSpeedLimit()));
                    if (speedLimit > 160) speedLimit = 130;
                    int rangeDefault;

                    // Both ranges come from estimateDistance, using the higher of limit and speed
                    // with the guidanceSecond and guidanceFirst settings. The default range is at
                    // least 35. With abstractThirdBit2 set, the near range equals the default
                    // range.
                    if (speedLimit != 0 && speedLimit > snappedSpeed) {
                        rangeDefault = Math.max(GeoUtils.estimateDistance(speedLimit, AppSettings.guidanceSecond), 35);
                    } else {
                        rangeDefault = Math.max(GeoUtils.estimateDistance(snappedSpeed, AppSettings.guidanceSecond), 35);
                    }

                    AppSettings.FlagBit nearRangeFlag = AppSettings.abstractThirdBit2;
                    int rangeNear;
                    if (!nearRangeFlag.isFlagSet()) {
                        if (speedLimit != 0 && speedLimit > snappedSpeed) {
                            rangeNear = GeoUtils.estimateDistance(speedLimit, AppSettings.guidanceFirst);
                        } else {
                            rangeNear = GeoUtils.estimateDistance(snappedSpeed, AppSettings.guidanceFirst);
                        }
                    } else {
                        rangeNear = rangeDefault;
                    }

                    // On highways both ranges grow by 300; for example, 150 becomes 450.
                    if (matchedRouteElement.match.getRoadElement().getAttributes().contains(RoadElement.Attribute.HIGHWAY)) {
                        int extra = 300;
                        rangeNear += extra;
                        rangeDefault += extra;
                    }

                    location.getBearing();
                    RouteManager.ManeuverPosition maneuverPosition = RouteManager.findNextManeuver(matchedRouteElement, snappedCoordinates);

                    // An index of -1 means no maneuver lies ahead, so no icon, car step or speech
                    // follows.
                    if (maneuverPosition.index > -1) {
                        Maneuver maneuver = RouteManager.getManeuver(maneuverPosition.index);

                        // Icons, the cockpit info circle and car-screen steps require hasPurchase.
                        if (AppUtils.hasPurchase()) {
                            int iconResId;
                            // The icon is looked up by the maneuver's icon name, then by its
                            // action name. Roundabouts and failed lookups fall back to the turn
                            // name below. For a roundabout turn, the part after the last
                            // underscore becomes the exit label. Example: turn ROUNDABOUT_3 gives
                            // label "3" and looks up ic_navi_roundabout.
                            if (maneuver != null && maneuver.getAction() != Maneuver.Action.ROUNDABOUT) {
                                iconResId = getDrawableId("ic_navi_" + maneuver.getIcon().name().toLowerCase());
                                if (iconResId == 0) {
                                    iconResId = getDrawableId("ic_navi_" + maneuver.getAction().name().toLowerCase());
                                }
                            } else {
                                iconResId = 0;
                            }

                            String unitLabel = null;
                            if (maneuver != null && iconResId == 0) {
                                String turnName = maneuver.getTurn().name();

                                if (turnName.startsWith("ROUNDABOUT")) {
                                    unitLabel = maneuver.getTurn().name().substring(maneuver.getTurn().name().lastIndexOf("_") + 1);
                                    turnName = "ROUNDABOUT";
                                }

                                iconResId = getDrawableId("ic_navi_" + turnName.toLowerCase());
                            }

                            double clampedProgress = 0.0d;
                            String distanceText;
                            String distanceUnit = "m";
                            double distanceValue;
                            int unitType;

                            // The rounded distance picks the text and unit type. Below 1000 it is
                            // meters (type 1); below 10000 it is km with one decimal (type 3),
                            // e.g. 1500 gives "1.5"; otherwise it is whole km (type 2), e.g. 12000
                            // gives "12". With no icon, the text is empty.
                            if (iconResId == 0) {
                                unitType = 1;
                                distanceText = "";
                                distanceValue = 0.0d;
                            } else {
                                int distanceRounded = SpeedCameraWarner.roundDistance(maneuverPosition.distance);
                                distanceValue = distanceRounded;

                                if (distanceRounded < 1000) {
                                    distanceText = Integer.toString(distanceRounded);
                                    unitType = 1;
                                } else {
                                    distanceUnit = "km";

                                    if (distanceRounded < 10000) {
                                        float distanceInKm = distanceRounded / 1000.0f;
                                        distanceText = String.format(Locale.US, "%.1f", distanceInKm);
                                        distanceValue = distanceInKm;
                                        unitType = 3;
                                    } else {
                                        distanceText = Integer.toString(distanceRounded / 1000);
                                        distanceValue = distanceRounded / 1000;
                                        unitType = 2;
                                    }
                                }
                            }

                            Reference<?> reference = BaseActivity.activityRef;
                            CockpitActivity cockpitActivity;
                            // Only a cockpit activity shows the info circle, created on first use.
                            // It is hidden when no icon was found.
                            if (reference != null && reference.get() instanceof CockpitActivity) {
                                cockpitActivity = (CockpitActivity) BaseActivity.activityRef.get();
                            } else {
                                cockpitActivity = null;
                            }

                            if (maneuver != null && cockpitActivity != null) {
                                String actionName = maneuver.getAction().name();
                                String turnNamePart = maneuver.getTurn().name();
                                String iconName = maneuver.getIcon().name();

                                if (cockpitActivity.routeInfoPanel == null) {
                                    cockpitActivity.routeInfoPanel = new InfoCircleNaviOverlay();
                                }

                                InfoCircleNaviOverlay infoPanel = cockpitActivity.routeInfoPanel;

                                if (iconResId != 0) {
                                    infoPanel.show(cockpitActivity, distanceText, distanceUnit, iconResId, unitLabel);
                                } else {
                                    infoPanel.hide(cockpitActivity);
                                }
                            }

                            // The car screen is updated only when a screen is bound and an icon
                            // exists.
                            if (autoScreen != null && iconResId != 0) {
                                RouteManager.RouteSummary routeSummary = RouteManager.summarizeRoute(matchedRouteElement, lastLocation);
                                long roadStartMs;
                                if (matchedRouteElement.match.getRoadElement() != null && matchedRouteElement.match.getRoadElement().getStartTime() != null) {
                                    roadStartMs = matchedRouteElement.match.getRoadElement().getStartTime().getTime();
                                } else {
                                    roadStartMs = -1L;
                                }

                                long maneuverStartMs;
                                if (maneuver != null && maneuver.getStartTime() != null) {
                                    maneuverStartMs = maneuver.getStartTime().getTime();
                                } else {
                                    maneuverStartMs = -1L;
                                }

                                double cappedProgress = 1.0d;
                                double progress;
                                // Progress along the current road is 1 minus the distance to its
                                // last point over its length; for example, 30 m left on a 120 m
                                // road gives 0.75. It is 0 when either start time is missing.
                                if (maneuverStartMs != -1L && roadStartMs != -1L) {
                                    List<GeoCoordinate> geom = matchedRouteElement.match.getRoadElement().getGeometry();
                                    progress = 1.0d - geom.get(geom.size() - 1).distanceTo(snappedCoordinates)
                                            / matchedRouteElement.match.getRoadElement().getGeometryLength();
                                } else {
                                    progress = 0.0d;
                                }

                                ArrayList<Destination> destinations = new ArrayList<>(3);
                                Destination.Builder destBuilder = new Destination.Builder();
                                destBuilder.setName(getString(R.string.routeDestDest));
                                destBuilder.setAddress("");
                                destinations.add(destBuilder.build());
                                ArrayList<Step> steps = new ArrayList<>(2);

                                if (maneuver != null) {
                                    String maneuverDuration = RouteManager.cachedDuration(maneuver);
                                    ArrayList laneList = new ArrayList<>();
                                    // The car step title requires this text; if it is null, this
                                    // throws and the catch at the end of the method drops the rest
                                    // of the run.
                                    Objects.requireNonNull(maneuverDuration);
                                    CarText title = CarText.create(maneuverDuration);
                                    CarText subtitle;

                                    if (maneuver.getRoadNames().size() > 0) {
                                        CharSequence roadName = maneuver.getRoadNames().get(0);
                                        Objects.requireNonNull(roadName);
                                        subtitle = CarText.create(roadName);
                                    } else {
                                        subtitle = CarText.create("");
                                    }

                                    androidx.car.app.navigation.model.Maneuver.Builder maneuverBuilder = new androidx.car.app.navigation.model.Maneuver.Builder(ManeuverConverter.convert(maneuver));
                                    IconCompat iconCompat = IconCompat.createWithResource(PoibaseApp.getInstance(), iconResId);
                                    maneuverBuilder.setIcon(new CarIcon.Builder(iconCompat).build());

                                    // The exit number is parsed from the roundabout label found
                                    // during the icon lookup.
                                    if (unitLabel != null) {
                                        maneuverBuilder.setRoundaboutExitNumber(Integer.parseInt(unitLabel));
                                    }

                                    androidx.car.app.navigation.model.Maneuver carManeuver = maneuverBuilder.build();
                                    steps.add(new Step.Builder(title).setManeuver(carManeuver).setRoad(subtitle.toString()).build());

                                    if (routeSummary != null) {
                                        Distance remainingDist = Distance.create(routeSummary.displayValue, routeSummary.unitType);

                                        // A negative remaining trip duration is shown as 0
                                        // seconds.
                                        if (routeSummary.durationSeconds < 0) {
                                            routeSummary.durationSeconds = 0;
                                        }

                                        DateTimeWithZone arrivalTime = de.calrenix.poibase.auto.NavigationHelper.dateTimeAfter(routeSummary.durationSeconds);
                                        TravelEstimate.Builder tripBuilder = new TravelEstimate.Builder(remainingDist, arrivalTime);
                                        long remainingSeconds = routeSummary.durationSeconds;
                                        // The car library accepts only non-negative times or -1
                                        // for unknown; the check repeats that rule before the
                                        // builder call.
                                        if (remainingSeconds < 0L && remainingSeconds != -1L) {
                                            throw new IllegalArgumentException("Remaining time must be a larger than or equal to zero, or set to REMAINING_TIME_UNKNOWN");
                                        }
                                        tripBuilder.setRemainingTimeSeconds(remainingSeconds);
                                        TravelEstimate tripEstimate = tripBuilder.build();
                                        Distance maneuverDist = Distance.create(distanceValue, unitType);

                                        TravelEstimate maneuverEstimate;
                                        if (roadStartMs != -1L && maneuverStartMs != -1L) {
                                            // Progress is clamped into 0..1, first above through
                                            // cappedProgress, then below through clampedProgress.
                                            if (!(progress > 1.0d)) {
                                                cappedProgress = progress;
                                            }
                                            if (!(cappedProgress < 0.0d)) {
                                                clampedProgress = cappedProgress;
                                            }

                                            // Time to the maneuver, reduced by the part of the current road already driven
                                            int timeSeconds = (int) ((maneuverStartMs - roadStartMs) / 1000L);
                                            // The time to the maneuver is reduced by the clamped
                                            // share of the current road's own duration, which is
                                            // the next road's start minus this road's start.
                                            // Example: 90 s to the maneuver, a 20 s road and
                                            // progress 0.5 give 80 s.
                                            RouteElement nextElement = RouteManager.getRouteElement(matchedRouteElement.elementIndex + 1);

                                            if (nextElement != null && nextElement.getRoadElement() != null && nextElement.getRoadElement().getStartTime() != null) {
                                                timeSeconds = (int) (timeSeconds - (nextElement.getRoadElement().getStartTime().getTime() / 1000L - roadStartMs / 1000L) * clampedProgress);
                                            }

                                            DateTimeWithZone maneuverArrival = de.calrenix.poibase.auto.NavigationHelper.dateTimeAfter(timeSeconds);
                                            TravelEstimate.Builder maneuverBuilder2 = new TravelEstimate.Builder(maneuverDist, maneuverArrival);
                                            long maneuverSeconds;
                                            // A negative result becomes -1, the library's unknown
                                            // value.
                                            if (timeSeconds >= 0) {
                                                maneuverSeconds = timeSeconds;
                                            } else {
                                                maneuverSeconds = -1L;
                                            }
                                            if (maneuverSeconds < 0L && maneuverSeconds != -1L) {
                                                throw new IllegalArgumentException("Remaining time must be a larger than or equal to zero, or set to REMAINING_TIME_UNKNOWN");
                                            }
                                            maneuverBuilder2.setRemainingTimeSeconds(maneuverSeconds);
                                            maneuverEstimate = maneuverBuilder2.build();
                                        } else {
                                            maneuverEstimate = null;
                                        }

                                        NavigationScreen screen = autoScreen;
                                        if (screen != null) {
                                            screen.updateRouteState(true, false, destinations, steps, maneuverDuration, maneuverDuration + RouteManager.describeNextRoad(maneuver), iconResId, tripEstimate, maneuverDist, maneuverEstimate, true);
                                        }
                                    }
                                }

                                // lastCoordinate advances here only when the car screen got an
                                // update.
                                lastCoordinate = new GeoCoordinate(snappedCoordinates);
                            }
                        }

                        // Speech needs abstractSecondBit536870912 clear, not both
                        // abstractThirdBit2 and abstractThirdBit4 set, and the maneuver within the
                        // near range. It runs on its own thread, with the default range as the
                        // "now" threshold and the near range as the chaining limit.
                        if (!AppSettings.abstractSecondBit536870912.isFlagSet()
                                && (!nearRangeFlag.isFlagSet() || !AppSettings.abstractThirdBit4.isFlagSet())
                                && maneuverPosition.distance <= rangeNear) {
                            new Thread(new ManeuverSpeechRunnable(maneuverPosition, rangeDefault, maneuver, rangeNear)).start();
                        }
                    }
                }
            }

            // Without a route, look a few meters to the side for a road running in the driving direction
            GeoCoordinate offsetCoordinate;
            // This needs no route match, HERE positioning off, more than 4 km/h, and a road not
            // marked DIR_BOTH. The probe point lies 3 m to the right of the heading, at bearing +
            // 90 wrapped below 360. The probed road replaces the match if its bearing is within 30
            // degrees of the heading or of its reverse, or if its bearing cannot be computed.
            // Otherwise the probe point is dropped.
            if (matchedRouteElement == null && !isPafProviderActive && snappedSpeed > 4 && matchedRoadElement != null && !matchedRoadElement.getAttributes().contains(RoadElement.Attribute.DIR_BOTH)) {
                float bearing = location.getBearing() + 90.0f;
                float bearingDeg = bearing >= 360.0f ? bearing - 360.0f : bearing;
                offsetCoordinate = BearingUtils.destinationPoint(3.0d, bearingDeg, snappedCoordinates);
                RoadElement offsetRoadElement = RoadElement.getRoadElement(offsetCoordinate, "GER");

                if (offsetRoadElement != null && offsetRoadElement.getGeometry().size() > 1) {
                    int roadBearing = computeRoadBearing(offsetRoadElement);

                    if (roadBearing != -1) {
                        int diff = GeoUtils.bearingDifference(roadBearing, (int) location.getBearing());
                        // A difference of 175 counts as aligned (|175 - 180| < 30); one of 90 does
                        // not.
                        boolean bearingAligned = diff > 30 ? Math.abs(diff - 180) < 30 : true;
                        if (!bearingAligned) {
                            offsetCoordinate = snappedCoordinates;
                        } else {
                            matchedRoadElement = offsetRoadElement;
                        }
                    } else {
                        matchedRoadElement = offsetRoadElement;
                    }
                } else {
                    offsetCoordinate = snappedCoordinates;
                }
            } else {
                offsetCoordinate = snappedCoordinates;
            }

            GeoCoordinate snappedPos = new GeoCoordinate(location.getLatitude(), location.getLongitude());

            boolean reportRoad = true;
            // A found road resets noRoadCount. Its bearing is checked only without a route match,
            // using the same 30-degree rule as above.
            if (matchedRoadElement != null) {
                noRoadCount = 0;
                int currentBearing;
                if (matchedRouteElement != null) {
                    currentBearing = -1;
                } else {
                    currentBearing = computeRoadBearing(matchedRoadElement);
                }
                boolean bearingAligned = true;
                if (currentBearing != -1) {
                    int angleDiff = GeoUtils.bearingDifference(currentBearing, (int) location.getBearing());
                    if (angleDiff > 30) {
                        bearingAligned = Math.abs(angleDiff - 180) < 30;
                    }
                }

                if (!bearingAligned) {
                    // A road against the driving direction is only reported while HERE positioning is active
                    reportRoad = isPafProviderActive;
                } else {
                    EnumSet<RoadElement.Attribute> attrList = matchedRoadElement.getAttributes();
                    if (attrList != null) {
                        // A road without any direction attribute keeps the raw position. Otherwise
                        // location is snapped onto the road geometry from the offset coordinate,
                        // with threshold 50 on the route and 20 off it. Because location is
                        // changed in place, everything after this sees the snapped coordinates.
                        if (!attrList.contains(RoadElement.Attribute.DIR_BOTH) && !attrList.contains(RoadElement.Attribute.DIR_BACKWARD) && !attrList.contains(RoadElement.Attribute.DIR_FORWARD)) {
                            attrList.toString();
                        } else {
                            int bearingCheckThreshold = matchedRouteElement != null ? 50 : 20;
                            snappedPos = GeoUtils.snapToPath(matchedRoadElement.getGeometry(), offsetCoordinate, bearingCheckThreshold);
                            location.setLatitude(snappedPos.getLatitude());
                            location.setLongitude(snappedPos.getLongitude());
                        }
                    }
                    // The speed limit check runs on the main thread, only with subscription access
                    // and only for roads that passed the bearing check.
                    if (FeatureAccess.hasSubscriptionAccess()) {
                        Looper mainLooper = Looper.getMainLooper();
                        new Handler(mainLooper).post(new SpeedLimitUpdater(location, matchedRoadElement, matchedRouteElement, this));
                    }
                }
            } else if (++noRoadCount > 5) {
                noRoadCount = 0;

                Looper mainLooper = Looper.getMainLooper();
                Handler handler = new Handler(mainLooper);
                Runnable resetTask = new Runnable() {
                    @Override
                    public void run() {
                        lastAnnouncedLimit = -1.0f;
                        if (secondaryDisplay != null) {
                            secondaryDisplay.setSpeedDisplay(0, false, false);
                        }
                        if (primaryDisplay != null) {
                            primaryDisplay.setSpeedDisplay(0, false, false);
                        } else if (overlayView != null) {
                            overlayView.setSpeedDisplay(0, false, false);
                        }
                        if (secondaryDisplay != null) {
                            secondaryDisplay.setSpeedLimitInfo(-1, -1, -1);
                        }
                        if (primaryDisplay != null) {
                            primaryDisplay.setSpeedLimitInfo(-1, -1, -1);
                        } else if (overlayView != null) {
                            overlayView.setMaxSpeedAnnounce(-1, -1, -1);
                        }
                    }
                };
                handler.post(resetTask);
            }
            // A road rejected by the bearing check reaches the listeners as null.
            if (reportRoad) {
                reportedRoadElement = matchedRoadElement;
            }

            recentLocations.add(location);
            // With no primary display but with an overlay and pro access, route progress is
            // refreshed through AutoRouteRefresher. lastCoordinate then follows route matches.
            if (primaryDisplay == null && overlayView != null && FeatureAccess.isPro()) {
                if (RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute() != null) {
                    Looper mainLooper2 = Looper.getMainLooper();
                    new Handler(mainLooper2).post(new AutoRouteRefresher(snappedPos, snappedSpeed, location));
                }
                if (matchedRouteElement != null) {
                    lastCoordinate = new GeoCoordinate(snappedPos);
                }
            }
            // The primary road listener runs on the main thread. The secondary one and the car
            // session's listeners run on this worker thread. All receive the same location and
            // road.
            if (primaryRoadListener != null) {
                Looper mainLooper3 = Looper.getMainLooper();
                new Handler(mainLooper3).post(new NavigationNotifier(location, reportedRoadElement, matchedRouteElement, this));
            }
            RoadMatchListener roadListener = secondaryRoadListener;
            if (roadListener != null) {
                roadListener.onRoadMatched(location, reportedRoadElement, matchedRouteElement);
            }
            // The car session's listeners are called on the worker thread as well.
            LocationUpdateListener locationListener = autoPositionListener;
            if (locationListener != null) {
                locationListener.updateLocation(location, reportedRoadElement, matchedRouteElement);
            }
            PoiCountListener countListener = poiHandler;
            if (countListener != null) {
                countListener.onPositionChanged(location, new PositionUpdate(de.calrenix.poibase.auto.NavigationHelper.getDisplayMode()));
            }

            // The speed camera check and everything after it need a logged-in user. The check runs
            // on its own thread, with the current listener and display slots copied into it.
            if (lastLocation != null && FeatureAccess.hasUserLogin()) {
                SpeedCamUpdateThread speedCamUpdateThread = new SpeedCamUpdateThread();
                speedCamUpdateThread.location = lastLocation;
                speedCamUpdateThread.reference = matchedRouteElement;
                speedCamUpdateThread.poiTracker = audioPlayer;
                speedCamUpdateThread.listener1 = primaryDisplay;
                speedCamUpdateThread.listener2 = secondaryDisplay;
                speedCamUpdateThread.warner1 = navigationListener;
                speedCamUpdateThread.warner2 = secondaryNavigationListener;
                speedCamUpdateThread.setPoiwarnerService(this);
                speedCamUpdateThread.start();

                // Map data around the offset coordinate is fetched only when the service is
                // running, abstractBit16777216 is clear, no road was reported, and the user is
                // either not premium or online use is enabled. Licensed users prefetch; others
                // render off-screen.
                if (PoibaseApp.serviceRunning && !AppSettings.abstractBit16777216.isFlagSet() && reportedRoadElement == null
                        && (!FeatureAccess.isPremium() || MapEngine.isOnlineEnabled())) {
                    if (FeatureAccess.isLicensed()) {
                        prefetchMapData(offsetCoordinate);
                    } else {
                        renderOffScreenMap(offsetCoordinate);
                    }
                }
                if (PoibaseApp.serviceRunning) {
                    // Autostart modes 1 and 3 give a one-time signal. Mode 3 fires on its first
                    // pass here. Mode 1 needs more than 5 km/h on consecutive updates: idleCount
                    // counts 0 to 7, so the signal fires on the eighth moving update. Any slower
                    // update resets the count.
                    int mode = AppSettings.autostartMode;
                    if ((mode == 1 || mode == 3) && !alertSent) {
                        if (!(GeoUtils.msToKmh(lastLocation.getSpeed()) > 5.0d) && AppSettings.autostartMode != 3) {
                            idleCount = 0;
                        } else {
                            // Moving: confirm after several updates before signalling the background start
                            if (AppSettings.autostartMode != 3) {
                                int count = idleCount;
                                if (count <= 6) {
                                    idleCount = count + 1;
                                    return;
                                }
                            }
                            alertSent = true;
                            // With the screen off, the user is told by speech if abstractBit4096
                            // is set. Otherwise a non-repeating vibration of three 180 ms pulses
                            // is used.
                            if (!AppUtils.isScreenOn()) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AppSettings.abstractBit4096.isFlagSet()) {
                                            SpeedCameraWarner player = audioPlayer;
                                            if (player != null) {
                                                player.announceText(R.raw.hg, PoibaseApp.getInstance().getString(R.string.snd_backgroundactivated));
                                            }
                                        } else {
                                            Vibrator vibrator = (Vibrator) PoiwarnerService.this.getSystemService(VIBRATOR_SERVICE);
                                            if (vibrator.hasVibrator()) {
                                                vibrator.vibrate(new long[]{0L, 180L, 80L, 180L, 80L, 180L}, -1);
                                            }
                                        }
                                    }
                                }).start();
                            }
                            // The overlay is shown on the main thread when overlayShow is 0.
                            if (overlayView != null && AppSettings.overlayShow == 0) {
                                Looper mainLooper4 = Looper.getMainLooper();
                                new Handler(mainLooper4).post(new OverlayShowRunnable());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            updateLock.release();
        }
    }

    /**
     * Starts HERE positioning with GPS and network. If the map engine is not ready, it records
     * state 1 so ServiceBinder.onMapReady can retry. Without fine location permission on API 23+,
     * it returns and leaves the state unchanged. The manager holds PositionListener only through a
     * weak reference, so the final field keeps it alive. Map matching is enabled only with
     * hasPurchase.
     */
    public final void startPositioning(boolean reset) {
        if (!MapEngine.isInitialized()) {
            positioningState = 1;
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        PositionListener posListener = positionListener;
        if (reset) {
            PositioningManager.getInstance().addListener(new WeakReference<>(posListener));
        } else {
            PositioningManager.getInstance().addListener(new WeakReference<>(posListener));
        }
        if (AppUtils.hasPurchase()) {
            PositioningManager.getInstance().setMapMatchingEnabled(true);
        }
        MapDataPrefetcher.getInstance().addListener(this.prefetchAdapter);
        positioningState = 2;
        if (reset) {
            PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
            return;
        }
        PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
    }

    /**
     * Binding hides the overlay, leaves the foreground state and cancels notification 55. The
     * returned binder gives clients direct access to this instance.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }
        stopForeground(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance().getNotificationManager().cancel(55);
        } else {
            ((NotificationManager) PoibaseApp.getInstance().getSystemService(NOTIFICATION_SERVICE)).cancel(55);
        }
        return this.binder;
    }

    /**
     * After a configuration change, the overlay is moved to the position stored for the current
     * rotation, if overlay permission is granted.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        OverlayWidget overlay = overlayView;
        if (overlay != null && OverlayWidget.checkOverlayPermission()) {
            Point overlayPosition = AppSettings.overlayPosition.getForRotation(this);
            WindowManager.LayoutParams createLayoutParams = OverlayWidget.createLayoutParams(this, overlayPosition.x, overlayPosition.y);
            ((WindowManager) PoibaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(overlay, createLayoutParams);
        }
    }

    /**
     * Seeds lastLocation so readers have a position before the first fix, listens for close_vote,
     * and publishes the instance.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        lastLocation = getBestLocation();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.closeReceiver, new IntentFilter("close_vote"));
        instance = new WeakReference<>(this);
    }

    /**
     * Positioning and prefetch listeners are removed only if the map engine was initialised. The
     * method then leaves the foreground, removes the overlay, marks vehicle and service state off,
     * completes the wakeful start intent if one exists, and unregisters the receiver.
     */
    @Override
    public final void onDestroy() {
        if (MapEngine.isInitialized()) {
            PositioningManager.getInstance().stop();
            PositioningManager.getInstance().removeListener(this.positionListener);
            MapDataPrefetcher.getInstance().removeListener(this.prefetchAdapter);
            MapDataPrefetcher.getInstance().removeListener(prefetchListener);
        }
        stopForeground(true);
        removeOverlay(this);
        ActivityRecognitionIntentService.inVehicle = false;
        PoibaseApp.serviceRunning = false;
        Intent serviceIntent = PoibaseApp.serviceIntent;
        if (serviceIntent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(serviceIntent);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.closeReceiver);
        super.onDestroy();
    }

    /**
     * Starts positioning now, or sets startPending until the map engine is ready; in that case the
     * adapter stays in prefetchListener for cleanup. It builds the persistent notification, whose
     * tap sends the on/off broadcast, enters the foreground with id 1337, and creates the overlay
     * if it is absent. Modes other than 0 and 3 add SET_ON_OFF and use the deactivate text.
     */
    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        super.onStartCommand(intent, i, i2);
        idleCount = 0;
        prefetchListener = this.prefetchAdapter;
        if (MapEngine.isInitialized()) {
            prefetchListener = null;
            startPositioning(false);
        } else {
            startPending = true;
        }
        Intent intent2 = new Intent(PoibaseApp.getInstance().getApplicationContext(), NotificationBroadcaseReceiver.class);
        intent2.putExtra("SET_BG_ON_OFF", 0);
        String string;
        if (AppSettings.autostartMode != 0 && AppSettings.autostartMode != 3) {
            intent2.putExtra("SET_ON_OFF", 0);
            string = PoibaseApp.getInstance().getString(R.string.exit_and_deactivate_startagent);
        } else {
            string = PoibaseApp.getInstance().getString(R.string.exit_and_close_overlay_widget);
        }
        intent2.setAction("POIbaseAgent_onoff");
        PendingIntent broadcast = PendingIntent.getBroadcast(PoibaseApp.getInstance().getApplicationContext(), 0, intent2, 201326592);
        int sdkInt = Build.VERSION.SDK_INT;
        Notification x2;
        if (sdkInt >= Build.VERSION_CODES.O) {
            Notification.Builder builder = NotificationHelper.getInstance().buildBackgroundNotification(PoibaseApp.getInstance().getString(R.string.poibase_backgroundmonitoring), string, broadcast);
            builder.setAutoCancel(false);
            if (AppSettings.autostartMode == 0 && sdkInt >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }
            x2 = builder.build();
        } else {
            x2 = new Notification.Builder(this).setContentTitle(PoibaseApp.getInstance().getString(R.string.poibase_backgroundmonitoring)).setContentText(string).setContentIntent(broadcast).setLargeIcon(BitmapFactory.decodeResource(PoibaseApp.getInstance().getResources(), R.drawable.ic_launcher)).setSmallIcon(R.drawable.ic_settings_speedcam).build();
        }
        x2.flags |= 32;
        startForeground(1337, x2);
        // A new overlay starts invisible. It is shown only while the service runs with
        // autostartType other than 2 and overlayShow 0, and it is attached only when overlays may
        // be drawn.
        if (overlayView == null) {
            ViewManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            overlayView = new OverlayWidget(this);
            overlayView.setVisibility(View.INVISIBLE);
            if (PoibaseApp.serviceRunning && AppSettings.autostartType != 2 && AppSettings.overlayShow == 0) {
                overlayView.setVisibility(View.VISIBLE);
            }
            if (OverlayWidget.canDrawOverlays()) {
                windowManager.addView(overlayView, overlayView.getLayoutParams());
            }
        }
        // Independently of creation, autostartType 3 or overlayShow 0 makes the overlay visible
        // while the service runs.
        if (PoibaseApp.serviceRunning && (AppSettings.autostartType == 3 || AppSettings.overlayShow == 0)) {
            overlayView.setVisibility(View.VISIBLE);
        }
        // Each start command re-arms the one-time moving-start signal.
        alertSent = false;
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance().getNotificationManager().cancel(55);
        } else {
            ((NotificationManager) PoibaseApp.getInstance().getSystemService(NOTIFICATION_SERVICE)).cancel(55);
        }

        return 1;
    }

    /**
     * The cockpit's listeners take the primary slots; null detaches them.
     */
    public final void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    public final void setSpeedDisplay(SpeedLimitDisplay display) {
        primaryDisplay = display;
    }

    public final void setRoadListener(RoadMatchListener listener) {
        primaryRoadListener = listener;
    }

    /**
     * Leaves the foreground only when the unbinding intent carries androidAutoStart set to true.
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        if (intent.getBooleanExtra("androidAutoStart", false)) {
            stopForeground(true);
        }
        return super.onUnbind(intent);
    }

    @Override
    public final void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    public static final class PositionHolder {
        public GeoPosition position = null;

        public PositionHolder(GeoPosition geoPosition) {
            this.position = geoPosition;
        }
    }

    /**
     * Binder returned by onBind. Clients use it to reach this instance and to track which
     * connection owns the car session's callbacks.
     */
    public final class ServiceBinder extends Binder {
        public Object tag;
        public Object extraObject = null;
        public final PoiwarnerService service = PoiwarnerService.this;

        public PoiwarnerService getService() {
            return service;
        }

        /**
         * Sets the car session's warning and POI callbacks; (null, null) detaches them.
         */
        public final void setListeners(WarningStateListener warningListener, PoiCountListener poiCountListener) {
            service.autoWarningListener = warningListener;
            service.poiHandler = poiCountListener;
        }

        /**
         * Remembers the connection whose client owns the listeners, like extraObject.
         */
        public final void addConnection(ServiceConnection connection) {
            extraObject = connection;
        }

        /**
         * True when the connection is still the one that owns the listeners; it is then forgotten,
         * so the caller clears the listeners. A newer connection's listeners are left in place.
         */
        public final boolean removeConnection(ServiceConnection connection) {
            if (extraObject != connection) {
                return false;
            }
            extraObject = null;
            return true;
        }

        /**
         * Starts positioning once the map engine is ready, if it had to wait for it.
         */
        public final void onMapReady() {
            if (service.positioningState == 1) {
                service.startPositioning(false);
            }
        }

        /**
         * Returns a copy, so callers cannot change the shared lastLocation; it returns null before
         * any location exists.
         */
        public static Location getLastLocation() {
            if (PoiwarnerService.lastLocation == null) {
                return null;
            }
            return new Location(PoiwarnerService.lastLocation);
        }

        /**
         * Records the activity weakly, which processLocation checks for RouteActivity, then starts
         * positioning.
         */
        public final void registerActivity(BaseActivity baseActivity) {
            PoiwarnerService.activityRef = new WeakReference<>(baseActivity);
            PoiwarnerService.this.startPositioning(false);
        }
    }

    public interface NavigationListener {
        void onNavigationUpdate(Location location, SpeedCamAlert speedCamAlert);
    }

    /**
     * Receives every position processLocation handled, with its road and route match.
     */
    public interface LocationUpdateListener {
        void updateLocation(Location location, RoadElement roadElement, RouteManager.RouteElementRef routeElementRef);
    }

    public interface WarningStateListener {
        void onWarningCount(int now, int roa, int drivingBan);

        void onStateChanged(boolean enabled, int poiLevel, boolean muted);

        void onWarningsUpdated(List<PositionUpdate> list);
    }

    public interface PoiCountListener {
        void onPositionUpdate(GeoCoordinate geoCoordinate, int level);

        void onPositionChanged(Location location, PositionUpdate update);

        void stopRendering();
    }

    /**
     * Speed surface of a client. When no primary display is attached, the overlay receives the
     * same values through setSpeedDisplay and setMaxSpeedAnnounce. Calling setSpeedLimitInfo(-1,
     * -1, -1) clears the coming-limit display.
     */
    public interface SpeedLimitDisplay {
        void setSpeedDisplay(int i, boolean z, boolean z1);

        void setDestinations(ArrayList<SpeedCamAlert> arrayList);

        void setSpeedLimitInfo(int i, int i2, int i3);

        void setSpeedLimitTarget(GeoCoordinate geoCoordinate, int i);
    }

    public interface RoadMatchListener {
        void onRoadMatched(Location location, RoadElement roadElement, RouteManager.RouteElementRef routeElementRef);
    }

    /**
     * End point and initial distance of the coming speed limit. SpeedLimitUpdater keeps one
     * instance and overwrites it for each new target.
     */
    public static final class SpeedLimitTarget {
        public GeoCoordinate coordinate;
        public int distance;
    }
}
