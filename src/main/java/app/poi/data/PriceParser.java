/*
 * Parses price records from JSON into PriceEntry objects and ties each entry to its POI and a
 * route. An entry finds its POI lazily by running a local POI query on its mdm id, and the query's
 * visitor writes the match back into the entry. getPosition and getDistanceAlongRoute both depend
 * on that lookup. RouteSummary only holds route totals and price lists.
 */
package app.poi.data;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.RouteWaypoint;

import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager;
import iconcache.IconCaches;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class PriceParser {
    public static PriceEntry parsePrice(JSONObject json) {
        PriceEntry entry = new PriceEntry();
        // Fields are read in order, and the first missing one ends parsing: the exception is
        // printed and the partly filled entry is still returned, so a missing price leaves both
        // price and costWithDist at 0.0.
        try {
            entry.mdmId = json.getString("mdm_id");
            entry.priceDate = AppUtils.parseDateTime(json.getString("priceDate"));
            entry.price = json.getDouble("price");
            entry.costWithDist = json.getDouble("costWithDist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    public static final class PriceEntry {
        public double price, costWithDist;
        public String mdmId;
        public double distance = Integer.MAX_VALUE;
        public Date priceDate = null;
        public MapRoute route = null;
        public int waypointIndex = -1;
        public boolean isValid = true;
        public CampingPoi waypoint = null;

        public final GeoCoordinate getPosition() {
            return resolveWaypoint() != null ? resolveWaypoint().getCoordinate() : null;
        }

        public final int getDistanceAlongRoute() {
            if (route == null || route.getRoute() == null)
                return 0;
            // If necessary, resolve the Waypoint position first
            CampingPoi target = resolveWaypoint();
            if (target == null)
                return 0;
            List<RouteWaypoint> wps = route.getRoute().getRouteWaypoints();
            int wpCounter = -1;
            int foundIndex = -1;
            for (RouteWaypoint wp : wps) {
                ++wpCounter;
                // Latitude and longitude must match exactly, so only a waypoint placed on the
                // POI's own coordinates is found.
                if (target.latitude == wp.getOriginalPosition().getLatitude() &&
                        target.longitude == wp.getOriginalPosition().getLongitude()) {
                    foundIndex = wpCounter;
                    break;
                }
            }
            if (foundIndex > -1) {
                int ret = 0;
                // Adds up the lengths of the legs before the match, so a POI at waypoint 2 gives
                // getLength(0) + getLength(1); the current road element's offset is then
                // subtracted.
                for (int i = 0; i < foundIndex; ++i) {
                    ret += route.getRoute().getLength(i);
                }
                // Substract the distance to the current position
                RouteManager.RouteElementRef currentPos = RouteManager.findRouteElementRef(RoadElement.getRoadElement(
                        GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation()), "GER"));
                return (currentPos != null ? ret - currentPos.offset : ret);
            } else return 0;
        }

        public final CampingPoi resolveWaypoint() {
            // The query runs only while no waypoint is cached. If it delivers nothing, waypoint
            // stays null and the next call queries again.
            if (waypoint == null) {
                PoiQuery query = new PoiQuery();
                query.categoryId = Integer.toString(167896);
                query.label = mdmId;
                query.campingMode = 0;

                ItemSelectListener listener = new ItemSelectListener(this);
                PoiApiClient.queryLocalPois(query, listener, null);
            }
            return waypoint != null ? waypoint : null;
        }
    }

    public static final class RouteSummary {
        public double totalDistance, totalDuration;
        public ArrayList<PriceEntry> prices, fuelPrices, chargingPrices;
        public double startLatitude, startLongitude, endLatitude, endLongitude;
        public double trafficDelay;
        public int priceCount;
        public double tollCost;
    }

}
