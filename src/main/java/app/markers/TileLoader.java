/*
 * Loads the points of interest for one map tile and keeps their markers in step with the visible
 * map. loadTile decodes a quadkey into tile bounds and builds a query from the active category
 * filters. It feeds each returned POI into the shared bitmap cache and into poiIds and fetchedIds
 * under modelLock, and addPending does the same for a single POI. updateMarkers later walks
 * poiIds, looks up each POI's MarkerGroup in the listener cache, and adds or removes its map
 * objects depending on whether it lies inside the current map bounding box. refreshMarkers asks
 * the bitmap cache to remove this tile's non-speed-camera POIs.
 */
package app.markers;

import android.graphics.Point;

import iconcache.PoiStore;
import app.outline.j_2;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapObject;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.gui.MapPoiController;

import app.camera.CategoryCache;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiQuery;
import app.poi.data.PoiRequest;
import app.routing.AppUtils;
import app.routing.RouteManager2;
import iconcache.IconCaches;
import iconcache.MarkerCache;
import ui.style.BearingUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public final class TileLoader {
    /**
     * Ids in display order: speed cameras are inserted at the front and everything else is
     * appended, so updateMarkers reaches speed cameras before the marker cap.
     */
    public final CopyOnWriteArrayList<Integer> poiIds = new CopyOnWriteArrayList<>();

    /**
     * Prevents the same id from being added twice. It is read and written only under modelLock and
     * has room for 300 ids before resizing.
     */
    public final HashSet<Integer> fetchedIds = new HashSet<>(300);

    /**
     * Per-loader gate that allows one updateMarkers pass at a time; a second caller skips the pass
     * instead of waiting.
     */
    public final Semaphore semaphore = new Semaphore(1);
    public final Object modelLock = new Object();
    /**
     * Shared by every loader, it caps concurrent updateMarkers passes across all tiles at 100.
     */
    public static final Semaphore loadPermits = new Semaphore(100);
    /**
     * Geographic extent of the tile, set by loadTile once the quadkey decodes.
     */
    public GeoBoundingBox bounds;
    public String quadKey;
    /**
     * Upper bound on groups counted as shown per updateMarkers pass: 4096 for camping or
     * variant-eight builds, otherwise 25. It is also the initial capacity of that pass's work
     * lists.
     */
    public static int maxMarkers = AppUtils.isCampingVersion() || AppUtils.isVariantEight() ? 4096 : 25;

    /**
     * Fills the given loader for one tile and returns it. Returns null when the quadkey holds a
     * character other than 0 to 3, or when queryPois reports failure.
     */
    public static TileLoader loadTile(TileLoader tileLoader, int maxItems, String quadKey) {
        tileLoader.quadKey = quadKey;
        // Decode the quadkey into tile x/y coordinates
        int keyLength = quadKey.length();
        int tileX = 0;
        int tileY = 0;
        int remaining = keyLength;
        Point tilePoint = null;
        // Each character contributes one bit, most significant first: '1' sets x, '2' sets y and
        // '3' sets both. For "13", the first character sets bit 1 of x (x=2), and the second sets
        // bit 0 of both (x=3, y=1). An empty key gives tile (0,0).
        loop:
        while (true) {
            if (remaining <= 0) {
                tilePoint = new Point(tileX, tileY);
                break;
            }
            int bit = remaining - 1;
            int mask = 1 << bit;
            switch (quadKey.charAt(keyLength - remaining)) {
                case '0':
                    break;
                case '1':
                    tileX |= mask;
                    break;
                case '2':
                    tileY |= mask;
                    break;
                case '3':
                    tileX |= mask;
                    tileY |= mask;
                    break;
                // Any other character aborts the decode, so the method returns null with quadKey
                // already stored but bounds left unchanged.
                default:
                    tilePoint = null;
                    break loop;
            }
            remaining = bit;
        }
        if (tilePoint == null) {
            return null;
        }
        // A tile is 256 pixels wide. Tile (3,5) spans pixels 768–1024 in x and 1280–1536 in y,
        // converted at MapPoiController.tileZoom rather than at the key length.
        Point topLeft = new Point(tilePoint.x * 256, tilePoint.y * 256);
        LatLng nw = BearingUtils.pixelToLatLng(topLeft.x, topLeft.y, MapPoiController.tileZoom);
        Point bottomRight = new Point((tilePoint.x + 1) * 256, (tilePoint.y + 1) * 256);
        LatLng se = BearingUtils.pixelToLatLng(bottomRight.x, bottomRight.y, MapPoiController.tileZoom);
        // nw and se come from the tile's top-left and bottom-right pixel corners, so the box spans
        // from north-west to south-east.
        tileLoader.bounds = new GeoBoundingBox(new GeoCoordinate(nw.latitude, nw.longitude), new GeoCoordinate(se.latitude, se.longitude));
        PoiQuery query = new PoiQuery();
        query.tileId = quadKey;
        query.limit = j_2.g("", maxItems);
        query.attributes = "latest_up_vote,settings,contact/currently_opened,contact/opening_times";
        // Speed-camera-only mode asks for that POI type alone and skips every category filter
        // below.
        if (MapPoiController.speedcamOnly == 1) {
            query.poiType = "speedcams";
        } else {
            CategoryCache filterCache = PoibaseApp.getInstance().mapHolder.getCampingInfo();
            // In camping builds with no selection, a new cache is created if needed and every id
            // from the category lists is selected, so the query sends all known categories.
            if (AppUtils.isCampingVersion() && (filterCache == null || filterCache.size() == 0)) {
                if (filterCache == null) {
                    filterCache = new CategoryCache();
                }
                for (Integer categoryId : CampingInfoFilters.categoryLists.getAllIds()) {
                    filterCache.setSelected(categoryId, true);
                }
            }
            // Variant-eight builds with an empty selection select the ids from CampingInfoFilters,
            // but only into an existing cache; a null cache stays null and no filter is sent.
            if (AppUtils.isVariantEight() && (filterCache == null || filterCache.size() == 0)) {
                ArrayList<Integer> categoryIds2 = CampingInfoFilters.getCategoryIds();
                if (categoryIds2 != null && filterCache != null) {
                    for (int i2 = 0; i2 < categoryIds2.size(); i2++) {
                        filterCache.setSelected(categoryIds2.get(i2), true);
                    }
                }
            }
            if (filterCache != null) {
                // The premium ids are filled first, so toCsv below sends the complete set.
                filterCache.syncPremium();
                if (filterCache.size() > 0) {
                    query.categoryId = filterCache.toCsv();
                    // Camping builds switch to sortOrder 1 only when at least one category is
                    // selected.
                    if (AppUtils.isCampingVersion()) {
                        query.sortOrder = 1;
                    }
                }
                // Flagged ids are sent as excluded categories, compacted into ranges by
                // formatIntRanges.
                Set excludedCategoryId = filterCache.flaggedIds;
                if (excludedCategoryId.size() > 0) {
                    query.excludedCategoryId = excludedCategoryId.size() > 0 ? AppUtils.formatIntRanges(new ArrayList<>(excludedCategoryId)) : "";
                }
            }
        }
        // Collects category ids that appear in results but are missing from the icon cache; the
        // visitor fills it and the category sync below consumes it.
        HashSet<Integer> newIds = new HashSet<>();
        System.currentTimeMillis();
        // The loader is passed as stateObj, and the visitor writes its results into that object.
        boolean ok = PoibaseApp.getInstance().settings.queryPois(query, new PoiApiClient.PoiVisitor() {
            @Override
            public final boolean onPoi(CampingPoi poi, Object stateObj) {
                // Deleted or hidden POIs are skipped entirely, including their category ids.
                if (!poi.deleted && poi.isVisibleOnMap()) {
                    TileLoader instance = (TileLoader) stateObj;
                    IconCaches.bitmapCache.cachePoi(poi);
                    synchronized (instance.modelLock) {
                        // Follows the same rule as addPending: an id is recorded only on first
                        // sighting, and speed cameras are prepended.
                        if (!instance.fetchedIds.contains(poi.poiId)) {
                            if (poi.getMainCategory() == null || !poi.getMainCategory().isSpeedCams()) {
                                instance.poiIds.add(poi.poiId);
                            } else {
                                instance.poiIds.add(0, poi.poiId);
                            }
                            instance.fetchedIds.add(poi.poiId);
                        }
                    }
                    for (Integer catId : poi.categoryIds) {
                        if (!IconCaches.poiIconCache.contains(catId)) {
                            newIds.add(catId);
                        }
                    }
                }
                return true;
            }

            @Override
            public final boolean onPage(int totalCount, int pageIndex, int pageSize, String timestamp, Object stateObj) {
                // Only a page seen while lastSyncTime is still 0 sets it, from the page timestamp,
                // with the current time passed as the fallback argument.
                if (PoibaseApp.getInstance().mapHolder.lastSyncTime == 0) {
                    PoibaseApp.getInstance().mapHolder.lastSyncTime = AppUtils.timeOrDefault(AppUtils.parseIsoDate(timestamp), System.currentTimeMillis());
                }

                return true;
            }
        }, tileLoader);
        System.currentTimeMillis();
        // This runs before the ok check, so missing categories collected before a failure are
        // still requested.
        if (newIds.size() > 0) {
            PoiRequest request = new PoiRequest();
            String ids = AppUtils.formatIntRanges(new ArrayList<>(newIds));
            // An empty range string leaves catId unset on the request.
            if (!ids.isEmpty()) {
                request.catId = ids;
            }
            request.attributes = "all";
            request.limit = "0";
            PoibaseApp.getInstance().settings.syncCategories(request, new PoiApiClient.CategoryVisitor() {
                @Override
                public void onCategory(Poi category) {
                    // Each returned category goes into the icon cache, so later tiles no longer
                    // add it to newIds.
                    IconCaches.poiIconCache.put(category);
                }

                @Override
                public void onTotal(int total, String timestamp) {
                }
            });
        }
        if (!ok) {
            return null;
        }
        return tileLoader;
    }

    /**
     * Adds one POI outside a tile query using the same rules as the query visitor. A null POI is
     * ignored, and an already fetched id keeps its position.
     */
    public final void addPending(CampingPoi poi) {
        if (poi != null) {
            IconCaches.bitmapCache.cachePoi(poi);
            synchronized (this.modelLock) {
                if (!this.fetchedIds.contains(poi.poiId)) {
                    if (poi.getMainCategory() == null || !poi.getMainCategory().isSpeedCams()) {
                        this.poiIds.add(poi.poiId);
                    } else {
                        this.poiIds.add(0, poi.poiId);
                    }
                    this.fetchedIds.add(poi.poiId);
                }
            }
        }
    }

    /**
     * For each id whose POI is still cached and has a main category that is not a speed camera,
     * passes the current POI holder and that POI to removePoi. Speed cameras and POIs without a
     * main category are left alone.
     */
    public final void refreshMarkers() {
        int i;
        synchronized (this.modelLock) {
            for (i = 0; i < this.poiIds.size(); i++) {
                Integer poiId = poiIds.get(i);
                CampingPoi poi = IconCaches.bitmapCache.getPoi(poiId);
                if (poi != null && poi.getMainCategory() != null && !poi.getMainCategory().isSpeedCams()) {
                    PoiStore markerCache = IconCaches.bitmapCache;
                    markerCache.removePoi(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), poi);
                }
            }
        }
    }

    public final void updateMarkers() {
        // Both permits are taken without blocking, and the pass is skipped if either is
        // unavailable. When the per-loader permit fails, the shared permit is handed back first.
        if (!loadPermits.tryAcquire()) return;
        if (!semaphore.tryAcquire()) {
            loadPermits.release();
            return;
        }
        try {
            // These early returns still run the finally block, so both permits are released.
            if (PoibaseApp.getInstance().mapHolder == null || PoibaseApp.getInstance().mapHolder.getCurrentPoi() == null || PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap() == null) return;
            boolean isSpeedcam = MapPoiController.speedcamOnly == 1 ||
                    PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null;
            GeoBoundingBox geoBoundingBox = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap().getBoundingBox();
            if( geoBoundingBox == null){
                return;
            }
            // Show markers inside the visible area and hide those outside, up to maxMarkers shown
            int visibleCount = 0;
            int size = maxMarkers;
            ArrayList<MapObject> objectsToAdd = new ArrayList<>(size);
            ArrayList<MapObject> objectsToRemove = new ArrayList<>(size);
            synchronized (this.modelLock) {
                // The copy-on-write iterator walks a snapshot, and speed cameras come first
                // because they were prepended.
                Iterator<Integer> itr = poiIds.iterator();
                while (itr.hasNext()) {
                    Integer poiId = itr.next();
                    CampingPoi poi = IconCaches.bitmapCache.getPoi(poiId);
                    if( poi != null) {
                        boolean isVisible = geoBoundingBox.contains(poi.getCoordinate());
                        MarkerCache markerCache = IconCaches.listenerCache;
                        MarkerGroup group = markerCache.getEntry(poiId);
                        if (isVisible) {
                            // A visible POI with no marker group gets one created on demand.
                            if (group == null) {
                                group = markerCache.getOrCreateEntry(null, poiId);
                            }
                            if (group != null ) {
                                Poi mainCategory = poi.getMainCategory();
                                if (MapPoiController.speedcamOnly == 1) {
                                    // In speed-camera-only mode, a POI is skipped before counting
                                    // when its main category is missing, or is neither a speed
                                    // camera nor held by RouteManager2.
                                    if (mainCategory == null || (!mainCategory.isSpeedCams() && !RouteManager2.INSTANCE.containsPoi(mainCategory.poiId))) {
                                        continue;
                                    }
                                }
                                if (!group.onMap ) {
                                    // Extra objects are added only for speed-camera POIs, but
                                    // removed below for any group that has them.
                                    if (isSpeedcam && mainCategory != null && mainCategory.isSpeedCams() && group.hasObjects()) {
                                        objectsToAdd.addAll(group.objects);
                                    }
                                    objectsToAdd.add(group.marker);
                                    if (group.labelMarker != null) {
                                        objectsToAdd.add(group.labelMarker);
                                    }
                                    // onMap changes at once, while the map itself changes only
                                    // after the lock is released.
                                    group.onMap = true;
                                }
                            }
                        } else if (group != null) {
                            if (group.onMap) {
                                objectsToRemove.add(group.marker);
                                if (group.hasObjects()) {
                                    objectsToRemove.addAll(group.objects);
                                }
                                if (group.labelMarker != null) {
                                    objectsToRemove.add(group.labelMarker);
                                }
                                group.onMap = false;
                            }
                        }
                        // visibleCount also includes groups already shown by earlier passes, not
                        // just the ones added now.
                        if(group != null && group.onMap) {
                            visibleCount++;
                        }
                    }
                    // Once the cap is reached, later ids are neither shown nor hidden in this
                    // pass. With the default cap of 25, the 25th group counted as shown stops the
                    // walk.
                    if(visibleCount >= maxMarkers) {
                        break;
                    }
                }
            }

            MapPoiController.MapHolder removeHandle = PoibaseApp.getInstance().mapHolder.getCurrentPoi().mapHolder;
            if (MapPoiController.hasMap(removeHandle)) {
                // Removals are applied before additions, both outside modelLock, and each only
                // when the current holder still has a map.
                removeHandle.map.removeMapObjects(objectsToRemove);
            }
            MapPoiController.MapHolder addHandle = PoibaseApp.getInstance().mapHolder.getCurrentPoi().mapHolder;
            if (MapPoiController.hasMap(addHandle)) {
                addHandle.map.addMapObjects(objectsToAdd);
            }
        } finally {
            // Permits are released before the zoom check, so applyTarget runs with no gate held.
            semaphore.release();
            loadPermits.release();
            // The threshold is minZoom on a flat map and minZoom plus 1 when tilted. For example,
            // if minZoom were 12, a tilted map at zoom 12.5 would trigger applyTarget, while a
            // flat one would not.
            if (PoibaseApp.getInstance().mapHolder != null && PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null
                    && PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap() != null
                    && PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap().getZoomLevel()
                    < (PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap().getTilt() == 0.0f ? MapPoiController.minZoom : MapPoiController.minZoom + 1)) {
                PoibaseApp.getInstance().mapHolder.applyTarget(PoibaseApp.getInstance().mapHolder.getCurrentPoi());
            }
        }
    }
}
