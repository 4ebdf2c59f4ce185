/*
 * Backs an expandable list of POI search results, with one group per RouteEntry and a single
 * detail child, and calculates driving routes to those POIs. The constructor gives each entry its
 * straight-line distance from the anchor point and sorts the list. calculateRoutes then starts up
 * to ten calculations through one CoreRouter. Each result arrives in calculateRoute's listener,
 * which may re-run the plan to avoid truck restrictions or environmental zones before passing the
 * route to onRouteReceived. The router callbacks write route, distance and status into the shared
 * entries, and getGroupView reads them to draw distance, drive time, progress animation or error
 * text.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.TruckRestrictionsChecker;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DrivingDirection;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteElements;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.Router;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.routing.RoutingZone;
import com.here.android.mpa.routing.RoutingZoneRestriction;
import com.here.android.mpa.routing.TruckRestriction;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager;
import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.poi.data.Poi;
import app.poi.data.PoiDbHelper;
import app.markers.ImageHolder;
import iconcache.DiskIconCache;
import iconcache.IconCaches;
import geo.GeoPoint;
import truck.TruckRestrictionFilter;

import app.outline.b1_2;
import app.outline.j_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Group positions follow the order of items, so sorting in the constructor and after a full
 * calculateRoutes run changes which entry each position refers to.
 */
public final class SearchResultAdapter extends BaseExpandableListAdapter {
    /**
     * Source of views, resources, the selected group and the activity-level buttons that expanded
     * rows rebind.
     */
    public final SearchResultActivity activity;
    /**
     * Built from the anchor point passed to the constructor; straight distances are measured from
     * it and every route plan starts at it.
     */
    public final GeoPoint position;
    /**
     * Refers to the list handed to the constructor, so sorting here reorders the caller's list as
     * well.
     */
    public final ArrayList<RouteEntry> items;

    /**
     * Empty tag for child views, since the child layout needs no view lookups after inflation.
     */
    public static final class ChildViewHolder { }

    /**
     * State of one result row. routeDistance starts as the straight-line distance and becomes the
     * route length once a route arrives; Calculating and failed drive the progress animation and
     * the error text in getGroupView.
     */
    public static final class RouteEntry {
        public Integer poiId;
        public Route route;
        public Integer routeDistance;
        public Integer straightDistance;
        public boolean Calculating;
        public boolean failed;
        public float weight;
    }

