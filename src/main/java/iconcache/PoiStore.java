package iconcache;

import android.util.SparseArray;

import de.calrenix.poibase.gui.MapPoiController;

import app.poi.data.CampingPoi;

/**
 * The POIs the app currently holds in memory, keyed by poiId (IconCaches.bitmapCache). Every
 * access to pois holds lock. Ids handed out for new POIs (addresses, favourites, waypoints) are
 * negative, never repeat, and skip ids already stored and NO_POI (-1000, the POI being created
 * or edited on the map). Removing a POI also drops its marker group from IconCaches.listenerCache.
 */
public final class PoiStore {
    /** Id of the POI being placed or edited on the map; it stands for none once that is done. */
    private static final int NO_POI = -1000;

    public final SparseArray<CampingPoi> pois = new SparseArray<>();

    public final Object lock = new Object();

    /** The last id handed out by nextId; ids go down from -2. */
    private int lastId = -1;

    public final CampingPoi getPoi(int id) {
        synchronized (lock) {
            return pois.get(id);
        }
    }

    public final boolean containsPoi(int id) {
        synchronized (lock) {
            return pois.get(id) != null;
        }
    }

    /** Stores the POI under its poiId, replacing the one stored there. Null is ignored. */
    public final void cachePoi(CampingPoi poi) {
        if (poi == null) {
            return;
        }
        synchronized (lock) {
            pois.put(poi.poiId, poi);
        }
    }

    /** A new id for a POI made by the app: free in this store and never handed out before. */
    public final int nextId() {
        synchronized (lock) {
            do {
                lastId--;
            } while (lastId == NO_POI || pois.get(lastId) != null);
            return lastId;
        }
    }

    /**
     * Removes the POI stored under id and its marker group. The marker and its label and area
     * objects leave the map only when mapController is given.
     */
    public final void removePoi(MapPoiController mapController, int id) {
        synchronized (lock) {
            pois.remove(id);
        }
        IconCaches.listenerCache.removeEntry(mapController, id);
    }

    /** As removePoi(mapController, poi.poiId); null is ignored. */
    public final void removePoi(MapPoiController mapController, CampingPoi poi) {
        if (poi != null) {
            removePoi(mapController, poi.poiId);
        }
    }

    /** Drops every stored POI. Marker groups are left to IconCaches.listenerCache. */
    public final void clear() {
        synchronized (lock) {
            pois.clear();
        }
    }
}
