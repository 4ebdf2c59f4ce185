/*
 * Keeps a shared, longitude-sorted cache of speed cameras around the vehicle and reloads it from
 * the POI API when the vehicle leaves the loaded area or after fifteen minutes. It turns the cache
 * into warnings, display lists and a notification. Each run first chooses between a full area load
 * and an incremental refetch, then pages through the API in blocks of 5000, then asks the
 * SpeedCameraWarner for the cameras ahead and hands them to the attached listeners. The cache,
 * search bounds and fetch times are static, so all instances share them, and runLock lets only one
 * run work at a time. The static helpers edit the same cache under its lock and keep the bitmap
 * cache in step.
 */
package de.calrenix.poibase.services;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import app.outline.c_2;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import app.routing.AppUtils;
import app.routing.FeatureAccess;
import app.routing.GeoUtils;
import app.routing.PointIndex;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.routing.RouteOverlay2;
import app.routing.SpeedCamNotifier;

import app.alerts.SpeedCamAlert;
import app.alerts.SpeedcamDisplayUpdater;

import app.poi.data.CampingPoi;
import app.poi.data.PendingRequest;
import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiQuery;
import app.poi.data.PoiRequest;

import ui.style.BearingUtils;

import iconcache.IconCaches;
import iconcache.PoiIconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpeedCamUpdateThread extends Thread {

    /**
     * Collects and ranks cameras from poiCache along the current location; run reads its
     * warnedCameras and its sorted list.
     */
    public SpeedCameraWarner poiTracker;
    public PoiwarnerService.SpeedLimitDisplay listener2;
    public PoiwarnerService.NavigationListener warner1;
    public PoiwarnerService.NavigationListener warner2;
    public PoiwarnerService.SpeedLimitDisplay listener1;
    public RouteManager.RouteElementRef reference;
    public PoiwarnerService poiwarnerService;
    /**
     * A single permit shared by every instance; a run that cannot take it returns at once without
     * doing anything.
     */
    public static final Semaphore runLock;

    /**
     * Must be set before run, since isBoundsChanged reads it without a null check.
     */
    public Location location = null;

    /**
     * The last area requested from the API, reaching 20000 from the location in each compass
     * direction; an incremental refetch reuses it as its query box.
     */
    public static LatLngBounds searchBounds;
    /**
     * Entries are looked up by longitude with Collections.binarySearch, which only finds them
     * while the list stays ordered by the PointEntry comparison. Removals and clears here take the
     * index's lock.
     */
    public static final PointIndex poiCache;
    public static final SpeedCamNotifier notificationState;

    /**
     * Static times shared across runs. They are written from the first page of an area query, or
     * when the first-request clock is started.
     */
    public static final class FetchTimes {
        /**
         * The parsed server timestamp of the last area load, used as the since bound of the next
         * incremental refetch.
         */
        public static long serverTime;
        /**
         * SystemClock.elapsedRealtime in milliseconds of the last timed load; zero means no load
         * has been timed yet.
         */
        public static long lastRequestTime;
    }

    /**
     * Removes the cache entry whose longitude equals the POI's, then drops the POI from the bitmap
     * cache. It passes the current map controller when a map holder exists, else null. A missing
     * entry is skipped because binarySearch then returns a negative index.
     */
    public static void evictPoi(SpeedCamUpdateThread thread, CampingPoi poi) {
        Object poiLock = poiCache.lock;

        synchronized (poiLock) {
            int idx = Collections.binarySearch(poiCache.entries, new PointIndex.PointEntry(poi.longitude));
            if (idx >= 0) {
                poiCache.entries.remove(idx);
            }
        }

        MapPoiController mapFragment = null;
        if (PoibaseApp.getInstance().mapHolder != null) {
            mapFragment = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
        }

        IconCaches.bitmapCache.removePoi(mapFragment, poi);
    }

    /**
     * Re-registers a POI after a position report. With unchanged coordinates the old object is
     * reused: lastIndex is set to its own id, and its bitmap is removed and cached again.
     * Otherwise a new POI is built at the new position with the old categories and activity time,
     * the given direction ids and a fresh id from the bitmap cache. Its lastIndex keeps the old
     * id, so for a moved copy lastIndex differs from poiId.
     */
    public static void updatePoi(double longitude, double latitude, CampingPoi oldPoi, ArrayList<Integer> directionIds) {
        if (oldPoi.longitude == longitude && oldPoi.latitude == latitude) {
            oldPoi.lastIndex = oldPoi.poiId;
            IconCaches.bitmapCache.removePoi(null, oldPoi);
            IconCaches.bitmapCache.cachePoi(oldPoi);
            poiCache.add(oldPoi);
        } else {
            CampingPoi newPoi = new CampingPoi();
            newPoi.longitude = longitude;
            newPoi.latitude = latitude;
            newPoi.createdTime = oldPoi.getLastActivityTime();
            newPoi.categoryIds = oldPoi.categoryIds;
            newPoi.directionIds = directionIds;
            newPoi.lastIndex = oldPoi.poiId;
            newPoi.poiId = IconCaches.bitmapCache.nextId();
            IconCaches.bitmapCache.cachePoi(newPoi);
            poiCache.add(newPoi);
        }
    }

    /**
     * Returns the cached POI whose longitude equals the argument, or null when none matches. An
     * ArrayIndexOutOfBoundsException during the search also yields null.
     */
    public static CampingPoi findPoi(double longitude) {
        int idx = -1;
        try {
            idx = Collections.binarySearch(poiCache.entries, new PointIndex.PointEntry(longitude));
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return idx >= 0 ? poiCache.entries.get(idx).point : null;
    }


    /**
     * Removes the entry at this longitude. When no entry exists, a placeholder holding only that
     * longitude is used, so the locked removal search still runs and simply finds nothing.
     */
    public static void discardPoi(double longitude) {
        CampingPoi oldPoi;

        int idx = -1;
        try {
            idx = Collections.binarySearch(poiCache.entries, new PointIndex.PointEntry(longitude));
        } catch (ArrayIndexOutOfBoundsException e) {}
        if (idx >= 0) {
            try {
                oldPoi = poiCache.entries.get(idx).point;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                oldPoi = null;
            }
        } else {
            oldPoi = null;
        }
        if (oldPoi == null) {
            oldPoi = new CampingPoi();
            oldPoi.longitude = longitude;
        }
        Object poiLock = poiCache.lock;
        synchronized (poiLock) {
            int removeIdx = Collections.binarySearch(poiCache.entries, new PointIndex.PointEntry(oldPoi.longitude));
            if (removeIdx >= 0) {
                poiCache.entries.remove(removeIdx);
            }
        }
        // The bitmap is dropped only for a POI that was actually found and whose lastIndex differs
        // from its poiId, as updatePoi sets for a moved copy.
        if (idx >= 0 && oldPoi.lastIndex != oldPoi.poiId) {
            IconCaches.bitmapCache.removePoi(null, oldPoi);
        }
    }

    /**
     * Builds a box around the location whose half-size is the warning distance for the current
     * speed, floored at 30 after msToKmh so slow or standing vehicles still look ahead. Returns
     * true when its northeast or southwest corner falls outside PoiwarnerService.defaultBounds,
     * meaning the loaded area no longer covers the warning range.
     */
    public final boolean isBoundsChanged() {
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        double distance = GeoUtils.estimateDistance(Math.max((int) GeoUtils.msToKmh(location.getSpeed()), 30), AppSettings.firstWarning);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Points at bearings 0, 90, 180 and 270 give the north, east, south and west extremes,
        // which the builder turns into the enclosing box.
        boundsBuilder.include(BearingUtils.destinationPoint(center, distance, 0.0D));
        boundsBuilder.include(BearingUtils.destinationPoint(center, distance, 90.0D));
        boundsBuilder.include(BearingUtils.destinationPoint(center, distance, 180.0D));
        boundsBuilder.include(BearingUtils.destinationPoint(center, distance, 270.0D));
        LatLngBounds bounds = boundsBuilder.build();
        return !PoiwarnerService.defaultBounds.contains(bounds.northeast) || !PoiwarnerService.defaultBounds.contains(bounds.southwest);
    }

    /**
     * Loads the speed cameras around the current location and updates warnings, displays and the notification.
     */
    @Override
    public final void run() {
        // tryAcquire does not wait, so overlapping calls are dropped rather than queued. The
        // finally block releases the permit even if a step throws.
        if (runLock.tryAcquire()) {
            try {
                boolean boundsChanged = this.isBoundsChanged();
                boolean refetchPois;
                // A refetch is only considered when the area is still covered and POIs come from
                // the server. Without a user login, the clock is started on the first run so that
                // run does not refetch right away. A refetch happens once more than 900000 ms
                // (fifteen minutes) have passed since lastRequestTime, so at 900001 ms but not at
                // exactly 900000.
                if (!boundsChanged && !OnlineOffline.getInstance().isOfflinePois()) {
                    if (!FeatureAccess.hasUserLogin() && FetchTimes.lastRequestTime == 0L) {
                        FetchTimes.lastRequestTime = SystemClock.elapsedRealtime();
                    }

                    long lastRequest = FetchTimes.lastRequestTime;
                    refetchPois = SystemClock.elapsedRealtime() - lastRequest > 900000L;
                } else {
                    refetchPois = false;
                }

                String destText = null;

                if (boundsChanged || refetchPois) {
                    if (boundsChanged) { // when bounds are changed a larger area will be loaded
                        LatLng center = new LatLng(this.location.getLatitude(), this.location.getLongitude());
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        // A fixed 20000 is used in each direction, unlike the speed-dependent
                        // distance in isBoundsChanged, so the new area leaves room before the next
                        // reload.
                        boundsBuilder.include(BearingUtils.destinationPoint(center, 20000.0D, 0.0D));
                        boundsBuilder.include(BearingUtils.destinationPoint(center, 20000.0D, 90.0D));
                        boundsBuilder.include(BearingUtils.destinationPoint(center, 20000.0D, 180.0D));
                        boundsBuilder.include(BearingUtils.destinationPoint(center, 20000.0D, 270.0D));
                        searchBounds = boundsBuilder.build();
                    }

                    // In online mode, when the client is neither logged in nor configured, a
                    // PendingRequest is built before the first API call. It uses the stored
                    // credentials, or an empty name and password when none are stored.
                    if (!OnlineOffline.getInstance().isOfflinePois()) {
                        PoiApiClient client = PoiApiClient.INSTANCE;
                        if (!client.isLoggedIn(false) && client.clientConfig == null) {
                            c_2 credentials = AppSettings.loadCredentials();
                            String userName;
                            String password;
                            if (credentials != null) {
                                userName = (String) credentials.a;
                                password = (String) credentials.b;
                            } else {
                                userName = "";
                                password = "";
                            }

                            client.clientConfig = new PendingRequest(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret(), null, false, userName, password);
                        }
                    }

                    // The query box comes from searchBounds. A full load also sends the location
                    // as center, while a refetch asks only for changes since the last server time,
                    // floored by Math.max at 31536000; a serverTime of 0, for example, becomes
                    // 31536000.
                    PoiQuery query = new PoiQuery();
                    LatLngBounds bounds = searchBounds;
                    LatLng southwest = bounds.southwest;
                    LatLng northeast = bounds.northeast;
                    query.minLon = southwest.longitude;
                    query.maxLon = northeast.longitude;
                    query.minLat = southwest.latitude;
                    query.maxLat = northeast.latitude;
                    query.poiType = "speedcams";
                    query.limit = "5000";
                    query.attributes = "latest_up_vote,settings";
                    if (boundsChanged) {
                        double longitude = this.location.getLongitude();
                        double latitude = this.location.getLatitude();
                        query.centerLon = longitude;
                        query.centerLat = latitude;
                    } else if (refetchPois) {
                        query.since = AppUtils.formatIsoDate(Math.max(FetchTimes.serverTime, 31536000L));
                    }

                    // Update/delete POI check
                    if (refetchPois) {
                        // Walks pages of 5000 through syncDeletedPois, where page 0 uses offset 0
                        // and page 1 offset 5000. With a total of 12000, received plus poiCount
                        // gives 5000, then 10000, then 12000, and the third page sets
                        // allPagesRead. The loop also stops when the call returns false. Any
                        // exception ends this sync silently, and the main query still runs.
                        final AtomicBoolean allPagesRead = new AtomicBoolean(false);
                        int page = 0;
                        try {
                            boolean more;
                            do {
                                query.limit = Integer.toString(5000);
                                query.offset = Integer.toString(page * 5000);
                                more = PoibaseApp.getInstance().settings.syncDeletedPois(query, new PoiApiClient.PoiVisitor() {

                                    @Override
                                    public final boolean onPoi(CampingPoi poi, Object extra) {
                                        // Each POI reported here is removed from both the cache
                                        // and the bitmap cache.
                                        evictPoi(SpeedCamUpdateThread.this, poi);
                                        return true;
                                    }

                                    @Override
                                    public final boolean onPage(int total, int received, int poiCount, String serverTimestamp, Object extra) {
                                        if (received + poiCount >= total) {
                                            allPagesRead.set(true);
                                        }

                                        return true;
                                    }
                                });
                                page++;
                            } while (more && !allPagesRead.get());
                        } catch (Exception e) {
                            AtomicInteger counter = AppUtils.idCounter;
                        }
                    }

                    // Copied into a final local so the anonymous visitor can read it.
                    final boolean isRefreshPass = refetchPois;
                    final HashSet<Integer> unknownCategories = new HashSet<>();
                    // A list serves as a flag the visitor can set; adding any element ends the
                    // paging loop.
                    final ArrayList<Boolean> completeFlags = new ArrayList<>(1);
                    int page = 0;
                    boolean loaded;
                    do {
                        query.limit = Integer.toString(5000);
                        query.offset = Integer.toString(5000 * page);
                        PoiApiClient apiClient = PoibaseApp.getInstance().settings;
                        loaded = apiClient.queryPois(query, new PoiApiClient.PoiVisitor() {
                            @Override
                            public final boolean onPoi(CampingPoi poi, Object extra) {
                                // Deleted or hidden POIs are ignored. On a refresh pass, the old
                                // entry with the same longitude is evicted first so the updated
                                // copy replaces it. New POIs get a cached bitmap, while refreshed
                                // ones update their map marker instead.
                                if (!poi.deleted && poi.isVisibleOnMap()) {
                                    if (isRefreshPass) {
                                        evictPoi(SpeedCamUpdateThread.this, poi);
                                    }

                                    poiCache.add(poi);

                                    if (isRefreshPass) {
                                        poi.updateMapMarker();
                                    } else {
                                        IconCaches.bitmapCache.cachePoi(poi);
                                    }

                                    // Only the first category id is checked. Unknown ids are
                                    // gathered for a single category sync after paging, and known
                                    // categories without an icon file start an icon download.
                                    if (poi.categoryIds.size() > 0) {
                                        int categoryId = poi.categoryIds.get(0).intValue();
                                        Poi category = IconCaches.poiIconCache.get(categoryId);
                                        if (category == null) {
                                            unknownCategories.add(categoryId);
                                        } else if (!category.hasIconFile()) {
                                            category.downloadIcon();
                                        }
                                    }
                                }

                                return true;
                            }

                            @Override
                            public final boolean onPage(int total, int received, int pageSize, String serverTimestamp, Object extra) {
                                // received is zero on the first page. For a full load, this is
                                // where route coordinates are released and the old cache is
                                // cleared, so the new area replaces the old one. Only a page with
                                // a server timestamp resets lastRequestTime, and serverTime then
                                // takes the parsed timestamp through timeOrDefault with
                                // lastRequestTime as the default.
                                if (received == 0) {
                                    if (boundsChanged) {
                                        for (RouteOverlay2 route : RouteManager2.INSTANCE.routeGroups) {
                                            route.releaseCoordinates();
                                        }

                                        Object poiLock = poiCache.lock;
                                        synchronized (poiLock) {
                                            poiCache.entries.clear();
                                        }
                                    }

                                    if (serverTimestamp != null) {
                                        FetchTimes.lastRequestTime = SystemClock.elapsedRealtime();
                                        FetchTimes.serverTime = AppUtils.timeOrDefault(AppUtils.parseIsoDate(serverTimestamp), FetchTimes.lastRequestTime);
                                    }
                                }

                                // Uses the same end test as the deletion sync: the page whose
                                // received plus pageSize reaches total marks the load complete.
                                if (received + pageSize >= total) {
                                    completeFlags.add(Boolean.TRUE);
                                }

                                return true;
                            }
                        }, null);
                        page++;
                    } while (loaded && completeFlags.size() == 0);

                    // Missing categories are fetched only when logged in. catId is left unset if
                    // the id ranges format to an empty string, and PoiLoadCallback stores each
                    // received category and fetches its icon.
                    if (unknownCategories.size() > 0 && PoiApiClient.INSTANCE.isLoggedIn(false)) {
                        PoiRequest req = new PoiRequest();
                        String filter = AppUtils.formatIntRanges(new ArrayList<>(unknownCategories));
                        if (!filter.isEmpty()) {
                            req.catId = filter;
                        }

                        req.attributes = "all";
                        req.limit = "0";
                        PoibaseApp.getInstance().settings.syncCategories(req, new PoiLoadCallback());
                    }

                    // Invoke speed cam checker
                    if (refetchPois) {
                        // On a refresh, the route check runs on its own thread so this run does
                        // not wait for its fetches. A full load instead recomputes the bearings of
                        // every route group.
                        new Thread(new SpeedCamCheckRunnable()).start();
                    } else if (boundsChanged) {
                        for (RouteOverlay2 route : RouteManager2.INSTANCE.routeGroups) {
                            route.computeBearings();
                        }
                    }

                    // defaultBounds moves to the new area only when the last queryPois call
                    // returned true. Otherwise the old bounds stay, and the next run still finds
                    // the location outside them and loads again.
                    if (loaded) {
                        PoiwarnerService.defaultBounds = searchBounds;
                    }
                }

                Location currentLocation = this.location;
                if (currentLocation != null) {
                    // The lookahead here is the warning distance for the actual speed, without the
                    // floor of 30 used in the bounds check.
                    this.poiTracker.collectCamerasAlong(poiCache, currentLocation, GeoUtils.estimateDistance((int) GeoUtils.msToKmh(currentLocation.getSpeed()), AppSettings.firstWarning));
                    this.poiTracker.updateCameraStates(this.location, this.reference);
                }

                SpeedCameraWarner tracker = this.poiTracker;
                // Picks the warned camera with the smallest sortKey; for example, keys 120, 45 and
                // 300 select the one with 45, and ties keep the earlier one. It stays null when
                // nothing is warned, and both navigation listeners are then skipped.
                SpeedCamAlert nearest = null;
                int idx = 0;
                while (true) {
                    SparseArray<SpeedCamAlert> warnedCameras = tracker.warnedCameras;
                    if (idx >= warnedCameras.size()) {
                        break;
                    }
                    SpeedCamAlert camera = warnedCameras.valueAt(idx);
                    if (nearest == null || camera.sortKey < nearest.sortKey) {
                        nearest = camera;
                    }
                    idx++;
                }

                PoiwarnerService.NavigationListener navigationListener1 = this.warner1;
                if (navigationListener1 != null && nearest != null) {
                    navigationListener1.onNavigationUpdate(this.location, nearest);
                }

                PoiwarnerService.NavigationListener navigationListener2 = this.warner2;
                if (navigationListener2 != null && nearest != null) {
                    navigationListener2.onNavigationUpdate(this.location, nearest);
                }

                ArrayList<SpeedCamAlert> destList;
                // The sorted list is only built when a display listener is attached, or when the
                // overlay can be updated because the service is running, set and the screen is on.
                // Otherwise destList stays null.
                if (this.listener1 == null && this.listener2 == null && (!PoibaseApp.serviceRunning || this.poiwarnerService == null || !AppUtils.isScreenOn())) {
                    destList = null;
                } else {
                    destList = this.poiTracker.getSortedCameras();
                }

                PoiwarnerService.SpeedLimitDisplay display1 = this.listener1;
                if (display1 != null) {
                    display1.setDestinations(destList);
                }

                PoiwarnerService.SpeedLimitDisplay display2 = this.listener2;
                if (display2 != null) {
                    display2.setDestinations(destList);
                }

                // The list reaches the overlay on the main thread through SpeedcamDisplayUpdater,
                // and only when an overlay view exists.
                if (PoibaseApp.serviceRunning && this.poiwarnerService != null && AppUtils.isScreenOn()) {
                    Message message = Message.obtain();
                    message.obj = destList;
                    PoiwarnerService service = this.poiwarnerService;
                    if (PoiwarnerService.overlayView != null) {
                        new Handler(Looper.getMainLooper()).post(new SpeedcamDisplayUpdater(service, message));
                    }
                }

                if (this.location != null && AppSettings.speedCamNotifications.isFlagSet()) {
                    ArrayList<SpeedCamAlert> sortedCameras = this.poiTracker.getSortedCameras();
                    // With notifyFirstSorted, the notification uses the first sorted camera
                    // instead of the nearest warned one, or no camera when the list is empty.
                    if (AppSettings.notifyFirstSorted.isFlagSet()) {
                        if (sortedCameras.size() > 0) {
                            nearest = sortedCameras.get(0);
                        } else {
                            nearest = null;
                        }
                    }

                    int speedKmh = (int) GeoUtils.msToKmh(this.location.getSpeed());
                    // When no camera is ahead but a warned one remains, it is dropped if sortKey
                    // divided by the speed in m/s plus 0.1 exceeds 6; otherwise it is shown with
                    // speed 0. For example, sortKey 100 at 10 m/s gives about 9.9 and is dropped,
                    // while sortKey 50 gives about 4.95 and is kept. The 0.1 keeps the division
                    // finite at standstill.
                    if (sortedCameras.size() == 0 && nearest != null) {
                        if (nearest.sortKey / (this.location.getSpeed() + 0.1) > 6.0) {
                            nearest = null;
                        } else {
                            speedKmh = 0;
                        }
                    }

                    // destText stays null unless the camera id maps to a cached category with a
                    // positive limit. In that case it is the limit followed directly by the
                    // category's speedUnit, with no space.
                    if (nearest != null) {
                        PoiIconCache iconCache = IconCaches.poiIconCache;
                        if (iconCache.get(nearest.poiId) != null) {
                            Poi category = iconCache.get(nearest.poiId);
                            if (category != null) {
                                int speedLimit = category.getSpeedLimit();
                                if (speedLimit > 0) {
                                    destText = speedLimit + category.speedUnit;
                                }
                            }
                        }

                        notificationState.showSpeedCamNotification(nearest, speedKmh, destText);
                    }
                }

            } finally {
                runLock.release();
            }

        }

    }

    public final void setPoiwarnerService(PoiwarnerService service) {
        this.poiwarnerService = service;
    }

    static {
        runLock = new Semaphore(1);
        poiCache = new PointIndex();
        notificationState = new SpeedCamNotifier();
    }
}