    /**
     * Views of a group row, looked up once at inflation and stored as the row's tag so that
     * recycled rows skip findViewById.
     */
    public static final class GroupViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView cityLabel;
        public TextView detail;
        public TextView distance;
        public TextView distanceSmall;
        public TextView time;
        public LinearLayout timeRouteLayout;
        public ImageView animation;
        public ToggleButton favoriteToggle;
        public ImageButton openDetailsButton;
        public TextView price;
        public TextView priceEuro;
        public LinearLayout priceColumn;
    }

    /**
     * Measures each entry's straight-line distance from the anchor, then sorts the entries.
     */
    public SearchResultAdapter(final SearchResultActivity activity, ArrayList<RouteEntry> items, GeoPoint anchorPointIn) {
        this.activity = activity;

        // hide the price column of the list
        LinearLayout priceColumn = (LinearLayout) activity.findViewById(R.id.showpricecolumn);
        if (priceColumn != null) {
            priceColumn.setVisibility(View.GONE);
        }

        this.items = items;
        this.position = new GeoPoint(anchorPointIn);

        // Entries whose POI is not in bitmapCache get routeDistance 0 and keep whatever
        // straightDistance they already had.
        for (RouteEntry entry : items) {
            CampingPoi poi = IconCaches.bitmapCache.getPoi(entry.poiId);
            if (poi == null || position == null || position.getCoordinate() == null) {
                entry.routeDistance = 0;
                continue;
            }
            GeoCoordinate c1 = position.getCoordinate();
            GeoCoordinate c2 = new GeoCoordinate(poi.latitude, poi.longitude);
            float[] distanceBetweenResults = new float[3];
            // distanceBetween writes the distance in meters to index 0 and the bearings to indexes
            // 1 and 2, hence the size of 3; the cast truncates, so 1234.9 m becomes 1234.
            Location.distanceBetween(c1.getLatitude(), c1.getLongitude(), c2.getLatitude(), c2.getLongitude(),
                    distanceBetweenResults);
            // Both fields get the same value, so the row shows the straight distance until
            // onRouteReceived replaces routeDistance with the route length.
            entry.routeDistance = entry.straightDistance = (int) ((double) distanceBetweenResults[0]);
        }
        // The sort order comes from CategorySortComparator, which receives this adapter.
        Collections.sort(items, new CategorySortComparator(this));
    }

    /**
     * Starts one asynchronous calculation for entry and handles the result in the listener below.
     * attempt picks the connectivity and limits fallbacks: 0 is the first try, 3 is the online
     * fallback and 4 the offline fallback. Fallbacks require attempt below 3, so each entry gets
     * at most one. Example: attempt 0 fails with NETWORK_COMMUNICATION, so attempt 4 runs offline;
     * if that fails too, the entry is marked failed.
     */
    public final void calculateRoute(final CoreRouter router, final RoutePlan routePlan, final RouteEntry entry,
            final CampingPoi poi,
            final int attempt) {
        if (AppUtils.hasProAccess()) {
            // Traffic penalties apply only with pro access and trafficCalc above 0. A value of 1
            // avoids long-term closures, 2 uses optimal traffic, and other positive values install
            // a penalty with its default mode.
            if (AppSettings.trafficCalc > 0) {
                DynamicPenalty dynamicPenalty = new DynamicPenalty();
                if (AppSettings.trafficCalc == 1) {
                    dynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.AVOID_LONG_TERM_CLOSURES);
                } else if (AppSettings.trafficCalc == 2) {
                    dynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);
                }
                router.setDynamicPenalty(dynamicPenalty);
            }
        }

        CoreRouter.Connectivity connectivityToSet = CoreRouter.Connectivity.DEFAULT;
        if (AppUtils.hasProAccess()) {
            switch (attempt) {
                case 0:
                    AppUtils.hasProAccess(); // first attempt stays hybrid
                    break;
                case 1:
                case 3:
                    connectivityToSet = CoreRouter.Connectivity.ONLINE; // global online
                    break;
                case 2:
                case 4:
                    connectivityToSet = CoreRouter.Connectivity.OFFLINE; // global offline
                    break;
            }
        } else {
            connectivityToSet = CoreRouter.Connectivity.ONLINE; // global online
        }
        router.setConnectivity(connectivityToSet);

        // These collections and the flag live for one calculateRoute call and are shared by every
        // retry that passes this same listener back to the router, so excluded zones and truck
        // violations add up across retries. A fallback through calculateRoute starts with fresh
        // ones.
        final ArrayList<String> routingZoneIdsToExclude = new ArrayList<>(5);
        final ArrayList<String> routingZoneNames = new ArrayList<>(5);
        final List<RoadElement> truckViolations = new ArrayList<RoadElement>(100);
        final AtomicBoolean excludedOnce = new AtomicBoolean(false);

        router.calculateRoute(routePlan, new Router.Listener<List<RouteResult>, RoutingError>() {
            @Override
            public void onProgress(final int progressStage) {
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> routeResults, RoutingError routingError) {
                CoreRouter currentRouter = router;
                // check for routing zone violations, add them to the route options if possible and then start route plan again
                if (!excludedOnce.get() && routingError == RoutingError.NONE && routeResults.size() > 0) {
                    // Set when new truck violations were found; it triggers a retry unless a zone
                    // retry takes over first.
                    boolean reroutePlan = false;
                    List<RoutingZone> routingZones = null;
                    // Routing zones are read only when b1_2.o() is neither 1 nor 2, and the same
                    // test guards the zone exclusion and the undo branch below.
                    if (b1_2.o() != 2 && b1_2.o() != 1) {
                        routingZones = routeResults.get(0).getRoute().getRoutingZones();
                    }
                    // Truck restriction checks run only when b1_2.o() is 4, and they check only
                    // the first route result.
                    if (b1_2.o() == 4) {
                        RouteElements routeElements = routeResults.get(0).getRoute().getRouteElements();
                        if (routeElements != null) {
                            for (RouteElement routeElement : routeElements.getElements()) {
                                RoadElement roadElement = routeElement.getRoadElement();
                                if (roadElement != null) {
                                    // offline the restrictions are read from the element looked up at its first point
                                    RoadElement checkedElement = roadElement;
                                    // If the offline lookup finds nothing, the returned element
                                    // itself is checked.
                                    if (!MapEngine.isOnlineEnabled()) {
                                        RoadElement newRoadElement = RoadElement.getRoadElement((GeoCoordinate) roadElement.getGeometry().get(0), "GER");
                                        if (newRoadElement != null) {
                                            checkedElement = newRoadElement;
                                        }
                                    }
                                    // stays true unless the road is listed in one of the exclusion lists
                                    boolean hasHighwayName = true;
                                    // Highway route names are split on "/", so "A1/E37" gives "A1"
                                    // and "E37"; if either is in highwayExclusions, the road
                                    // counts as excluded.
                                    if (checkedElement.getAttributes().contains(RoadElement.Attribute.HIGHWAY)) {
                                        String roadNames = checkedElement.getRouteName();
                                        if (roadNames != null) {
                                            String[] roadNamesArray = roadNames.split("/");
                                            for (String roadName : roadNamesArray) {
                                                if (RouteManager.highwayExclusions.contains(roadName)) {
                                                    hasHighwayName = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (hasHighwayName) {
                                        // roadName is lowercased before the contains check, so
                                        // entries of roadNameExclusions match only when they are
                                        // lowercase too.
                                        String roadName = checkedElement.getRoadName();
                                        if (roadName != null) {
                                            roadName = roadName.toLowerCase();
                                            for (String exclusionName : RouteManager.roadNameExclusions) {
                                                if (roadName.contains(exclusionName)) {
                                                    hasHighwayName = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    List<TruckRestriction> truckRestrictions = TruckRestrictionsChecker.getTruckRestrictions(checkedElement);
                                    // Weight, height, width and hazmat restrictions always count
                                    // as violations. Length, axle and time restrictions count only
                                    // when the road matched neither exclusion list.
                                    if (truckRestrictions.size() > 0) {
                                        boolean hasViolation = false;
                                        for (TruckRestriction truckRestriction : truckRestrictions) {
                                            if (TruckRestrictionFilter.isWeightRestriction(truckRestriction) ||
                                                    TruckRestrictionFilter.isHeightRestriction(truckRestriction) ||
                                                    TruckRestrictionFilter.isWidthRestriction(truckRestriction) ||
                                                    (hasHighwayName && TruckRestrictionFilter.isLengthRestriction(truckRestriction)) ||
                                                    (hasHighwayName && TruckRestrictionFilter.isAxleRestriction(truckRestriction)) ||
                                                    TruckRestrictionFilter.isHazmatRestriction(truckRestriction) ||
                                                    (hasHighwayName && TruckRestrictionFilter.isTimeRestriction(truckRestriction))) {
                                                hasViolation = true;
                                                break;
                                            }
                                        }
                                        // The element from the route is stored, not the offline
                                        // lookup, and each element only once, so a retry that hits
                                        // no new element does not reroute again.
                                        if (hasViolation && !truckViolations.contains(roadElement)) {
                                            truckViolations.add(roadElement);
                                            reroutePlan = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (reroutePlan) {
                            // Each violating element gets a road penalty with value 0 in both
                            // directions, added to the current router's dynamic penalty, and a new
                            // router built from that penalty with this attempt number carries out
                            // the retry.
                            DynamicPenalty dynamicPenalty = currentRouter.getDynamicPenalty();
                            for (RoadElement roadElement : truckViolations) {
                                dynamicPenalty.addRoadPenalty(roadElement, DrivingDirection.DIR_BOTH, 0);
                            }
                            currentRouter = RouteManager.createRouter(dynamicPenalty, true, attempt);
                        }
                    }
                    if (b1_2.o() != 2 && b1_2.o() != 1) {
                        if (routingZones != null && routingZones.size() > 0) {
                            // Zones are avoided only when the environment zone setting is 4 or
                            // 104.
                            if (EnvironmentZonesClass.getInstance().getValue() == 4
                                    || EnvironmentZonesClass.getInstance().getValue() == 104) {
                                boolean restrictionsPossibleToAvoid = false;
                                boolean restrictionsPossibleToAvoidButAlreadyUsed = false;
                                // Example: the first result crosses car-restricted zone Z, so Z is
                                // excluded and the plan recalculated. If the next result still
                                // crosses Z, its id is already listed, so the loop stops and that
                                // result is accepted rather than retried again.
                                for (RoutingZone routingZone : routingZones) {
                                    if (routingZone.getType() == RoutingZone.Type.ENVIRONMENTAL) { // only avoid environmental zones
                                        List<RoutingZoneRestriction> routingZoneRestrictions = routingZone.getRestrictions();
                                        boolean hasCarRestriction = false;
                                        for (RoutingZoneRestriction routingZoneRestriction : routingZoneRestrictions) {
                                            if (routingZoneRestriction.getTransportTypes().contains(RouteOptions.TransportMode.CAR)) {
                                                hasCarRestriction = true;
                                                break;
                                            }
                                        }
                                        if (!hasCarRestriction || routingZoneIdsToExclude.contains(routingZone.getId())) {
                                            // zone can't be avoided: it has no car restriction or was already excluded
                                            restrictionsPossibleToAvoidButAlreadyUsed = true;
                                            break;
                                        }
                                        restrictionsPossibleToAvoid = true;
                                        routingZoneIdsToExclude.add(routingZone.getId());
                                        routingZoneNames.add(routingZone.getName());
                                    }
                                }
                                // A retry needs at least one newly excluded zone and no zone that
                                // cannot be avoided. It runs on currentRouter, so any truck
                                // penalties from above apply to it as well, and it returns before
                                // the truck-only retry.
                                if (restrictionsPossibleToAvoid && !restrictionsPossibleToAvoidButAlreadyUsed) {
                                    RouteOptions routeOptions = routePlan.getRouteOptions();
                                    routeOptions.excludeRoutingZones(routingZoneIdsToExclude);
                                    routePlan.setRouteOptions(routeOptions);
                                    currentRouter.calculateRoute(routePlan, this); // retry route calculation but this time
                                    // with routing zones excluded
                                    return;
                                }
                            }
                        }
                    }
                    // Reached only when no zone retry was started.
                    if (reroutePlan) {
                        // retry with the penalized truck restricted road elements
                        currentRouter.calculateRoute(routePlan, this);
                        return;
                    }
                } else if (!(b1_2.o() == 2 || b1_2.o() == 1) &&
                        ((routingError == RoutingError.GRAPH_DISCONNECTED_CHECK_OPTIONS &&
                                routingZoneNames.size() > 0) ||
                        (routingError == RoutingError.VIOLATES_OPTIONS && routeResults.get(0).getViolatedOptions()
                                .contains(RouteResult.ViolatedOption.ZONE_RESTRICTION)))
                ) {
                    // if it's not possible to find a route without the excluded zones, try it with them
                    excludedOnce.set(true);
                    // For GRAPH_DISCONNECTED_CHECK_OPTIONS this undo needs routingZoneNames filled
                    // by an earlier exclusion, while a zone-restriction VIOLATES_OPTIONS triggers
                    // it alone. excludedOnce stays set for this listener, so the next successful
                    // result skips the zone and truck checks and is accepted as it is.
                    RouteOptions routeOptions = routePlan.getRouteOptions();
                    // a placeholder id replaces the excluded zones
                    List<String> undoExclusionZone = new ArrayList<String>(1);
                    undoExclusionZone.add("39238923892381");
                    routeOptions.excludeRoutingZones(undoExclusionZone);
                    routePlan.setRouteOptions(routeOptions);
                    currentRouter.calculateRoute(routePlan, this); // retry route calculation but this time
                    // without routing zones excluded
                    return;
                }

                // Clearing Calculating before onRouteReceived lets its notifyDataSetChanged hide
                // the animation for this row.
                if (routingError == RoutingError.NONE && routeResults.get(0).getRoute() != null) {
                    entry.Calculating = false;
                    onRouteReceived(routeResults.get(0).getRoute(), entry, poi);

                } else if (routingError == RoutingError.NETWORK_COMMUNICATION && attempt < 3 && AppUtils.hasProAccess()) {
                    routingError.name();
                    // A network failure with pro access falls back to offline routing as attempt 4
                    // through a new call, which builds a fresh listener.
                    calculateRoute(currentRouter, routePlan, entry, poi, 4); // try route calculation again but this time offline
                } else if (routingError == RoutingError.GRAPH_DISCONNECTED && attempt < 3) {
                    routingError.name();
                    // A disconnected graph falls back to online routing as attempt 3; this branch
                    // does not check for pro access.
                    calculateRoute(currentRouter, routePlan, entry, poi, 3); // try route calculation again but this time online
                } else {
                    // Any other error, or a failed fallback, marks the row failed so that
                    // getGroupView shows the error text in red.
                    entry.failed = true;
                    entry.Calculating = false;
                    notifyDataSetChanged();
                    routingError.name();
                }
            }
        });
    }

    /**
     * Starts route calculations for the entry with poiId, or for every entry when poiId is -1,
     * using one router for all of them. Before each start it waits while the router is busy, so
     * the calling thread blocks and calculations start one after another; view updates go through
     * runOnUiThread. Entries without a cached POI or that already have a route are skipped, and at
     * most ten calculations start per call.
     */
    public final void calculateRoutes(int poiId)
    {
        if (items == null || position == null ) {
            return;
        }

        final CoreRouter router = new CoreRouter();
        // Every plan gets the options built once here from the activity's settings.
        RouteOptions routeOptions = RouteManager.buildRouteOptions(activity);

        ArrayList<RouteEntry> itemsToCalculate;
        // With a specific id only the first matching entry is taken; if none matches, nothing is
        // calculated but the button is still reset.
        if (poiId != -1) {
            itemsToCalculate = new ArrayList<>(1);
            for (RouteEntry entry : items) {
                if (entry.poiId == poiId) {
                    itemsToCalculate.add(entry);
                    break;
                }
            }
        } else {
            // A shallow copy is iterated, so the loop keeps a fixed order even if items is
            // reordered meanwhile.
            itemsToCalculate = (ArrayList<RouteEntry>) items.clone();
        }

        int calculated = 0;
        for (final RouteEntry entry : itemsToCalculate) {
            final AtomicInteger attempt = new AtomicInteger(0);
            final CampingPoi poi = IconCaches.bitmapCache.getPoi(entry.poiId);
            // Entries with a route are not recalculated, so a second run fills in only missing
            // routes, including failed ones, which have no route.
            if (poi == null || entry.route != null) {
                continue;
            }
            GeoCoordinate currentPosition = position.getCoordinate();
            final RoutePlan routePlan = new RoutePlan();
            routePlan.addWaypoint(new RouteWaypoint(currentPosition));
            routePlan.addWaypoint(new RouteWaypoint(poi.getCoordinate()));
            routePlan.setRouteOptions(routeOptions);
            // Marked before the refresh is posted, so the row shows the progress animation while
            // it waits.
            entry.Calculating = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            // Polls every second until the shared router is free; an interrupt is only printed,
            // and the waiting continues.
            while (router.isBusy()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            calculateRoute(router, routePlan, entry, poi, 0);
            // Only started calculations count toward the limit of ten; skipped entries do not.
            ++calculated;
            if (calculated >= 10) {
                break;
            }
        }

        if (activity != null) {
            Button calcRoutesButton = activity.findViewById(R.id.calcRoutes);
            if (calcRoutesButton != null) {
                // The button is reset once calculations have been started, not when they finish.
                activity.runOnUiThread(new CalcRouteButtonReset(calcRoutesButton));
            }
        }

        // Only a full run resorts. The selected entry's poi id is read first because sorting can
        // move it to another group position.
        if (poiId == -1) {
            int selectedPoidId = -1;
            if (activity != null && activity.selectedGroup != -1) {
                selectedPoidId = items.get(activity.selectedGroup).poiId;
            }

            Collections.sort(items, new CategorySortComparator(this));

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            // re-expand the previously selected list entry by its id after resorting
            if (selectedPoidId != -1) {
                activity.expandGroupById(selectedPoidId);
            }

        }
    }

    /**
     * Stores the route and its length on the entry, then refreshes the list while keeping the
     * selected group open. failed is cleared so that an earlier failure no longer shows error
     * text.
     */
    protected void onRouteReceived(final Route route, final RouteEntry poiItem, final CampingPoi poiListM) {
        // assign route to the entry
        poiItem.failed = false;
        poiListM.getNameOrEmpty();
        if (route != null) {
            poiItem.routeDistance = route.getLength();
            poiItem.route = route;
        }

        // preserve the expanded state by detecting the id of the currently selected element and then re-expanding it
        int groupIdToPreserve = -1;
        // The size check keeps a stale selectedGroup from indexing past the end of the list.
        if (activity != null && activity.selectedGroup != -1 && items.size() > activity.selectedGroup) {
            groupIdToPreserve = items.get(activity.selectedGroup).poiId;
        }

        if (activity != null && activity.selectedGroup != -1) {
            if (groupIdToPreserve != -1 && items.get(activity.selectedGroup).poiId != groupIdToPreserve) {
                activity.expandGroupById(groupIdToPreserve);
            } else {
                // Otherwise the selected group is collapsed and expanded again at the same
                // position, so it stays open with freshly bound views.
                ExpandableListView list = activity.findViewById(R.id.list);

                if (list != null) {
                    list.collapseGroup(activity.selectedGroup);
                    list.expandGroup(activity.selectedGroup);
                }
            }
        }

        // Runs for every received route, so each finished calculation refreshes the list.
        notifyDataSetChanged();
    }

    /**
     * Returns the POI name unless it is null, empty or the text "null" in any case (for example
     * "NULL"). Failing that, it returns the name of the poiIconCache entry for the first category
     * id, and otherwise the empty string. A present categoryIds list must hold at least one
     * element, since get(0) is called on it.
     */
    public static String getPoiLabel(CampingPoi poiListM) {
        if (poiListM != null && poiListM.getNameOrEmpty() != null && poiListM.getNameOrEmpty().length() > 0 &&
                poiListM.getNameOrEmpty().compareToIgnoreCase("null") != 0) {
            return poiListM.getNameOrEmpty();
        }

        if (poiListM != null && poiListM.categoryIds != null) {
            Poi poi = IconCaches.poiIconCache.get(poiListM.categoryIds.get(0));
            if (poi != null) {
                return poi.name;
            }
        }
        return "";
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    /**
     * Every group has exactly one detail child.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Group and child both resolve to the entry's poi id, which the view methods use to look up
     * the POI in bitmapCache.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition).poiId;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).poiId;
    }

    /**
     * All ids are 0 and hasStableIds returns false, so the list cannot follow a group by id when
     * items are reordered; callers re-expand the selected group by poi id through expandGroupById.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Builds or reuses the row of one result: icon with frames, title, city, price, distances,
     * drive time, status and favorite toggle, with colors that depend on expansion and on the
     * POI's navigation flag. Recycled rows arrive with the previous POI's state, which is why the
     * city label and the favorite listener are reset before use.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final SearchResultActivity parentActivity = activity;
        GroupViewHolder holder = null;
        // A new row is inflated and its holder stored as its tag only when no view is recycled;
        // reused rows carry their holder.
        if (convertView == null) {
            LayoutInflater inflater = parentActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.poi_list_item, null);
            holder = new GroupViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.poiicon);
            holder.title = (TextView) convertView.findViewById(R.id.label);
            holder.cityLabel = convertView.findViewById(R.id.label_city);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.distanceSmall = (TextView) convertView.findViewById(R.id.distance_small);
            holder.openDetailsButton = (ImageButton) convertView.findViewById(R.id.open_details);
            holder.favoriteToggle = (ToggleButton) convertView.findViewById(R.id.isfavoriteListBtn);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.timeRouteLayout = (LinearLayout) convertView.findViewById(R.id.timeRouteLayout);
            holder.animation = (ImageView) convertView.findViewById(R.id.animation);
            holder.price = convertView.findViewById(R.id.poiprice);
            holder.priceEuro = convertView.findViewById(R.id.poipriceeuro);
            holder.priceColumn = convertView.findViewById(R.id.showpricecolumn);
            convertView.setTag(holder);
        }
        final CampingPoi poi = IconCaches.bitmapCache.getPoi((Integer) getGroup(groupPosition));
        // Without a cached POI the row is returned unchanged, still showing whatever it held
        // before.
        if (poi == null) {
            return convertView;
        }

        holder = (GroupViewHolder) convertView.getTag();
        // The icon is keyed by the first category id; on a cache miss it is loaded into
        // diskIconCache and read again.
        ImageHolder loadedImage = poi.categoryIds != null ? IconCaches.diskIconCache.get(poi.categoryIds.get(0)) : null;
        if (loadedImage == null) {
            if (poi.categoryIds != null) {
                IconCaches.diskIconCache.load(poi.categoryIds.get(0), 1);
                loadedImage = IconCaches.diskIconCache.get(poi.categoryIds.get(0));
            }
        }
        if (loadedImage != null) {
            Image originalImage = loadedImage.image;
            Image currentImage = DiskIconCache.scaleImage(poi.getMainCategory(), originalImage,3);
            // At most one frame is added: the activation badge wins over the blue navigation
            // frame, which wins over the red favorite frame. The two flag icons are added
            // independently on top.
            if (poi.hasActivation()) {
                currentImage = poi.addActivationBadge(currentImage);
            } else if (poi.hasNavigationFlag()) {
                currentImage = CampingPoi.addBlueFrame(currentImage);
            } else if (FavoriteStore.isPoiFavorite(poi)) {
                currentImage = CampingPoi.addRedFrame(currentImage);
            }
            if (PoiDbHelper.hasFlag4096(poi.flags)) {
                currentImage = CampingPoi.addRydIcon(currentImage);
            }
            if (PoiDbHelper.hasFlag8192(poi.flags)) {
                currentImage = CampingPoi.addPaceIcon(currentImage);
            }
            holder.icon.setImageBitmap(currentImage.getBitmap());
        }
        holder.title.setText(Html.fromHtml(getPoiLabel(poi)));
        // Cleared first so that a recycled row does not keep another POI's city.
        holder.cityLabel.setText("");
        if (poi.getMainCategory() != null && poi.address != null && (poi.getMainCategory().isCampingPoi() || poi.getMainCategory().isInCampingGroup())) {
            String city;
            if (poi.address != null && poi.address.city != null) {
                city = poi.address.city;
                // Upper-cases the first letter and lower-cases the rest, so "BERLIN" becomes
                // "Berlin"; the length check keeps substring away from an empty name.
                if (city.length() >= 1) {
                    city = city.substring(0,1).toUpperCase() + city.substring(1).toLowerCase();
                }
                holder.cityLabel.setText(city);
            }
        }
        float price = poi.getPrice();
        // A price of -1 or lower means there is no price, and the column is hidden.
        if (price > -1) {
            String priceString = "";
            // With AppSettings.abstractThirdBit1024 set, the price is multiplied by the tank size
            // and rounded: 1.799 per liter and 50 liters give 89.95, shown as "90 €".
            if (AppSettings.abstractThirdBit1024.isFlagSet()) {
                priceString = Math.round(price * AppSettings.tankFillingSize) + " €";
                holder.priceEuro.setText (AppSettings.tankFillingSize + " Liter");
            } else {
                priceString = Float.toString(price);
                holder.priceEuro.setText (R.string.euro_per_liter);
            }
            holder.price.setText(priceString);
            holder.priceColumn.setVisibility(View.VISIBLE);
        } else {
            holder.priceColumn.setVisibility(View.GONE);
        }

        // The detail text is the POI's activation text parsed as HTML, like the title.
        holder.detail.setText(Html.fromHtml(poi.getActivationText()));

        // distance shows routeDistance, which equals the straight distance until a route arrives;
        // distanceSmall always shows the straight distance.
        holder.distance.setText(GeoUtils.formatDistance(items.get(groupPosition).routeDistance));
        holder.distanceSmall.setText(GeoUtils.formatDistance(items.get(groupPosition).straightDistance));
        holder.distanceSmall.setTextColor(parentActivity.getResources().getColor(R.color.sa_green));

        if (!items.get(groupPosition).Calculating) {
            holder.animation.setVisibility(View.GONE);
        }

        if (items.get(groupPosition).route != null) {
            int seconds = RouteManager.routeDurationSeconds(items.get(groupPosition).route);
            // Shows hours and remaining minutes with seconds dropped: 5430 seconds gives 1 hour
            // and 90 - 60 = 30 minutes, shown as "01:30".
            holder.time.setText(String.format(Locale.GERMANY, "%02d:%02d",
                    TimeUnit.SECONDS.toHours(seconds),
                    TimeUnit.SECONDS.toMinutes(seconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds))));
        }

        // handle favorites
        holder.favoriteToggle.setOnCheckedChangeListener(null);
        // The old listener is removed first, because setChecked on a recycled row would otherwise
        // fire the previous POI's listener and change that POI's favorite state.
        if (FavoriteStore.isPoiFavorite(poi) == true) {
            holder.favoriteToggle.setChecked(true);
            holder.favoriteToggle.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteToggle.setChecked(false);
            // A non-favorite shows the toggle only while its group is expanded.
            if (!isExpanded) {
                holder.favoriteToggle.setVisibility(View.GONE);
            }
        }
        holder.favoriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle writes the favorite state at once and reports it in a long
                // toast.
                FavoriteStore.setPoiFavorite(poi, isChecked);
                String message;
                if (isChecked) {
                    message = activity.getString (R.string.poi_added_to_favorites);
                } else {
                    message = activity.getString (R.string.poi_deleted_from_favorites);
                }
                Toast.makeText(parentActivity, message, Toast.LENGTH_LONG).show();
            }
        });

        // Expanded rows always show the toggle and use bold distance, time and title.
        if (isExpanded) {
            holder.favoriteToggle.setVisibility(View.VISIBLE);
            holder.distance.setTypeface(null, Typeface.BOLD);
            holder.time.setTypeface(null, Typeface.BOLD);
            holder.title.setTypeface(null, Typeface.BOLD);

            // Expanded rows of navigation POIs alternate between two translucent blue shades by
            // position, alpha 60 for even and 90 for odd; other expanded rows use the selected
            // green.
            if (poi.hasNavigationFlag()) {
                if (groupPosition % 2 == 0) {
                    convertView.setBackgroundColor(Color.argb(60, 50, 200, 255));
                } else {
                    convertView.setBackgroundColor(Color.argb(90, 50, 200, 255));
                }

                // Without a route, distanceSmall and the time are hidden because distance already
                // shows the straight distance; with a route both are shown.
                if (items.get(groupPosition).route == null) {
                holder.distanceSmall.setVisibility(View.GONE);
                j_2.m(parentActivity, R.color.sa_green, holder.distance);
                holder.time.setVisibility(View.GONE);
                holder.timeRouteLayout.setVisibility(View.GONE);
            } else {
                holder.distanceSmall.setVisibility(View.VISIBLE);
                j_2.m(parentActivity, R.color.material_orange_700, holder.distance);
                j_2.m(parentActivity, R.color.material_orange_700, holder.time);
                holder.time.setVisibility(View.VISIBLE);
                holder.timeRouteLayout.setVisibility(View.VISIBLE);
            }

                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.title);
                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.cityLabel);
                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.price);
                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.priceEuro);
                j_2.m(parentActivity, R.color.list_selected_text_descr, holder.detail);

            } else {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.green_list_selected));

                if (items.get(groupPosition).route == null) {
                    holder.distanceSmall.setVisibility(View.GONE);
                    j_2.m(parentActivity, R.color.sa_green, holder.distance);
                    holder.time.setVisibility(View.GONE);
                    holder.timeRouteLayout.setVisibility(View.GONE);
                } else {
                    holder.distanceSmall.setVisibility(View.VISIBLE);
                    j_2.m(parentActivity, R.color.material_orange_500, holder.distance);
                    j_2.m(parentActivity, R.color.material_orange_500, holder.time);
                    holder.time.setVisibility(View.VISIBLE);
                    holder.timeRouteLayout.setVisibility(View.VISIBLE);
                }

                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.title);
                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.cityLabel);
                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.price);
                j_2.m(parentActivity, R.color.list_selected_text_bold, holder.priceEuro);
                j_2.m(parentActivity, R.color.list_selected_text_descr, holder.detail);
            }

            // Expanded rows show the full detail text over several lines plus the details button;
            // collapsed rows cut the text to one line and hide the button.
            holder.detail.setSingleLine(false);
            holder.openDetailsButton.setVisibility(View.VISIBLE);

        } else {
            // Collapsed rows go back to normal weight and to fixed black and gray text colors.
            holder.distance.setTypeface(null, Typeface.NORMAL);
            holder.time.setTypeface(null, Typeface.NORMAL);
            holder.title.setTypeface(null, Typeface.NORMAL);

            // Collapsed rows also alternate by position: blue shades for navigation POIs, and
            // white or list_2nd_row otherwise.
            if (poi.hasNavigationFlag()) {
                if (groupPosition % 2 == 0) {
                    convertView.setBackgroundColor(Color.argb(60, 50, 200, 255));
                } else {
                    convertView.setBackgroundColor(Color.argb(90, 50, 200, 255));
                }
            } else {
                if (groupPosition % 2 == 0) {
                    convertView.setBackgroundColor(Color.WHITE);
                } else {
                    convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_2nd_row));
                }
            }

            if (items.get(groupPosition).route == null) {
                holder.distanceSmall.setVisibility(View.GONE);
                j_2.m(parentActivity, R.color.sa_green, holder.distance);
                holder.time.setVisibility(View.GONE);
                holder.timeRouteLayout.setVisibility(View.GONE);
            } else {
                holder.distanceSmall.setVisibility(View.VISIBLE);
                j_2.m(parentActivity, R.color.material_orange_700, holder.distance);
                j_2.m(parentActivity, R.color.material_orange_700, holder.time);
                holder.time.setVisibility(View.VISIBLE);
                holder.timeRouteLayout.setVisibility(View.VISIBLE);
            }

            holder.title.setTextColor(Color.BLACK);
            holder.cityLabel.setTextColor(Color.BLACK);
            holder.price.setTextColor(Color.BLACK);
            holder.priceEuro.setTextColor(Color.BLACK);
            holder.detail.setTextColor(Color.GRAY);
            holder.detail.setSingleLine(true);
            holder.openDetailsButton.setVisibility(View.GONE);
        }

        // A running calculation restarts the frame animation on every bind. Otherwise a failed
        // entry shows fixed error text in red in the time field, replacing any time.
        if (items.get(groupPosition).Calculating) {
            holder.animation.setVisibility(View.VISIBLE);
            holder.animation.setBackgroundResource(R.drawable.custom_progress_dialog_animation);
            AnimationDrawable calcAnimation = (AnimationDrawable) holder.animation.getBackground();
            calcAnimation.start();
        } else {
            holder.animation.setVisibility(View.GONE);
            if (items.get(groupPosition).failed == true) {
                holder.time.setText("FEHLER");
                j_2.m(parentActivity, R.color.material_red_600, holder.time);
                holder.time.setVisibility(View.VISIBLE);
                holder.timeRouteLayout.setVisibility(View.VISIBLE);
            }
        }

        holder.openDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The details view opens only when the search bar, result list, info pager and its
                // PoiInfoFragment all exist. commitAllowingStateLoss commits even after the state
                // has been saved, and executePendingTransactions applies the switch at once,
                // before showPoi fills in the POI.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                SearchBarFragment searchBarFragment = (SearchBarFragment) fragmentManager.findFragmentById(R.id.fragment_searchbar);
                PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) fragmentManager.findFragmentById(R.id.fragment_poi_info);
                if (poiInfoFragmentPager != null) {
                    PoiInfoFragment poiInfoFragment = poiInfoFragmentPager.state;
                    SearchResultlistFragment list = (SearchResultlistFragment) fragmentManager.findFragmentById(R.id.search_result_list_fragment);
                    if (poiInfoFragment != null) {
                        if (searchBarFragment != null && list != null) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(searchBarFragment);
                            fragmentTransaction.hide(list);
                            fragmentTransaction.show(poiInfoFragmentPager);
                            fragmentTransaction.commitAllowingStateLoss();
                            fragmentManager.executePendingTransactions();
                            poiInfoFragment.showPoi(poi);
                        }
                    }
                }
            }
        });

        // The destination and show-in-map buttons belong to the activity, not to the row, so each
        // bind of an expanded group points them at its own POI, and the last one bound wins.
        if (isExpanded) {
            Button destination = (Button) parentActivity.findViewById(R.id.asDestination);
            if (destination != null) {
                destination.setOnClickListener(new DestinationClickListener(this, isExpanded, poi));
                // In home-address mode the destination button is relabelled, and
                // DestinationClickListener saves the POI as home instead of routing to it.
                if (parentActivity.getIntent() != null && parentActivity.getIntent().getBooleanExtra("setHomeAddress", false)) {
                    destination.setText(parentActivity.getString(R.string.apply));
                }
            }
            Button showInMap = (Button) parentActivity.findViewById(R.id.showInMap);
            if (showInMap != null) {
                showInMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final SearchResultActivity tParentActivity = activity;
                        if (isExpanded) {
                            // The map opens only when a last location is known; the intent passes
                            // longitude as showGpsX and latitude as showGpsY.
                            if (AppUtils.getLastLocation() != null) {
                                Intent intent = new Intent(activity, POIbaseMainActivity.class);
                                intent.putExtra("showApp", true);
                                intent.putExtra("showGpsX", poi.longitude);
                                intent.putExtra("showGpsY", poi.latitude);
                                boolean addNewMarker = true;
                                // A new marker is requested only when the POI has no main category
                                // with a non-empty name.
                                if (poi != null && poi.getMainCategory() != null && poi.getMainCategory().name != null &&
                                        poi.getMainCategory().name.length() > 0) {
                                    addNewMarker = false;
                                }
                                intent.putExtra("addNewMarker", addNewMarker);
                                intent.putExtra("markerText", poi.getNameOrEmpty());
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * The detail child has no content to fill. It only takes its group's background: blue shades
     * by position for navigation POIs, and the selected green otherwise.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SearchResultActivity context = activity;
        ChildViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.poi_list_detail_item, null);
            holder = new ChildViewHolder();
            ImageButton openDetailsButton = convertView.findViewById(R.id.open_details);
            convertView.setTag(holder);
        }

        final CampingPoi poi = IconCaches.bitmapCache.getPoi((Integer) getGroup(groupPosition));
        if (poi != null && poi.hasNavigationFlag()) {
            if (groupPosition % 2 == 0) {
                convertView.setBackgroundColor(Color.argb(60, 50, 200, 255));
            } else {
                convertView.setBackgroundColor(Color.argb(90, 50, 200, 255));
            }
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.green_list_selected));
        }

        return convertView;
    }

    /**
     * Children cannot be selected; the actions for an expanded group are wired in getGroupView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
