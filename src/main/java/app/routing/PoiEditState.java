package app.routing;

import app.poi.data.CampingPoi;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.MapPoiController;

import geo.GeoPoint;

import iconcache.IconCaches;

/**
 * One waypoint of the planned route held in IconCaches.retryCache. nextLeg is the leg that starts
 * at this waypoint, previousLeg the leg that ends at it. iconId is the id of the waypoint's own marker
 * POI in IconCaches.bitmapCache, poiId the stored POI it stands for (-1 for a free waypoint).
 * state 1 is a plain waypoint, 2 a leaving waypoint, 3 a POI stop; a passedTime of 0 means not yet
 * passed. In route_waypoints iconId is the poiId column, poiId the poiIdRef column, state the
 * waypoint_type column and passedTime the lastpass column.
 */
public final class PoiEditState {

    public final GeoPoint point;

    public Integer iconId = -1;

    public Integer poiId = -1;

    public String name;

    public String description;

    public int state = 1;

    public long passedTime = 0L;

    public int selectionFlags = 0;

    public RouteSegment nextLeg;

    public RouteSegment previousLeg;

    public PoiEditState(GeoPoint point) {
        this.point = point;
    }

    /**
     * A changed pass time changes what is stored for the route, so the waypoint list is marked as
     * modified.
     */
    public final void setPassedTime(long passedTime) {
        this.passedTime = passedTime;
        IconCaches.retryCache.markStarted();
    }

    /**
     * Makes the given leg the one starting here; the leg's start follows.
     */
    public final void setNextLeg(RouteSegment leg) {
        this.nextLeg = leg;
        if (leg != null) {
            leg.start = this;
        }
    }

    /**
     * Position in IconCaches.retryCache, -1 while the waypoint is not in it.
     */
    public final int getIndex() {
        return IconCaches.retryCache.indexOf(this);
    }

    /**
     * The stored POI this waypoint stands for, else its own marker POI; null if neither is
     * cached.
     */
    public final CampingPoi findPoi(MapPoiController controller) {
        CampingPoi poi = null;
        if (poiId != null && poiId.intValue() != -1) {
            poi = IconCaches.bitmapCache.getPoi(poiId.intValue());
        }
        if (poi == null && iconId != null && iconId.intValue() != -1) {
            poi = IconCaches.bitmapCache.getPoi(iconId.intValue());
        }
        return poi;
    }

    /**
     * Returns the POI to show for this waypoint. A free waypoint gets a marker POI under its
     * iconId (a new id when it has none), labelled with its 1-based position; register puts it
     * into the bitmap cache.
     */
    public final CampingPoi createPoi(int index, MapPoiController controller, boolean register) {
        CampingPoi poi = findPoi(controller);
        if (poi != null) {
            return poi;
        }
        if (iconId == null || iconId.intValue() == -1) {
            iconId = IconCaches.bitmapCache.nextId();
        }
        poi = new CampingPoi();
        poi.poiId = iconId.intValue();
        poi.name = name;
        poi.description = description;
        poi.label = Integer.toString(index + 1);
        poi.promoteCategory(PoiSearchTask.createMarkerIcon(null));
        if (point != null && point.getCoordinate() != null) {
            poi.latitude = point.getCoordinate().getLatitude();
            poi.longitude = point.getCoordinate().getLongitude();
        }
        if (register) {
            IconCaches.bitmapCache.cachePoi(poi);
        }
        return poi;
    }

    /**
     * Removes the waypoint's marker from the map and, with show, draws it again. A null controller
     * means the app's current map.
     */
    public final void refresh(MapPoiController controller, boolean show) {
        MapPoiController mapController = controller;
        if (mapController == null && PoibaseApp.getInstance().mapHolder != null) {
            mapController = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
        }
        if (iconId != null && iconId.intValue() != -1) {
            IconCaches.listenerCache.removeEntry(mapController, iconId.intValue());
        }
        if (show && mapController != null) {
            createPoi(Math.max(getIndex(), 0), mapController, true).updateMapMarker();
        }
    }
}
