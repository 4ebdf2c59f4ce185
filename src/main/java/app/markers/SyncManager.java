/*
 * Keeps a map from tile keys to TileLoader entries and loads missing tiles on a four-thread pool
 * through FetchTask. submitLoad skips keys already in the static pending set; each FetchTask adds
 * its key on construction and removes it when done. syncPois pulls everything changed since the
 * last sync time for the loaded tiles, page by page. It first drops deleted POIs, then hands new
 * ones to their tiles, and finally asks for categories whose icons are missing. A connectivity
 * receiver registered in the constructor moves the app into and out of offline POI mode when
 * downloaded data exists.
 */
package app.markers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.camera.CategoryCache;
import app.poi.data.CampingPoi;
import app.poi.data.OfflinePoiManager;
import app.poi.data.PendingRequest;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiQuery;
import app.poi.data.PoiRequest;
import prefs.PreferencesHelper;
import app.routing.AppUtils;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import iconcache.IconCaches;
import iconcache.IconThreadFactory;
import ui.style.BearingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public final class SyncManager {
    /**
     * Holds tile keys whose load is running or has succeeded: a placeholder is inserted before
     * loading and removed if the load fails. Every access goes through lock, since pool threads
     * and syncPois touch this plain HashMap at once.
     */
    public final HashMap<String, TileLoader> campingInfo = new HashMap<>();
    public final Object lock = new Object();
    public CategoryCache cache;
    public Timer refreshTimer;
    public long lastSyncTime = 0;

    public static final class PendingLoads {
        /**
         * Holds keys that are queued or running. The static synchronized methods lock
         * PendingLoads.class, the same monitor as the explicit blocks elsewhere, so all access is
         * serialized.
         */
        public static final TreeMap<String, Boolean> pending = new TreeMap<>();

        public synchronized static void removePending(String key) {
            pending.remove(key);
        }

        public synchronized static void clearPending() {
            pending.clear();
        }
    }

    public static final class Target {
        public final MapPoiController poi;

        public Target(final MapPoiController poi) {
            this.poi = poi;
        }
    }

    /**
     * Volatile so that pool threads and the receiver see the latest Target; readers copy it to a
     * local before checking its fields.
     */
    public volatile Target target;

    public final class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Latch: set to TRUE when a disconnect switched to offline mode, and reset to null on
         * reconnect. A disconnect therefore switches only once, and a reconnect acts only after
         * such a switch.
         */
        public Boolean lastConnected = null;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

            // With no active network the device counts as disconnected; a network that is still
            // connecting counts as connected.
            boolean isConnected = !(networkInfo == null || !networkInfo.isConnectedOrConnecting());

            if (isConnected) {
                if (OfflinePoiManager.hasDownloadedData(9) && lastConnected != null) {
                    if (OnlineOffline.getInstance().isOfflinePois()) {
                        OnlineOffline.getInstance().setOfflinePois(false, false);

                        if (PoibaseApp.getInstance().mapHolder != null)
                            MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), Boolean.FALSE, null, false);
                    }

                    // Clearing the latch lets the next disconnect switch to offline again.
                    lastConnected = null;

                    Target target = SyncManager.this.target;

                    if (target != null && target.poi != null && target.poi.getActivity() != null)
                        target.poi.updateOfflineToggle();
                }
            } else {
                if (OfflinePoiManager.hasDownloadedData(9)) {
                    if (!OnlineOffline.getInstance().isOfflinePois() && lastConnected == null) {
                        // For variant eight the offline flag is left unchanged, but the map is
                        // still told it is offline and the latch is still set.
                        if (!AppUtils.isVariantEight()) OnlineOffline.getInstance().setOfflinePois(true, false);

                        if (PoibaseApp.getInstance().mapHolder != null)
                            MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), Boolean.TRUE, null, false);

                        lastConnected = Boolean.TRUE;

                        Target target = SyncManager.this.target;

                        if (target != null && target.poi != null && target.poi.getActivity() != null)
                            target.poi.updateOfflineToggle();
                    }
                }
            }
        }
    }

    /**
     * Loads one tile key. Because the constructor marks the key pending, a second submitLoad for
     * the same key made before this task ends is skipped.
     */
    public final class FetchTask implements Runnable {
        public final String key;
        public final int priority;

        public FetchTask(final String key, final int priority) {
            synchronized (PendingLoads.class) {
                PendingLoads.pending.put(key, Boolean.TRUE);
            }

            this.priority = priority;
            this.key = key;
        }

        @Override
        public void run() {
            TileLoader entry = null;
            boolean osgcTile = false;
            String key = this.key;
            int fetchTile = 0;
            try {
                final PoiApiClient poiApiClient = PoiApiClient.INSTANCE;
                if (!poiApiClient.isLoggedIn(false) && !OnlineOffline.getInstance().isOfflinePois()) {
                    // not logged in yet: create the credentials from the stored settings
                    if (poiApiClient.clientConfig == null) {
                        // Credentials are built once, from the stored email and password
                        // preferences, with empty strings when none are stored.
                        poiApiClient.clientConfig = new PendingRequest(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret(), null, true,
                                PreferencesHelper.getPreferences(PoibaseApp.getInstance()).getString("key_settings_email", ""),
                                PreferencesHelper.getPreferences(PoibaseApp.getInstance()).getString("key_settings_password", ""));
                    }

                    poiApiClient.ensureAuthenticated(true);

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException exc) {
                        exc.printStackTrace();
                    }

                    submitLoad(priority, key);
                } else {
                    // A null key has nothing to load; the finally block still clears its pending
                    // mark.
                    if (key == null) return;
                    // Check and insert happen under one lock, so only one task creates the loader
                    // for a key. A task that finds an existing entry skips loading and just
                    // refreshes its markers.
                    synchronized (lock) {
                        entry = (TileLoader) campingInfo.get(key);
                        if (entry == null) {
                            osgcTile = true;
                            entry = new TileLoader();
                            campingInfo.put(key, entry);
                        }
                    }

                    if (osgcTile) {
                        // Only the task that created the placeholder loads the tile. On a null
                        // result it removes the placeholder and clears osgcTile, so the finally
                        // block does not remove it again.
                        if (null != (entry = TileLoader.loadTile(entry, priority, key)))
                            fetchTile = 1;
                        else {
                            synchronized (lock) {
                                campingInfo.remove(key);
                                osgcTile = false;
                            }
                        }
                    }

                    if (entry != null) entry.updateMarkers();
                }
            } finally {
                // Reached when loadTile threw: osgcTile is still true and fetchTile is 0, so the
                // placeholder is removed and a later submit can retry the key.
                if (osgcTile && fetchTile == 0) {
                    synchronized (lock) {
                        campingInfo.remove(key);
                    }
                }

                // Runs on every exit, including early return and exceptions, so the key can always
                // be submitted again.
                PendingLoads.removePending(this.key);
            }
        }
    }

    public final int poolSize = 4;
    public ExecutorService executor;

    {
        // Instance initializer, which runs before the constructor body and creates the pool of
        // poolSize threads.
        executor = Executors.newFixedThreadPool(poolSize, new IconThreadFactory());
    }

    /**
     * Waits up to 1500 ms for running tasks, then interrupts what is left. The new pool is built
     * with PriorityThreadFactory instead of IconThreadFactory, and any exception is swallowed.
     */
    public void restartExecutor() {
        try {
            executor.shutdown();
            executor.awaitTermination(1500, TimeUnit.MILLISECONDS);
            if (!executor.isTerminated()) {
                executor.shutdownNow();
            }
            executor = Executors.newFixedThreadPool(poolSize, new PriorityThreadFactory());
        } catch (Exception e) {

        }
    }

    public SyncManager() {
        final ConnectivityReceiver cr = new ConnectivityReceiver();
        final IntentFilter crFilter = new IntentFilter();
        crFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        PoibaseApp.getInstance().registerReceiver(cr, crFilter);
    }


    public MapPoiController getCurrentPoi() {
        // Returns null when no target has been set.
        return (MapPoiController) ((target != null) ? (target.poi) : null);
    }

    public CategoryCache getCampingInfo() {
        // In camping builds the filter items are reloaded first, unless the filter level is 4.
        if (AppUtils.isCampingVersion()) {
            final CampingInfoFilters.FilterState filterState = CampingInfoFilters.instance.filterState;
            if (filterState.level != 4) filterState.loadItems(true);
        }
        return cache;
    }

    public TileLoader getEntry(final String key) {
        synchronized (lock) {
            return (TileLoader) campingInfo.get(key);
        }
    }

    /**
     * Skips keys already pending. If the pool rejects the task, for example after shutdown, the
     * key that the FetchTask constructor marked is unmarked so later calls are not blocked.
     */
    public void submitLoad(int priority, final String key) {
        boolean pending;

        synchronized (PendingLoads.class) {
            pending = PendingLoads.pending.containsKey(key);
        }

        if (!pending)
            try {
                executor.execute(new FetchTask(key, priority));
            } catch (RejectedExecutionException ignored) {
                PendingLoads.removePending(key);
            }
    }

    public void resetAll(final MapPoiController refresh) {
        // Full reset: clears the controller's visible objects, drops all tile entries, and empties
        // the bitmap, listener and disk icon caches.
        IconCaches.listenerCache.removeVisibleObjects(refresh);

        synchronized (lock) {
            for (Object entry : campingInfo.values())
                ((TileLoader) entry).getClass();

            campingInfo.clear();
        }

        IconCaches.bitmapCache.clear();
        IconCaches.listenerCache.clear();
        IconCaches.diskIconCache.clear();
    }

    public void applyTarget(MapPoiController refresh) {
        synchronized (lock) {
            for (Object entry : campingInfo.values())
                ((TileLoader) entry).getClass();
        }

        // Falls back to the current target's controller when none is passed.
        refresh = refresh != null ? refresh : (target != null ? target.poi : null);

        if (refresh != null) IconCaches.listenerCache.removeVisibleObjects(refresh);
    }

    /**
     * Lighter than resetAll: only the listener cache and the tile map are cleared, so tiles reload
     * on their next submit while bitmap and disk caches survive.
     */
    public void refreshAll(MapPoiController refresh) {
        refresh = refresh != null ? refresh : (target != null ? target.poi : null);
        applyTarget(refresh);
        IconCaches.listenerCache.clear();
        synchronized (lock) {
            campingInfo.clear();
        }
    }

    public void setTarget(final MapPoiController poi) {
        // When switching to a different controller, the old one's visible objects are removed
        // first. A new Target is made only on a change, so setTarget(a) called twice leaves the
        // first Target in place.
        if (target != null && target.poi != null && target.poi != poi) applyTarget(target.poi);
        if (target == null || target.poi == null || target.poi != poi) target = new Target(poi);
    }

    /**
     * With poiId -1 it syncs every loaded tile since the last sync time; otherwise it queries that
     * single POI. It returns early in offline mode or when the last sync time is 0.
     */
    public void syncPois(int poiId) {

        final long startSyncTime = PoibaseApp.getInstance().mapHolder.lastSyncTime;

        if (OnlineOffline.getInstance().isOfflinePois()) {
            return;
        } else if (PoibaseApp.getInstance().mapHolder.lastSyncTime == 0) {
            return;
        }

        final PoiQuery query = new PoiQuery();
        final Set<Integer> categoryIds = new HashSet<>();
        final ArrayList uploadsLimitExceeded = new ArrayList<>();
        final String currentServerTime;

        currentServerTime = AppUtils.formatIsoDate(PoibaseApp.getInstance().mapHolder.lastSyncTime);


        // A single-POI query uses only the id. The bulk query uses the since time and leaves the
        // bounding values as NaN.
        if (poiId != -1) {

            query.poiId = Integer.toString(poiId);

        } else {
            query.since = currentServerTime;
            query.minLon = Double.NaN;
            query.minLat = Double.NaN;
            query.maxLon = Double.NaN;
            query.maxLat = Double.NaN;
        }

        query.attributes = "latest_up_vote,settings,contact/currently_opened";

        String keyList = "";

        // The key list is built under lock; keys "a" and "b" give "a,b,", which is trimmed to
        // "a,b" below. With no loaded tiles nothing is synced.
        synchronized (lock) {
            for (Object key : campingInfo.keySet()) {
                keyList += (String) key;
                keyList += ",";
            }
        }

        if (keyList.length() > 0) {
            keyList = keyList.substring(0, keyList.length() - 1); // removes the last comma
            // Tile ids restrict only the bulk query; a single-POI query is sent without them.
            if (poiId == -1)
                query.tileId = keyList;

            uploadsLimitExceeded.clear();

            // The first phase, bulk only, reads deleted POIs and removes each one from the bitmap
            // cache for the current controller.
            if (poiId == -1) {
                int page = 0;

                try {
                    boolean hasNextPage;

                    // request pages of 5000 until the last page was reached
                    do {
                        query.limit = Integer.toString(5000);
                        query.offset = Integer.toString(5000 * page);

                        hasNextPage = PoibaseApp.getInstance().settings.syncDeletedPois(query, new PoiApiClient.PoiVisitor() {
                            @Override
                            public boolean onPoi(CampingPoi poi, Object customData) {
                                IconCaches.bitmapCache.removePoi(target != null ? target.poi : null, poi.poiId);
                                return true;
                            }

                            @Override
                            public boolean onPage(final int total, final int offset, final int count, final String serverTime, final Object customData) {
                                if (offset + count >= total) uploadsLimitExceeded.add(Boolean.TRUE);

                                return true;
                            }
                        });

                        page++;
                    } while (hasNextPage && uploadsLimitExceeded.size() == 0);
                } catch (Exception e) {
                }
            }

            final StringBuilder firstServerTime = new StringBuilder("");
            // The end marker from the deleted phase must be cleared, or this loop would stop after
            // its first page.
            uploadsLimitExceeded.clear();
            int page = 0;

            try {
                boolean hasNextPage;

                do {
                    query.limit = Integer.toString(5000);
                    query.offset = Integer.toString(5000 * page);

                    hasNextPage = PoibaseApp.getInstance().settings.fetchPois(query, new PoiApiClient.PoiVisitor() {
                        @Override
                        public boolean onPoi(final CampingPoi poi, final Object customData) {
                            // Deleted POIs are ignored here; the first phase already handled them.
                            if (!poi.deleted) {
                                // The tile key comes from the coordinates at tileZoom. A POI whose
                                // tile is not loaded is removed from the bitmap cache instead of
                                // being added.
                                final String mapKey = BearingUtils.tileKeyAt(poi.latitude, poi.longitude, MapPoiController.tileZoom);
                                TileLoader tile = getEntry(mapKey);

                                if (tile != null) {
                                    tile.addPending(poi);

                                    // collect the categories whose icons are not known yet
                                    for (int i = 0; i < poi.categoryIds.size(); i++) {
                                        int k = poi.categoryIds.get(i).intValue();
                                        Object drawable = IconCaches.poiIconCache.get(k);
                                        if (drawable == null)
                                            categoryIds.add(k);
                                    }
                                } else {
                                    IconCaches.bitmapCache.removePoi(null, poi);
                                }
                            }

                            return true;
                        }

                        @Override
                        public boolean onPage(final int total, final int offset, final int count, final String serverTime, final Object customData) {

                            // Only the first page's server time is kept; later pages do not
                            // overwrite it.
                            if (firstServerTime.length() == 0)
                                firstServerTime.append(serverTime);

                            if (offset + count >= total) {
                                uploadsLimitExceeded.add(Boolean.TRUE);

                                // The sync time moves forward only once the last page arrived, to
                                // the server time of the first page, so an aborted sync repeats
                                // from the old time. If the server time cannot be parsed, the
                                // current clock is used.
                                PoibaseApp.getInstance().mapHolder.lastSyncTime = AppUtils.timeOrDefault(AppUtils.parseIsoDate(firstServerTime.toString()), System.currentTimeMillis());
                            }

                            return true;
                        }
                    }, null);

                    page++;
                } while (hasNextPage && uploadsLimitExceeded.size() == 0);
            } catch (Exception e) {
            }

            // Missing categories are gathered in a set, so duplicates are dropped. They are sent
            // as ranges with limit "0", and ResultListener2 stores the results in the icon cache.
            // If the range string is empty, catId stays unset.
            if (categoryIds.size() > 0) {
                final PoiRequest iu = new PoiRequest();
                final String cats = AppUtils.formatIntRanges(new ArrayList<Integer>(categoryIds));

                if (!cats.isEmpty()) iu.catId = cats;

                iu.attributes = "all";
                iu.limit = "0";

                PoibaseApp.getInstance().settings.syncCategories(iu, new ResultListener2());
            }
        }
    }


}
