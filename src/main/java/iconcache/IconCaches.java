/*
 * Holds one shared static instance of each icon and POI cache, used app-wide; clearCaches resets
 * them together.
 */
package iconcache;

import app.routing.RouteOverlay2;
import app.routing.RouteManager2;

public final class IconCaches {
    public final static MarkerCache listenerCache = new MarkerCache();

    public final static PoiStore bitmapCache = new PoiStore();

    public final static PoiIconCache poiIconCache = new PoiIconCache();

    public final static DiskIconCache diskIconCache = new DiskIconCache();

	public final static ItemList2 retryCache = new ItemList2();

    /**
     * Route groups always drop coordinates and update time and bitmapCache is always cleared; disk
     * icons and POI records only on request.
     */
    public static void clearCaches(boolean clearDiskIcons, boolean clearPois) {
        for (final RouteOverlay2 routeGroup : RouteManager2.INSTANCE.routeGroups) {
            routeGroup.releaseCoordinates();
            routeGroup.lastUpdate = 0L;
        }

        if (clearDiskIcons) {
            diskIconCache.clearAll();
        }

        bitmapCache.clear();

        if (clearPois) {
            poiIconCache.clear();
        }
    }

}
