/*
 * Joins one or more HERE routes into a single sequence of route elements, with lookup of a road
 * element's position and its accumulated length. The element list is built lazily once and cached,
 * and the constructor builds the identifier index from it. buildLimited picks the routes to
 * combine, and the remaining methods merge boxes, geometry, lengths and waypoints across all
 * routes.
 */
package petrol.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.Identifier;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteWaypoint;

import app.routing.RouteManager;
import app.routing.RouteSegment;

import de.calrenix.poibase.settings.values.petrol.CacheMaxForecastMeters;

import iconcache.IconCaches;
import iconcache.ItemList2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RouteData {
    /**
     * Stays null until getRouteElements first fills it; that method rebuilds the list only while
     * this is null.
     */
    public ArrayList cachedElements;
    public final HashMap<String, RouteManager.ElementOffset> elementIndex;
    public final ArrayList<Route> routes;

    public RouteData(ArrayList<Route> routes) {
        this.cachedElements = null;
        this.routes = routes;
        if (routes.size() != 0) {
            List<RouteElement> elements = this.getRouteElements();
            // The position counts every element, but the length grows only for elements that have
            // a road element. Lengths 100.4 and 200.3 give offsets 100 and 301. A repeated
            // identifier keeps the later entry.
            HashMap<String, RouteManager.ElementOffset> index = new HashMap<>(((ArrayList<RouteElement>) elements).size());
            int position = 0;
            Iterator<RouteElement> iterator = elements.iterator();

            // map each road element to its index and the accumulated length up to its end
            double length;
            for (length = 0.0D; iterator.hasNext(); ++position) {
                RoadElement roadElement = iterator.next().getRoadElement();
                if (roadElement != null) {
                    length += roadElement.getGeometryLength();
                    Identifier identifier = roadElement.getIdentifier();
                    if (identifier != null) {
                        RouteManager.ElementOffset offset = new RouteManager.ElementOffset(position, (int) Math.round(length));
                        index.put(identifier.toString(), offset);
                    }
                }
            }

            this.elementIndex = index;
        } else {
            // An empty list is rejected, which lets getWaypoints read the first route without
            // checking.
            throw new IllegalArgumentException("empty routes not allowed!");
        }
    }

    /**
     * With at most one retry entry, only the current route is used. Otherwise segments are added
     * until their total length exceeds the configured maximum, and the segment that crosses it is
     * still included: with a 50000 m limit and segments of 30000 m each, two are kept.
     */
    public static RouteData buildLimited() {
        int maxDistance = (Integer) CacheMaxForecastMeters.getInstance().getValue();
        ArrayList<Route> result = new ArrayList<>(8);
        ItemList2 retryCache = IconCaches.retryCache;
        if (retryCache.size() <= 1) {
            result.add(RouteManager.getCurrentRoute());
        } else {
            ArrayList<RouteSegment> segments = (ArrayList<RouteSegment>) retryCache.collectLinks();
            int totalDistance = 0;
            for (RouteSegment segment : segments) {
                if (segment.route != null) {
                    result.add(segment.route);
                    totalDistance += segment.route.getLength();
                    if (totalDistance > maxDistance) {
                        break;
                    }
                }
            }
        }
        return new RouteData(result);
    }

    public final GeoBoundingBox getBoundingBox() {
        GeoBoundingBox box = null;

        for (Route route : this.routes) {
            // The first route's box is the base; if it is null, the next route's box takes its
            // place.
            if (box == null) {
                box = route.getBoundingBox();
            } else if (route.getBoundingBox() != null) {
                box.merge(route.getBoundingBox());
            }
        }

        return box;
    }

    public final GeoPolyline getPolyline() {
        GeoPolyline polyline = new GeoPolyline();

        for (Route route : this.routes) {
            if (route.getRouteElements() != null) {
                polyline.add(route.getRouteElements().getGeometry().getAllPoints());
            }
        }

        return polyline;
    }

    public final int getTotalLength() {
        int length = 0;
        for (Route route : this.routes) {
            length += route.getLength();
        }

        return length;
    }

    /**
     * Returns null when the element, its identifier or its index entry is missing; otherwise it
     * pairs the combined list's element at that position with its accumulated offset.
     */
    public final RouteManager.RouteElementRef findElement(RoadElement element) {
        if (element != null) {
            HashMap<String, RouteManager.ElementOffset> index = this.elementIndex;
            if (index != null) {
                Identifier identifier = element.getIdentifier();
                if (identifier != null) {
                    RouteManager.ElementOffset offset = index.get(identifier.toString());
                    if (offset != null) {
                        int position = offset.index;
                        return new RouteManager.RouteElementRef((RouteElement) this.getRouteElements().get(position), offset.offset, position);
                    }
                }
            }
        }

        return null;
    }

    public final List<RouteElement> getRouteElements() {
        if (this.cachedElements == null) {
            this.cachedElements = new ArrayList<>(2000);

            for (Route route : this.routes) {
                if (route.getRouteElements() != null) {
                    this.cachedElements.addAll(route.getRouteElements().getElements());
                }
            }
        }

        return this.cachedElements;
    }

    /**
     * Builds n+1 waypoints for n routes: the start of the first route, then the end of each route.
     * Each route must have at least one waypoint or get() throws.
     */
    public final ArrayList getWaypoints() {
        ArrayList waypoints = new ArrayList<>(8);
        RouteWaypoint waypoint = (RouteWaypoint) this.routes.get(0).getRouteWaypoints().get(0);
        waypoints.add(waypoint);

        for (Route route : this.routes) {
            waypoint = (RouteWaypoint) route.getRouteWaypoints().get(route.getRouteWaypoints().size() - 1);
            waypoints.add(waypoint);
        }

        return waypoints;
    }
}
