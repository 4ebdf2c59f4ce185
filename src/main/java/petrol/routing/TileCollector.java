/*
 * Records, for a matched poi, every map tile near it and links each tile to the matched route
 * element. This fills the tileKeys and elementsByTileNear fields of the owning PoisOnRouteBase,
 * which drawTiles and matchElements later read.
 */
package petrol.routing;

import android.graphics.Point;
import android.location.Location;

import app.poi.data.CampingPoi;
import app.routing.GeoUtils;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.routing.RouteElement;

import ui.style.BearingUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class TileCollector implements PoisOnRouteBase.ElementCallback {
    public final PoisOnRouteBase poisOnRoute;

    public TileCollector(PetrolRouteSelector poisOnRoute) {
        this.poisOnRoute = poisOnRoute;
    }

    @Override
    public final void onElement(CampingPoi poi, int distance, Date startTime, RouteElement element) {
        Location location = new Location("newLoc");
        location.setLatitude(poi.latitude);
        location.setLongitude(poi.longitude);
        PoisOnRouteBase target = this.poisOnRoute;
        // The bounds come from GeoUtils.boundsAroundLocation given the tileX field and the poi's
        // location; the four corners passed to boundingCorners are taken from them.
        GeoUtils.Bounds bounds = GeoUtils.boundsAroundLocation(target.tileX, location);
        LatLng northWest = new LatLng(bounds.maxLat, bounds.minLon);
        LatLng northEast = new LatLng(bounds.maxLat, bounds.maxLon);
        LatLng southWest = new LatLng(bounds.minLat, bounds.minLon);
        LatLng southEast = new LatLng(bounds.minLat, bounds.maxLon);
        int zoom = target.zoom;

        for (Point tile : (ArrayList<Point>) BearingUtils.boundingCorners(northWest, northEast, southWest, southEast, zoom)) {
            // Stored as "x-y" so that drawTiles can split it; being a set, tileKeys ignores
            // repeats.
            target.tileKeys.add(Integer.toString(tile.x) + "-" + Integer.toString(tile.y));
            String key = BearingUtils.tileKey(tile.x, tile.y, zoom);
            HashMap<String, ArrayList<PoisOnRouteBase.RouteElementInfo>> elementsByTile = target.elementsByTileNear;
            ArrayList<PoisOnRouteBase.RouteElementInfo> list = elementsByTile.get(key);
            if (list == null) {
                list = new ArrayList<>();
                elementsByTile.put(key, list);
            }

            // A new info is appended each time, so the same element can appear several times in
            // one tile's list.
            list.add(new PoisOnRouteBase.RouteElementInfo(element));
        }

    }
}
