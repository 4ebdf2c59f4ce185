/*
 * Keeps the one active route in static fields that every method here reads or replaces, and moves
 * a route through calculation, display, guidance lookups and reset. calculateRoute builds a
 * RoutePlan from the settings and passes it to calculateRouteWithRetry, which runs
 * RouteCalculationTask on a new thread; handleRouteResults then passes the results to a callback
 * or to showRouteResults, or offers one retry. showRoute makes a route active: it fills routeData
 * and elementIndexMap, writes the route to the lastRoute file and redraws the map on the main
 * thread. Guidance reads that state through findRouteElementRef, summarizeRoute, findNextManeuver
 * and cachedDuration, and calcCount reroutes when the position leaves the route. resetSession
 * clears this state, and searchAddress and handleSearchResults search for a destination.
 */
package app.routing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.CarIcon;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.SearchRequest;

import app.poi.data.CampingPoi;
import app.poi.data.RouteStore;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.RouteScreenLauncher;
import de.calrenix.poibase.auto.map.RouteSelectionCallback;
import de.calrenix.poibase.auto.screens.MessageScreen;
import de.calrenix.poibase.auto.screens.search.PetrolSearchScreen;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import de.calrenix.poibase.settings.values.petrol.RadiusOnRoutePois;
import de.calrenix.poibase.settings.values.petrol.RadiusPois;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;
import de.calrenix.poibase.settings.values.routing.RouteCountMax;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import de.calrenix.poibase.settings.values.testing.AllowSimulation;

import geo.GeoPoint;

import iconcache.IconCaches;

import petrol.routing.PetrolRouteInfo;
import petrol.routing.PetrolRouteSelector;
import petrol.routing.RouteData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The active route: calculation (CoreRouter with the route options from the settings), display,
 * saving and restoring the last route ("lastRoute" file), leaving-the-route detection and
 * rerouting, the maneuver lookups the guidance speaks from, the petrol search along the route and
 * the address search.
 */
public final class RouteManager {

    /**
     * How a new route treats leaving it: NO never reroutes, YES reroutes from the current position,
     * IF_EXISTING_NOT_ON_CUR_ROUTE keeps the mode of the route already shown (NO without one).
     */
    public enum RerouteMode {
        /**
         * Only YES lets calcCount reroute; showRoute turns the mode it is given into the stored
         * rerouteMode.
         */
        NO,
        YES,
        IF_EXISTING_NOT_ON_CUR_ROUTE
    }

    /**
     * NO_ERR comes with results. ERR_RETRY comes on a timeout, a request that could not start, or
     * an empty result after a network error. ERR_NO_RETRY comes when no keyword is left and no
     * activity can show the message.
     */
    public enum SearchStatus {
        NO_ERR,
        ERR_RETRY,
        ERR_NO_RETRY
    }

    /**
     * Receives the outcome of a calculation instead of it being shown; with a callback set,
     * handleRouteResults never calls showRouteResults.
     */
    public interface RouteCallback {
        void onProgress(int progress);

        /**
         * results is null or empty on failure, and error is never NONE then; fewer than two
         * waypoints give INVALID_OPERATION. mode is passed back as it was given.
         */
        void onResult(Context context, List<RouteResult> results, RoutingError error, RerouteMode mode);
    }

    /**
     * results is null whenever the status is not NO_ERR.
     */
    public interface SearchCallback {
        void onSearchComplete(ArrayList<CampingPoi> results, SearchStatus status);
    }

    /**
     * A route element with its position in the active route and the route length up to its end.
     */
    public static final class RouteElementRef {
        /**
         * The element the position was matched to; its geometry end is the point that offset
         * measures to.
         */
        public final RouteElement match;
        /**
         * summarizeRoute and findNextManeuver subtract the distance from the position to the end
         * of match from this value to get the distance already driven.
         */
        public final int offset;
        /**
         * Position of match in the route's element list.
         */
        public final int elementIndex;

        public RouteElementRef(RouteElement match, int offset, int elementIndex) {
            this.match = match;
            this.offset = offset;
            this.elementIndex = elementIndex;
        }
    }

    /**
     * Index of a road element in the route and the route length up to the element's end.
     */
    public static final class ElementOffset {
        /**
         * Copied from RouteData.elementIndex into elementIndexMap each time showRoute makes a
         * route active.
         */
        public final int index;
        public final int offset;

        /**
         * offset is in the same metres as RouteElementRef.offset.
         */
        public ElementOffset(int index, int offset) {
            this.index = index;
            this.offset = offset;
        }
    }

    /**
     * Remaining distance and time. displayValue is the distance in the unit of unitType: 1 whole
     * metres, 3 kilometres with one decimal, 2 whole kilometres.
     */
    public static final class RouteSummary {
        /**
         * Remaining metres, clamped by summarizeRoute to the range 0 to the route length.
         */
        public int distanceMeters;
        /**
         * Travel time without traffic, scaled to the remaining share of the route and by the route
         * group's delay factor.
         */
        public int durationSeconds;
        /**
         * Already converted to the unit that unitType names, so the view only has to format it.
         */
        public float displayValue;
        /**
         * Chosen from the remaining metres: below 1000 gives 1, below 10000 gives 3, otherwise 2.
         */
        public int unitType;
    }

    /**
     * The next maneuver of the active route: its index (-1 for none) and the distance to it.
     */
    public static final class ManeuverPosition {
        /**
         * Stays -1 without a route, a matched element or any maneuver ahead.
         */
        public int index = -1;
        /**
         * Metres from the position to the maneuver; only set when index is not -1.
         */
        public int distance;
    }

    /** Distance from the route in metres that counts as having left it. */
    public static final int OFF_ROUTE_DISTANCE = 50;

    /** A route calculated for rerouting is not followed by another reroute for this long. */
    public static final long REROUTE_COOLDOWN_MS = 30000L;

    /** A place search that has not answered after this long counts as failed. */
    public static final long SEARCH_TIMEOUT_MS = 30000L;

    /**
     * Name of the file in the app's files directory that holds the last serialized route.
     * restoreRouteOnStart checks that it exists, restoreLastRoute reads it and deleteRouteFiles
     * removes it.
     */
    public static final String LAST_ROUTE_FILE = "lastRoute";

    /** Highway names that do not count as highways when routes to POIs are checked. */
    public static final AirportCodeSet highwayExclusions = new AirportCodeSet();

    /** Parts of road names (lower case) that do not count as highways. */
    public static final RouteKeywordList roadNameExclusions = new RouteKeywordList();

    /**
     * Road element identifier to its position in the active route; refilled, never replaced, so
     * PetrolRouteSelector can keep the same object.
     */
    public static final HashMap<String, ElementOffset> elementIndexMap = new HashMap<>();

    /**
     * Single source of the current Route; showRoute replaces it together with routeData and
     * activeRoute, and resetSession nulls all three.
     */
    public static MapRoute activeMapRoute = null;
    /**
     * Its delayFactor scales the remaining time in summarizeRoute.
     */
    public static RouteOverlay.RouteGroup activeRoute = null;
    /**
     * Null when RouteData rejects the route with IllegalArgumentException; the route is still
     * drawn then, but hasActiveRoute is false and the element lookups return null.
     */
    public static RouteData routeData = null;
    /**
     * Set only by showRoute and resetSession; calcCount reroutes only while it is YES.
     */
    public static RerouteMode rerouteMode = RerouteMode.NO;
    /**
     * Counts reroutes started by calcCount; resetSession sets it back to 0, but a new route from
     * showRoute does not.
     */
    public static int rerouteCount = 0;
    /**
     * Wall-clock milliseconds before which calcCount does not reroute; 0 means no cooldown.
     */
    public static long rerouteCooldownUntil = 0L;
    /**
     * Cleared whenever the active route is replaced or reset.
     */
    public static GeoPoint lastRoutePoint = null;

    /** 0 fresh, 1 the user was asked whether to retry, 2 the user declined. */
    public static int retryState = 0;

    /**
     * The retry branches of handleRouteResults offer a retry only while this is non-null.
     */
    public static CoreRouter coreRouter = null;
    /**
     * Set when showDestinationMarker calculates a route directly, cleared by resetSession.
     */
    public static GeoCoordinate destination = null;
    /**
     * Cleared together with destination by resetSession.
     */
    public static GeoCoordinate startCoordinate = null;
    /**
     * The one running petrol search. startPoiSearch clears the map routes of the previous selector
     * before replacing it, and resetSession clears them on the main thread.
     */
    public static PetrolRouteSelector petrolSelector = null;
    /**
     * When true, showRoute starts a petrol search on every new route; resetSession also passes it
     * to NavigationHelper.stopNavigation.
     */
    public static boolean poiUpdatesEnabled = false;
    public static boolean rydFilterEnabled = false;
    public static boolean paceFilterEnabled = false;
    /**
     * Together with restorePromptShown, this makes restoreRouteOnStart return at once.
     */
    public static boolean restorePromptAnswered = false;
    /**
     * Set before the restore prompt appears, so a second start while it is open does not ask
     * again.
     */
    public static boolean restorePromptShown = false;
    /**
     * Holds the destination list dialog that handleSearchResults shows.
     */
    public static Dialog routeDialog = null;
    public static AlertDialog addressDialog = null;

    /**
     * Weak keys let the texts of maneuvers from dropped routes be collected; showRoute and
     * resetSession clear it when the route changes.
     */
    public static final WeakHashMap<Maneuver, String> maneuverTexts = new WeakHashMap<>();

    /**
     * The route object as drawn on the map; null without an active route.
     */
    public static MapRoute getActiveMapRoute() {
        return activeMapRoute;
    }

    public static Route getCurrentRoute() {
        // The field is read once, so a reset on another thread between the check and the call
        // cannot make it null.
        MapRoute mapRoute = activeMapRoute;
        return mapRoute != null ? mapRoute.getRoute() : null;
    }

    public static boolean hasActiveRoute() {
        // Both are needed: routeData can be null for a route that is drawn but could not be
        // indexed.
        return getCurrentRoute() != null && routeData != null;
    }

    public static Context getMainActivity() {
        // The activity is held by a weak reference, so this is null before any activity exists or
        // after it has been collected.
        return BaseActivity.activityRef != null ? BaseActivity.activityRef.get() : null;
    }

    /**
     * Travel time of the route in seconds without traffic, 0 without a route.
     */
    public static int routeDurationSeconds(Route route) {
        if (route == null) {
            return 0;
        }
        // Route.WHOLE_ROUTE asks for the time of all legs together, not of a single leg.
        RouteTta tta = route.getTtaExcludingTraffic(Route.WHOLE_ROUTE);
        return tta != null ? tta.getDuration() : 0;
    }

    /**
     * Route options from the settings: profile (car, pedestrian, bicycle, truck, camping car),
     * route type, avoidances, the truck or camper dimensions and the number of routes.
     */
    public static RouteOptions buildRouteOptions(Context context) {
        RouteOptions options = new RouteOptions();
        // 1 and 2 choose pedestrian and bicycle, and 3 and 4 both route as a truck; any other
        // value, 0 included, routes by car.
        int profile = RouteProfile.getInstance().getValue();
        if (profile == 1) {
            options.setTransportMode(RouteOptions.TransportMode.PEDESTRIAN);
        } else if (profile == 2) {
            options.setTransportMode(RouteOptions.TransportMode.BICYCLE);
        } else if (profile == 3 || profile == 4) {
            options.setTransportMode(RouteOptions.TransportMode.TRUCK);
            // The range settings hold boxed numbers of any type, so they are read through Number
            // before being converted to float.
            options.setTruckHeight(((Number) RouteProfile.getHeightRange().value).floatValue());
            options.setTruckWidth(((Number) RouteProfile.getWidthRange().value).floatValue());
            options.setTruckLength(((Number) RouteProfile.getLengthRange().value).floatValue());
            options.setTruckLimitedWeight(((Number) RouteProfile.getWeightRange().value).floatValue());
            options.setTruckWeightPerAxle(((Number) RouteProfile.getWeightPerAxleRange().value).floatValue());
            options.setTruckTrailersCount(RouteProfile.getTrailerCountRange().getValue());
            // Truck restrictions may not be broken at all; handleRouteResults reacts to the
            // resulting VIOLATES_OPTIONS and graph errors.
            options.setTruckRestrictionsMode(RouteOptions.TruckRestrictionsMode.NO_VIOLATIONS);
        } else {
            options.setTransportMode(RouteOptions.TransportMode.CAR);
        }
        int type = RouteCalculationType.getInstance().getValue();
        // ECONOMIC maps to BALANCED, and every other value, FASTEST included, maps to FASTEST.
        if (type == RouteCalculationType.SHORTEST) {
            options.setRouteType(RouteOptions.Type.SHORTEST);
        } else if (type == RouteCalculationType.ECONOMIC) {
            options.setRouteType(RouteOptions.Type.BALANCED);
        } else {
            options.setRouteType(RouteOptions.Type.FASTEST);
        }
        // Each setting is a "don't allow" flag, so it is negated into the "allowed" option.
        options.setHighwaysAllowed(!AppSettings.dontAllowHighways.isFlagSet());
        options.setTollRoadsAllowed(!AppSettings.dontAllowTollRoads.isFlagSet());
        options.setFerriesAllowed(!AppSettings.dontAllowFerries.isFlagSet());
        options.setTunnelsAllowed(!AppSettings.dontAllowTunnels.isFlagSet());
        options.setDirtRoadsAllowed(!AppSettings.dontAllowDirtRoads.isFlagSet());
        options.setCarShuttleTrainsAllowed(!AppSettings.dontAllowCarShuttleTrains.isFlagSet());
        // Keeps at least one route; for example, a setting of 0 still asks for 1.
        options.setRouteCount(Math.max(1, RouteCountMax.getInstance().getValue()));
        return options;
    }

    /**
     * A router with the given penalty. Offline maps route offline; routeType 0 is a first
     * attempt, later attempts go online, where the offline data may lack roads.
     */
    public static CoreRouter createRouter(DynamicPenalty penalty, boolean truckMode, int routeType) {
        CoreRouter router = new CoreRouter();
        // Without a penalty the router keeps its own default and no traffic mode is set.
        if (penalty != null) {
            // Truck mode avoids only long-term closures, while other modes use the optimal traffic
            // penalty.
            penalty.setTrafficPenaltyMode(truckMode ? Route.TrafficPenaltyMode.AVOID_LONG_TERM_CLOSURES
                    : Route.TrafficPenaltyMode.OPTIMAL);
            router.setDynamicPenalty(penalty);
        }
        // For example, with offline maps routeType 0 routes OFFLINE and routeType 1 routes ONLINE
        // and shows a toast. Without offline maps the connectivity is DEFAULT for any routeType.
        if (OnlineOffline.getInstance().isOfflineMap()) {
            if (routeType > 0) {
                router.setConnectivity(CoreRouter.Connectivity.ONLINE);
                AppUtils.runOnMainThread(new OnlineRoutingToast());
            } else {
                router.setConnectivity(CoreRouter.Connectivity.OFFLINE);
            }
        } else {
            router.setConnectivity(CoreRouter.Connectivity.DEFAULT);
        }
        return router;
    }

    /**
     * Calculates a route through the waypoints. heading is the start direction in degrees, 65535
     * for none. directShow shows the first route at once instead of the alternatives; a callback
     * gets the results instead of them being shown.
     */
    public static void calculateRoute(Context context, List<RouteWaypoint> waypoints, int heading, RerouteMode mode,
                                      boolean directShow, RouteCallback callback) {
        // A route needs a start and at least one destination; without a callback, too few
        // waypoints end silently, with no toast.
        if (waypoints == null || waypoints.size() < 2) {
            if (callback != null) {
                callback.onResult(context, null, RoutingError.INVALID_OPERATION, mode);
            }
            return;
        }
        RoutePlan plan = new RoutePlan();
        RouteOptions options = buildRouteOptions(context);
        // The heading is passed as it is, so the caller's 65535 reaches the router as "no
        // direction".
        options.setStartDirection(heading);
        plan.setRouteOptions(options);
        for (RouteWaypoint waypoint : waypoints) {
            plan.addWaypoint(waypoint);
        }
        // Starts as the first attempt (routeType 0) with no error and no results, so a real
        // calculation runs.
        calculateRouteWithRetry(0, context, plan, RoutingError.NONE, mode, callback, null, directShow);
    }

    /**
     * Runs the calculation of the plan on a worker thread (RouteCalculationTask); given results are
     * only handed on.
     */
    public static void calculateRouteWithRetry(int routeType, Context context, RoutePlan plan, RoutingError error,
                                               RerouteMode mode, RouteCallback callback, List results,
                                               boolean directShow) {
        // Only a fresh calculation posts the ContextTask; results that are only being handed on
        // skip it.
        if (results == null && context != null) {
            AppUtils.runOnMainThread(new ContextTask(context));
        }
        // The results are copied into a new list, so the worker thread does not share the caller's
        // list.
        new Thread(new RouteCalculationTask(routeType, context, plan, error, mode, callback,
                results != null ? new ArrayList(results) : null, directShow)).start();
    }

    /**
     * A finished calculation: results go to the callback, or are shown. Failures offer a retry
     * once (network: repeat; truck or camper: only penalize restrictions; avoidances: without
     * them), then the error is reported.
     */
    public static void handleRouteResults(int routeType, final Context context, RoutePlan plan, RoutingError error,
                                          RerouteMode mode, RouteCallback callback, List results, boolean directShow) {
        // The progress indicator is hidden on every outcome, including before a retry dialog.
        if (context instanceof BaseActivity) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) context).showProgress(false);
                }
            });
        }
        // A success resets retryState, so the next failed route may offer a retry again.
        if (error == RoutingError.NONE && results != null && !results.isEmpty()) {
            retryState = 0;
            if (callback != null) {
                callback.onResult(context, results, error, mode);
            } else {
                showRouteResults(context, results, mode, directShow);
            }
            return;
        }
        // A retry is offered only while retryState is 0. A retry that fails again finds it at 1
        // and goes straight to the report below, which resets it.
        if (retryState == 0 && context != null && plan != null) {
            // In the car, network errors are reported without a dialog; outside it, hasPurchase
            // chooses which dialog offers the repeat.
            if (error == RoutingError.NETWORK_COMMUNICATION && !(context instanceof CarContext)) {
                retryState = 1;
                if (AppUtils.hasPurchase()) {
                    AppUtils.runOnMainThread(new RouteErrorDialog(routeType, context, plan, error, mode, callback, results, directShow));
                } else {
                    AppUtils.runOnMainThread(new RouteCalcFailureDialog(routeType, context, plan, error, mode, callback, results, directShow));
                }
                return;
            }
            // These errors mean the options blocked every road, so a retry with changed options
            // may succeed.
            if (error == RoutingError.GRAPH_DISCONNECTED || error == RoutingError.GRAPH_DISCONNECTED_CHECK_OPTIONS
                    || error == RoutingError.VIOLATES_OPTIONS) {
                int profile = RouteProfile.getInstance().getValue();
                // Truck and camper profiles get a confirm dialog handled by RouteRetryCallback2,
                // and skip the relaxed plan.
                if ((profile == 3 || profile == 4) && coreRouter != null && !(context instanceof CarContext)) {
                    retryState = 1;
                    ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.recalculate_routing), 2);
                    dialog.listener = new RouteRetryCallback2(false, new AtomicBoolean(false), plan,
                            new RouteProgressListener(context, plan, routeType, callback, mode, directShow, null),
                            callback, context, results, error, mode);
                    dialog.show();
                    return;
                }
                // A null relaxed plan, meaning no avoidance is set, leaves nothing to retry and
                // falls through to the report.
                RoutePlan relaxed = relaxedPlan(plan);
                if (relaxed != null && coreRouter != null) {
                    retryState = 1;
                    RouteRetryCallback retry = new RouteRetryCallback(routeType, context, relaxed, plan, mode, callback, results, directShow);
                    // In the car the question is a MessageScreen pushed for a result. Without a
                    // session or a current screen nothing returns here, and the failure is
                    // reported below.
                    if (context instanceof CarContext) {
                        NavigationSession session = PoibaseCarAppService.session;
                        if (session != null && session.currentScreen != null) {
                            final MessageScreen screen = new MessageScreen((CarContext) context,
                                    context.getString(R.string.route), context.getString(R.string.recalculate_routing),
                                    CarIcon.APP_ICON, 2);
                            final RouteResultCallback resultCallback = new RouteResultCallback(retry);
                            AppUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    PoibaseCarAppService.session.currentScreen.getScreenManager().pushForResult(screen, resultCallback);
                                }
                            });
                            return;
                        }
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.recalculate_routing), 2);
                        dialog.listener = retry;
                        dialog.show();
                        return;
                    }
                }
            }
        }
        // Every path that reaches this point reports the failure. With neither a callback nor a
        // context, nothing is reported.
        retryState = 0;
        if (callback != null) {
            callback.onResult(context, results, error, mode);
        } else if (context != null) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PoibaseApp.getInstance(), R.string.str_searchresultactivity_routefailed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The plan's waypoints with plain options of the same transport mode, or null when the plan
     * has no avoidances to drop.
     */
    public static RoutePlan relaxedPlan(RoutePlan plan) {
        // The check uses the current settings, not the options stored in the plan.
        if (!(AppSettings.dontAllowHighways.isFlagSet() || AppSettings.dontAllowTollRoads.isFlagSet()
                || AppSettings.dontAllowFerries.isFlagSet() || AppSettings.dontAllowTunnels.isFlagSet()
                || AppSettings.dontAllowDirtRoads.isFlagSet() || AppSettings.dontAllowCarShuttleTrains.isFlagSet())) {
            return null;
        }
        RoutePlan relaxed = new RoutePlan();
        // A fresh RouteOptions takes over only the transport mode; the route type, start
        // direction, truck dimensions and avoidances are not copied.
        RouteOptions options = new RouteOptions();
        if (plan.getRouteOptions() != null) {
            options.setTransportMode(plan.getRouteOptions().getTransportMode());
        }
        // The relaxed retry asks for one route only.
        options.setRouteCount(1);
        relaxed.setRouteOptions(options);
        // The same waypoint objects are added in the same order.
        for (int i = 0; i < plan.getWaypointCount(); i++) {
            relaxed.addWaypoint(plan.getWaypoint(i));
        }
        return relaxed;
    }

    /**
     * Shows calculated routes: several results without directShow as alternatives to choose from
     * (RouteOverlay), otherwise the first one.
     */
    public static void showRouteResults(final Context context, List<RouteResult> results, final RerouteMode mode, boolean directShow) {
        if (results == null) {
            return;
        }
        // Null results and results without a route are skipped, so routes can be shorter than
        // results.
        final ArrayList<Route> routes = new ArrayList<>(results.size());
        for (RouteResult result : results) {
            if (result != null && result.getRoute() != null) {
                routes.add(result.getRoute());
            }
        }
        // Nothing usable leaves the current route and the screen untouched.
        if (routes.isEmpty()) {
            return;
        }
        // Alternatives need an Activity to draw on, more than one route, and no directShow; in
        // every other case only the first route is shown.
        if (!directShow && routes.size() > 1 && context instanceof Activity) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    RouteOverlay.clearRoutes(context);
                    for (int i = 0; i < routes.size(); i++) {
                        // kind 4 marks blocked routes, so the alternatives skip it
                        RouteOverlay.addRoute(new RouteOverlay.RouteGroup(routes.get(i), null, i < 4 ? i : i + 1,
                                RouteOverlay.ROUTE_COLORS[i % RouteOverlay.ROUTE_COLORS.length]));
                    }
                    RouteOverlay.showRoutesOverview(context);
                }
            });
            return;
        }
        // The first route becomes active at once, zoomed, with a new default route group.
        ArrayList<Route> first = new ArrayList<>(1);
        first.add(routes.get(0));
        showRoute(context, first, mode, true, null);
    }

    /**
     * Makes the first route the active one: saved as the last route, indexed for the guidance and
     * drawn on the context's map (zoomed to it). With POI updates on, the petrol search along the
     * route starts; with simulation allowed, the user is offered to simulate it.
     */
    public static void showRoute(final Context context, List<Route> routes, RerouteMode mode, final boolean zoomToRoute,
                                 RouteOverlay.RouteGroup group) {
        // Without a route, only the screen is redrawn, and the active route stays as it was.
        if (routes == null || routes.isEmpty() || routes.get(0) == null) {
            refresh(context);
            return;
        }
        final Route route = routes.get(0);
        // Read before activeMapRoute is replaced, because IF_EXISTING_NOT_ON_CUR_ROUTE depends on
        // whether a route was already shown.
        boolean hadRoute = activeMapRoute != null;
        final MapRoute previous = activeMapRoute;
        MapRoute mapRoute = new MapRoute(route);
        RouteOverlay.RouteGroup routeGroup = group != null ? group : new RouteOverlay.RouteGroup(route, null, 0, RouteOverlay.ROUTE_COLORS[0]);
        routeGroup.mapRoute = mapRoute;
        // For example, a reroute arriving with IF_EXISTING keeps a stored YES when a route was
        // shown, and gives NO on a first route. A null mode also gives NO.
        if (mode == RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE) {
            rerouteMode = hadRoute ? rerouteMode : RerouteMode.NO;
        } else if (mode != null) {
            rerouteMode = mode;
        } else {
            rerouteMode = RerouteMode.NO;
        }
        ArrayList<Route> shown = new ArrayList<>(1);
        shown.add(route);
        RouteData data = null;
        // If RouteData rejects the route, data stays null: the route is still drawn, but the
        // element lookups and the petrol search have nothing to work on.
        try {
            data = new RouteData(shown);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The map is refilled in place under its own lock because PetrolRouteSelector holds the
        // same object.
        synchronized (elementIndexMap) {
            elementIndexMap.clear();
            if (data != null) {
                elementIndexMap.putAll(data.elementIndex);
            }
        }
        // routeData, activeRoute and activeMapRoute are replaced one after another, without a
        // lock.
        routeData = data;
        activeRoute = routeGroup;
        activeMapRoute = mapRoute;
        lastRoutePoint = null;
        // Cached maneuver texts and the announcement indexes belong to the old maneuvers, so they
        // start fresh.
        maneuverTexts.clear();
        PoiwarnerService.currentAnnouncedIndex = -1;
        PoiwarnerService.lastAnnouncedIndex = -1;

        // Saving also works with a null context, through the application instance.
        Context fileContext = context != null ? context : PoibaseApp.getInstance();
        // Serialization runs asynchronously, and RouteSaver gets the application context rather
        // than the activity.
        Route.serializeAsync(route, new RouteSaver(fileContext.getApplicationContext()));

        // Map objects are changed only on the main thread: the previous route object is removed
        // first, then refresh makes the screen redraw.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Map map = BaseActivity.getMapFor(context, false);
                if (map != null && previous != null) {
                    map.removeMapObject(previous);
                }
                refresh(context);
                if (zoomToRoute && map != null) {
                    GeoBoundingBox box = route.getBoundingBox();
                    if (box != null) {
                        map.zoomTo(box, Map.Animation.NONE, -1.0f);
                    }
                }
            }
        });

        // startPoiSearch returns at once when data is null.
        if (poiUpdatesEnabled && context != null) {
            startPoiSearch(context, data, false, null);
        }
        // The simulation offer needs an Activity for the dialog and only appears when the setting
        // is 1.
        if (context instanceof Activity && AllowSimulation.getInstance().getValue() == 1) {
            ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.allowSimulationTitle) + "?", 2);
            dialog.listener = new SimulateRouteCallback();
            dialog.show();
        }
    }

    public static void showRouteLoading(Context context) {
        // Other contexts, such as the car screen, show no progress here.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgress(true);
        }
    }

    /**
     * Ends guidance. clearRoute drops the active route and its petrol search, clearWaypoints
     * empties the planned waypoints and saves them (the callback runs after that save),
     * deleteFiles deletes the saved last route.
     */
    public static void resetSession(Context context, boolean clearRoute, boolean clearWaypoints, boolean deleteFiles,
                                    RouteStore.SaveCallback callback) {
        final Context ctx = context != null ? context : getMainActivity();
        // Guidance stops on every call, even when all three flags are false.
        NavigationManager.getInstance().stop();
        if (clearRoute) {
            // The old route object is kept so it can be removed from the map after the fields are
            // cleared.
            final MapRoute previous = activeMapRoute;
            activeMapRoute = null;
            activeRoute = null;
            routeData = null;
            synchronized (elementIndexMap) {
                elementIndexMap.clear();
            }
            rerouteMode = RerouteMode.NO;
            rerouteCount = 0;
            rerouteCooldownUntil = 0L;
            lastRoutePoint = null;
            destination = null;
            startCoordinate = null;
            maneuverTexts.clear();
            // The selector is cleared before the posted task runs, so a new search started
            // meanwhile is not wiped by it.
            final PetrolRouteSelector selector = petrolSelector;
            petrolSelector = null;
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (selector != null) {
                        selector.clearMapRoutes();
                    }
                    Map map = BaseActivity.getMapFor(ctx, false);
                    if (map != null && previous != null) {
                        map.removeMapObject(previous);
                    }
                    if (ctx != null) {
                        RouteOverlay.clearMap(ctx);
                    }
                    RouteManager2.hideRouteInfo(ctx);
                    refresh(ctx);
                }
            });
            // tells the car host that navigation ended
            NavigationHelper.stopNavigation(poiUpdatesEnabled);
        }
        if (deleteFiles) {
            // The saved route is deleted on the calling thread, right away.
            deleteRouteFiles(ctx);
        }
        if (clearWaypoints) {
            // The waypoint markers are redrawn and the waypoint list is marked as changed before
            // the calculation that saves them.
            RouteManager2.refreshRoutePois(true);
            IconCaches.retryCache.markStarted();
            // The callback is handed on here; without clearWaypoints it is called at once.
            RouteManager2.runRouteCalculation(callback);
        } else if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Redraws the route on the screen the context belongs to (main map, cockpit or car).
     */
    public static void refresh(Context context) {
        // A null context falls back to the current main activity, and if there is none, to the car
        // branch.
        final Context ctx = context != null ? context : getMainActivity();
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Main map, cockpit and car session are tried in that order; a car renderer that
                // is not set up yet is skipped.
                if (ctx instanceof POIbaseMainActivity) {
                    ((POIbaseMainActivity) ctx).refreshRoute(false);
                } else if (ctx instanceof CockpitActivity) {
                    ((CockpitActivity) ctx).updateRoute(false);
                } else {
                    NavigationSession session = PoibaseCarAppService.session;
                    if (session != null && session.surfaceRenderer != null && session.surfaceRenderer.renderState != null) {
                        session.surfaceRenderer.renderState.refreshRoutes(false);
                    }
                }
            }
        });
    }

    /**
     * Updates the route info panel of the activity for a new position.
     */
    public static void updateRouteInfo(Context context, Location location, RoadElement element, RouteElementRef ref) {
        Context ctx = context != null ? context : getMainActivity();
        // Only activities have the panel, so other contexts are ignored.
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new RouteInfoUpdater(ctx, location, element, ref));
        }
    }

    /**
     * Remaining distance and time of the active route from the matched element (or the nearest
     * route point), with the delay of the route's speed limit applied.
     */
    public static RouteSummary summarizeRoute(RouteElementRef ref, Location location) {
        Route route = getCurrentRoute();
        if (route == null) {
            return null;
        }
        // Route length in metres, the basis for both the remaining distance and the time share.
        int total = route.getLength();
        int driven = 0;
        GeoCoordinate position = location != null ? new GeoCoordinate(location.getLatitude(), location.getLongitude()) : null;
        // For example, offset 5000 with 300 m left to the element end gives 4700 driven; with a
        // total of 12000, 7300 metres remain.
        if (ref != null) {
            driven = ref.offset;
            List<GeoCoordinate> geometry = ref.match != null ? ref.match.getGeometry() : null;
            if (position != null && geometry != null && !geometry.isEmpty()) {
                driven -= (int) position.distanceTo(geometry.get(geometry.size() - 1));
            }
        } else if (position != null) {
            List<GeoCoordinate> geometry = route.getRouteGeometry();
            if (geometry != null && geometry.size() > 1) {
                int nearest = 0;
                double nearestDistance = Double.MAX_VALUE;
                for (int i = 0; i < geometry.size(); i++) {
                    double d = geometry.get(i).distanceTo(position);
                    if (d < nearestDistance) {
                        nearestDistance = d;
                        nearest = i;
                    }
                }
                double remaining = 0.0;
                for (int i = nearest; i < geometry.size() - 1; i++) {
                    remaining += geometry.get(i).distanceTo(geometry.get(i + 1));
                }
                driven = total - (int) remaining;
            }
        }
        // Clamped: a negative driven distance gives the full length, and a driven distance beyond
        // the total gives 0.
        int remaining = Math.max(0, Math.min(total, total - driven));
        int duration = routeDurationSeconds(route);
        if (total > 0) {
            // The product is taken in long to avoid int overflow; for example, 3600 s with 7300 of
            // 12000 m left gives 2190 s.
            duration = (int) ((long) duration * remaining / total);
        }
        RouteOverlay.RouteGroup group = activeRoute;
        if (group != null) {
            // The route group's delay factor multiplies the time after the remaining share is
            // applied.
            duration = (int) (duration * group.delayFactor());
        }
        RouteSummary summary = new RouteSummary();
        summary.distanceMeters = remaining;
        summary.durationSeconds = duration;
        // For example, 850 m gives 850 with unit 1, 7300 m gives 7.3 with unit 3, and 12345 m
        // gives 12 with unit 2, since the integer division drops the fraction.
        if (remaining < 1000) {
            summary.displayValue = remaining;
            summary.unitType = 1;
        } else if (remaining < 10000) {
            summary.displayValue = remaining / 1000.0f;
            summary.unitType = 3;
        } else {
            summary.displayValue = remaining / 1000;
            summary.unitType = 2;
        }
        return summary;
    }

    /**
     * Called while the position is off the route: once it is OFF_ROUTE_DISTANCE away from the last
     * point on the route and the route reroutes, a route from the position through the remaining
     * waypoints is calculated. Returns whether that happened.
     */
    public static boolean calcCount(Context context, Location location, int distance, GeoPoint lastPoint) {
        Route route = getCurrentRoute();
        // A missing position or route, or any mode other than YES, never reroutes.
        if (location == null || route == null || rerouteMode != RerouteMode.YES) {
            return false;
        }
        // For example, 40 m off the route waits, while 60 m reroutes unless a reroute started
        // within the last 30 s.
        if (distance < OFF_ROUTE_DISTANCE || System.currentTimeMillis() < rerouteCooldownUntil) {
            return false;
        }
        List<RouteWaypoint> waypoints = route.getRouteWaypoints();
        if (waypoints == null || waypoints.size() < 2) {
            return false;
        }
        // The position replaces the first waypoint and the later ones keep their order; for
        // example, A, B, C becomes P, B, C.
        ArrayList<RouteWaypoint> remaining = new ArrayList<>(waypoints.size());
        remaining.add(new RouteWaypoint(new GeoCoordinate(location.getLatitude(), location.getLongitude())));
        remaining.addAll(waypoints.subList(1, waypoints.size()));
        // A location without a bearing gives 65535, meaning no start direction.
        int heading = location.hasBearing() ? (int) location.getBearing() : 65535;
        // The cooldown starts before the calculation, so off-route calls during the next 30 s
        // return false while it runs.
        setRerouteCooldown(true);
        rerouteCount++;
        // directShow and no callback make the new route active at once, and YES keeps the
        // rerouting on.
        calculateRoute(context != null ? context : getMainActivity(), remaining, heading, RerouteMode.YES, true, null);
        return true;
    }

    public static void setRerouteCooldown(boolean active) {
        // false sets 0, which calcCount treats as no cooldown.
        rerouteCooldownUntil = active ? System.currentTimeMillis() + REROUTE_COOLDOWN_MS : 0L;
    }

    public static void setPoiUpdatesEnabled(boolean enabled) {
        poiUpdatesEnabled = enabled;
    }

    public static RouteElementRef findRouteElementRef(RoadElement element) {
        // routeData is read once, so a reset on another thread cannot make it null mid-call.
        RouteData data = routeData;
        return data != null ? data.findElement(element) : null;
    }

    public static RouteElement getRouteElement(int index) {
        RouteData data = routeData;
        // A negative or too large index gives null instead of an exception.
        if (data == null || index < 0) {
            return null;
        }
        List<RouteElement> elements = data.getRouteElements();
        return elements != null && index < elements.size() ? elements.get(index) : null;
    }

    public static Maneuver getManeuver(int index) {
        Route route = getCurrentRoute();
        // A missing route or an index outside the list gives null.
        if (route == null || index < 0) {
            return null;
        }
        List<Maneuver> maneuvers = route.getManeuvers();
        return maneuvers != null && index < maneuvers.size() ? maneuvers.get(index) : null;
    }

    /**
     * The first maneuver ahead of the position on the matched route element.
     */
    public static ManeuverPosition findNextManeuver(RouteElementRef ref, GeoCoordinate position) {
        // The default result has index -1, which the early returns hand back.
        ManeuverPosition result = new ManeuverPosition();
        Route route = getCurrentRoute();
        if (route == null || ref == null) {
            return result;
        }
        List<Maneuver> maneuvers = route.getManeuvers();
        if (maneuvers == null) {
            return result;
        }
        // The same driven distance as in summarizeRoute: the element's offset minus the distance
        // to its end.
        int driven = ref.offset;
        List<GeoCoordinate> geometry = ref.match != null ? ref.match.getGeometry() : null;
        if (position != null && geometry != null && !geometry.isEmpty()) {
            driven -= (int) position.distanceTo(geometry.get(geometry.size() - 1));
        }
        // The first maneuver in list order that lies beyond the driven distance. For example,
        // maneuvers at 0, 2000 and 5200 m with 4700 driven give index 2 and a distance of 500.
        for (int i = 0; i < maneuvers.size(); i++) {
            int fromStart = maneuvers.get(i).getDistanceFromStart();
            if (fromStart > driven) {
                result.index = i;
                result.distance = fromStart - driven;
                break;
            }
        }
        return result;
    }

    /**
     * The spoken instruction of a maneuver ("turn left", "roundabout 2" ...), kept per maneuver.
     */
    public static String cachedDuration(Maneuver maneuver) {
        // A null maneuver gives an empty text and is not cached.
        if (maneuver == null) {
            return "";
        }
        // WeakHashMap is not thread-safe, so reading, building and storing the text all happen
        // under its lock.
        synchronized (maneuverTexts) {
            String text = maneuverTexts.get(maneuver);
            if (text == null) {
                String action = maneuver.getAction() != null ? maneuver.getAction().name() : "";
                String turn = maneuver.getTurn() != null ? maneuver.getTurn().name() : "";
                // These actions take priority over the turn, and any action name containing
                // HIGHWAY is spoken as the action.
                if (action.equals("END") || action.equals("STOPOVER") || action.equals("UTURN") || action.equals("FERRY")
                        || action.contains("HIGHWAY")) {
                    text = phrase(action);
                } else if (turn.startsWith("ROUNDABOUT")) {
                    // The part after the last underscore is appended; for example, a turn named
                    // ROUNDABOUT_2 gives the roundabout phrase followed by " 2".
                    text = phrase("ROUNDABOUT") + " " + turn.substring(turn.lastIndexOf('_') + 1);
                } else if (turn.length() == 0 || turn.equals("NO_TURN") || turn.equals("UNDEFINED")) {
                    // A missing, NO_TURN or UNDEFINED turn is spoken as "continue".
                    text = phrase("CONTINUE");
                } else {
                    text = phrase(turn);
                }
                // The text is built once per maneuver object and reused until the map is cleared.
                maneuverTexts.put(maneuver, text);
            }
            return text;
        }
    }

    /**
     * " onto" and the road the maneuver leads to, or an empty text without a road name.
     */
    public static String describeNextRoad(Maneuver maneuver) {
        // Only the first non-empty road name is used; for example, Main St gives " onto Main St".
        if (maneuver == null || maneuver.getRoadNames() == null) {
            return "";
        }
        for (String name : maneuver.getRoadNames()) {
            if (name != null && name.length() > 0) {
                return " " + phrase("ONTO") + " " + name;
            }
        }
        return "";
    }

    /**
     * The text resource maneuver_<key>, else the key in plain words.
     */
    public static String phrase(String key) {
        Context context = PoibaseApp.getInstance();
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String name = key.toLowerCase(Locale.ROOT);
        int id = context.getResources().getIdentifier("maneuver_" + name, "string", context.getPackageName());
        // An id of 0 means no such resource exists; for example, TURN_LEFT without a resource
        // gives "turn left".
        return id != 0 ? context.getString(id) : name.replace('_', ' ');
    }

    /**
     * Markers for the intermediate waypoints of the route, in the given container on the map.
     */
    public static void addTransitMarkers(Route route, Map map, MapContainer container) {
        if (route == null || map == null || container == null) {
            return;
        }
        // The container is emptied first, so repeated calls do not stack markers.
        container.removeAllMapObjects();
        List<RouteWaypoint> waypoints = route.getRouteWaypoints();
        if (waypoints != null) {
            // The first and last waypoints, the start and the destination, are skipped; for
            // example, four waypoints give markers for the second and third.
            for (int i = 1; i < waypoints.size() - 1; i++) {
                // The icon of a freshly created marker gives the default marker image.
                MapMarker marker = new MapMarker(waypoints.get(i).getOriginalPosition(), new MapMarker().getIcon());
                marker.setTitle(PoibaseApp.getInstance().getString(R.string.routeDestWaypoint));
                container.addMapObject(marker);
            }
        }
        // The container is removed before it is added, so it is on the map exactly once.
        map.removeMapObject(container);
        map.addMapObject(container);
    }

    /**
     * The route info panel: without a route it offers choosing a destination, with a route it
     * shows the remaining distance and time and opens the route planner.
     */
    public static void bindRouteInfoButtons(final Activity activity, List<RouteWaypoint> waypoints) {
        if (activity == null) {
            return;
        }
        FrameLayout info = (FrameLayout) activity.findViewById(R.id.show_route_info);
        if (info == null) {
            return;
        }
        View chooseDestination = info.findViewById(R.id.route_choosedestination);
        // Fewer than two waypoints mean there is no route, so the panel offers a destination
        // instead.
        if (waypoints == null || waypoints.size() < 2) {
            // The panel's own click is removed, so it does not open the planner without a route.
            info.setOnClickListener(null);
            if (chooseDestination != null) {
                chooseDestination.setVisibility(View.VISIBLE);
                chooseDestination.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is started by its class name.
                        activity.startActivity(new Intent().setClassName(activity, "de.calrenix.poibase.gui.SearchLocationActivity"));
                    }
                });
            }
            RouteManager2.hideRouteInfo(activity);
        } else {
            if (chooseDestination != null) {
                chooseDestination.setVisibility(View.GONE);
            }
            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent().setClassName(activity, "de.calrenix.poibase.gui.RouteActivity"));
                }
            });
            // The panel is filled without a position or a matched element.
            updateRouteInfo(activity, null, null, null);
        }
    }

    /**
     * Redraws the planned waypoints and the petrol stations of the petrol search.
     */
    public static void updateRouteMarkers(Map map, Context context) {
        if (map == null) {
            return;
        }
        RouteManager2.refreshRoutePois(false);
        PetrolRouteSelector selector = petrolSelector;
        // The petrol stations are redrawn only once the selector has a price result.
        if (selector != null && selector.priceResult != null) {
            selector.updateMap();
        }
    }

    /**
     * On a (re)start without a route, offers once to load the saved last route; not when the
     * caller has just arrived at the destination (arrived true).
     */
    public static void restoreRouteOnStart(Context context, MapRoute shownRoute, RouteSelectionCallback callback, boolean arrived) {
        // The prompt appears only when no route is shown, nothing has been answered or asked yet,
        // and the caller has not just arrived.
        if (arrived || restorePromptAnswered || restorePromptShown || activeMapRoute != null || shownRoute != null || context == null) {
            return;
        }
        // Without a saved route there is nothing to offer.
        if (!new File(context.getFilesDir(), LAST_ROUTE_FILE).exists()) {
            return;
        }
        // The flag is set before asking; a context that is neither a car context nor an activity
        // marks the prompt as shown without asking.
        restorePromptShown = true;
        if (context instanceof CarContext) {
            AppUtils.runOnMainThread(new RouteScreenLauncher(new CarStartupCallback(context)));
        } else if (context instanceof Activity) {
            ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.loadLastRoute), 2);
            dialog.listener = new StartupPromptListener(context);
            dialog.show();
        }
    }

    /**
     * Shows the route saved in the "lastRoute" file.
     */
    public static void restoreLastRoute(final Context context) {
        Context fileContext = context != null ? context : PoibaseApp.getInstance();
        File file = new File(fileContext.getFilesDir(), LAST_ROUTE_FILE);
        if (!file.exists()) {
            return;
        }
        // The buffer is sized from the file length, cast to int.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A failed deserialization shows nothing and reports nothing. A successful one becomes the
        // active route, zoomed, with rerouting on only in the isVariantEight variant.
        Route.deserializeAsync(data, new Route.DeserializationCallback() {
            @Override
            public void onDeserializationComplete(Route.DeserializationResult result) {
                if (result != null && result.error == Route.SerializerError.NONE && result.route != null) {
                    ArrayList<Route> routes = new ArrayList<>(1);
                    routes.add((Route) result.route);
                    showRoute(context, routes, AppUtils.isVariantEight() ? RerouteMode.YES : RerouteMode.NO, true, null);
                }
            }
        });
    }

    public static void deleteRouteFiles(Context context) {
        Context fileContext = context != null ? context : PoibaseApp.getInstance();
        File file = new File(fileContext.getFilesDir(), LAST_ROUTE_FILE);
        // A missing file is not an error.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Starts the petrol search on the route data: along the route, or in autoMode in a square
     * around its start. A car screen gets its own selector.
     */
    public static void startPoiSearch(Context context, RouteData data, boolean autoMode, Screen screen) {
        // Without route data there is nothing to search along.
        if (data == null) {
            return;
        }
        // autoMode uses the radius setting for POIs, and the along-route search uses the on-route
        // radius; both are unboxed from Integer.
        int radius = autoMode ? (Integer) RadiusPois.getInstance().getValue() : (Integer) RadiusOnRoutePois.getInstance().getValue();
        PetrolRouteSelector selector;
        // A car screen gets a PetrolSearchScreen, and the phone a PetrolRouteInfo.
        if (screen != null) {
            selector = new PetrolSearchScreen(screen, data, radius, autoMode);
        } else {
            selector = new PetrolRouteInfo(data, radius, autoMode);
        }
        // The previous selector's routes are removed from the map before the new one replaces it.
        PetrolRouteSelector previous = petrolSelector;
        if (previous != null) {
            previous.clearMapRoutes();
        }
        petrolSelector = selector;
        selector.startLoading(context, false, false, false);
    }

    /**
     * Marks a destination on the map (the map's search marker, above all other objects with
     * Integer.MAX_VALUE) where its menu offers the route; without showing a marker (cockpit) the
     * route from the current position is calculated at once.
     */
    public static void showDestinationMarker(final BaseActivity activity, final Map map, final MapPoiController controller,
                                             final GeoCoordinate position, final String title, final int zIndex,
                                             boolean showMarker, RerouteMode mode) {
        if (position == null) {
            return;
        }
        // With a marker, no route is calculated; the marker's menu leads to it.
        if (showMarker) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // With a controller, its search result marker is used and lifted to zIndex;
                    // otherwise a plain marker is added and the map is centred on it.
                    if (controller != null) {
                        controller.showSearchResult(position, title, null);
                        if (controller.positionMarker != null && controller.positionMarker.get() != null) {
                            controller.positionMarker.get().setZIndex(zIndex);
                        }
                    } else if (map != null) {
                        MapMarker marker = new MapMarker(position, new MapMarker().getIcon());
                        marker.setTitle(title);
                        marker.setZIndex(zIndex);
                        map.addMapObject(marker);
                        map.setCenter(position, Map.Animation.LINEAR);
                    }
                }
            });
            return;
        }
        // Without a known position no route can start, and the call ends silently.
        Location location = PoiwarnerService.lastLocation;
        if (location == null) {
            return;
        }
        ArrayList<RouteWaypoint> waypoints = new ArrayList<>(2);
        waypoints.add(new RouteWaypoint(new GeoCoordinate(location.getLatitude(), location.getLongitude())));
        waypoints.add(new RouteWaypoint(position));
        // The destination is kept for the session until resetSession clears it.
        destination = position;
        // directShow is false here, so several routes may be offered as alternatives.
        calculateRoute(activity, waypoints, location.hasBearing() ? (int) location.getBearing() : 65535, mode, false, null);
    }

    /**
     * Searches the keyword at index: places (SearchRequest; mode 4 searches POI names only) and
     * stored POIs by name (PoiSearchTask, within radius metres of the centre; 0: anywhere), then
     * handleSearchResults. Without an answer within SEARCH_TIMEOUT_MS the callback gets ERR_RETRY.
     */
    public static void searchAddress(final Context context, final Map map, final MapPoiController controller,
                                     final ArrayList<String> keywords, final int index, final SearchCallback callback,
                                     final int mode, final int pageSize, final int radius) {
        final BaseActivity activity = context instanceof BaseActivity ? (BaseActivity) context : null;
        // Running out of keywords ends the search as not found.
        if (keywords == null || index >= keywords.size()) {
            if (activity != null) {
                new AddressNotFoundTask(activity, callback).run();
            } else if (callback != null) {
                callback.onSearchComplete(null, SearchStatus.ERR_NO_RETRY);
            }
            return;
        }
        // The search centre is the map centre, else the last known position, else none.
        GeoCoordinate center = map != null ? map.getCenter() : null;
        if (center == null && PoiwarnerService.lastLocation != null) {
            center = GeoUtils.toGeoCoordinate(PoiwarnerService.lastLocation);
        }
        final GeoCoordinate searchCenter = center;
        final String keyword = keywords.get(index);
        // Only the first of the listener, the timeout and a start failure counts; for example,
        // results that arrive after the 30 s timeout are dropped.
        final AtomicBoolean answered = new AtomicBoolean(false);
        final ResultListener<DiscoveryResultPage> listener = new ResultListener<DiscoveryResultPage>() {
            @Override
            public void onCompleted(final DiscoveryResultPage page, final ErrorCode error) {
                if (answered.getAndSet(true)) {
                    return;
                }
                // The handler is built on the thread that delivers the results, while the
                // stored-POI name search runs from the main thread.
                final SearchResultHandler handler = new SearchResultHandler(activity, map, controller, keywords, index,
                        callback, searchCenter, page, error, mode, pageSize, radius);
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PoiSearchTask task = new PoiSearchTask(handler);
                        // The name search gets the keyword through the category field and the
                        // caller's radius.
                        task.searchByName = true;
                        task.category = keyword;
                        task.radius = radius;
                        task.execute();
                    }
                });
            }
        };
        // Mode 4 calls the listener directly with no page, so only stored POIs are searched and no
        // timeout is set.
        if (mode == 4) {
            listener.onCompleted(null, ErrorCode.NONE);
            return;
        }
        // The timeout marks the search as answered even without a callback, so later results are
        // then dropped silently.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!answered.getAndSet(true) && callback != null) {
                    callback.onSearchComplete(null, SearchStatus.ERR_RETRY);
                }
            }
        }, SEARCH_TIMEOUT_MS);
        SearchRequest request = new SearchRequest(keyword);
        if (searchCenter != null) {
            request.setSearchCenter(searchCenter);
        }
        // Four times the page size is requested, at least 4; for example, a page size of 10 asks
        // for 40.
        request.setCollectionSize(Math.max(pageSize, 1) * 4);
        // A request that could not start is reported as ERR_RETRY, unless something already
        // answered.
        ErrorCode started = request.execute(listener);
        if (started != null && started != ErrorCode.NONE && !answered.getAndSet(true) && callback != null) {
            callback.onSearchComplete(null, SearchStatus.ERR_RETRY);
        }
    }

    /**
     * Joins the POIs found by name and the places found for the keyword, nearest first. A
     * callback gets them, otherwise a list to pick the destination from is shown. Nothing found
     * tries the next keyword, then tells the user.
     */
    public static void handleSearchResults(final BaseActivity activity, final Map map, final MapPoiController controller,
                                           List keywords, int index, SearchCallback callback, List poiIds,
                                           GeoCoordinate center, DiscoveryResultPage page, ErrorCode error,
                                           int mode, int pageSize, int radius) {
        final ArrayList<CampingPoi> found = new ArrayList<>();
        if (poiIds != null) {
            // The ids are Integers; ids missing from the cache are skipped.
            for (Object id : poiIds) {
                CampingPoi poi = IconCaches.bitmapCache.getPoi(((Integer) id).intValue());
                if (poi != null) {
                    found.add(poi);
                }
            }
        }
        if (page != null && page.getPlaceLinks() != null) {
            for (PlaceLink link : page.getPlaceLinks()) {
                // Places without a position cannot be routed to and are skipped.
                if (link.getPosition() == null) {
                    continue;
                }
                CampingPoi place = new CampingPoi();
                // -1 marks a new record: the receiver gives it its marker icon and cache id
                place.poiId = -1;
                place.externalId = "-1_disc";
                place.name = link.getTitle();
                place.label = link.getVicinity();
                place.latitude = link.getPosition().getLatitude();
                place.longitude = link.getPosition().getLongitude();
                found.add(place);
            }
        }
        // Sorted by distance only when there is a centre; otherwise the stored POIs come first,
        // followed by the places.
        if (center != null) {
            Collections.sort(found, new DistanceComparator3(center));
        }
        // A network error retries only with a callback. Otherwise the next keyword is tried, then
        // the user is told, and without an activity ERR_NO_RETRY is sent.
        if (found.isEmpty()) {
            if (error == ErrorCode.NETWORK_COMMUNICATION && callback != null) {
                callback.onSearchComplete(null, SearchStatus.ERR_RETRY);
            } else if (keywords != null && index + 1 < keywords.size()) {
                // The next keyword repeats the whole search, including a new timeout.
                searchAddress(activity, map, controller, (ArrayList<String>) keywords, index + 1, callback, mode, pageSize, radius);
            } else if (activity != null) {
                new AddressNotFoundTask(activity, callback).run();
            } else if (callback != null) {
                callback.onSearchComplete(null, SearchStatus.ERR_NO_RETRY);
            }
            return;
        }
        // With a callback, the sorted list is returned and nothing is shown.
        if (callback != null) {
            callback.onSearchComplete(found, SearchStatus.NO_ERR);
            return;
        }
        if (activity == null) {
            return;
        }
        final ArrayList<ListDialogBuilder.Item> names = new ArrayList<>(found.size());
        for (CampingPoi poi : found) {
            // Each row gets its distance from the centre, or an empty text without one.
            String distance = center != null ? GeoUtils.formatDistance((int) poi.getCoordinate().distanceTo(center)) : "";
            names.add(new ListDialogBuilder.Item(poi.name != null ? poi.name : "", poi.label != null ? poi.label : "", distance, null));
        }
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ListDialogBuilder builder = new ListDialogBuilder(activity, names,
                        new SearchResultClickListener(names, found, activity, map, controller));
                // The dialog is kept in routeDialog so it can be reached later.
                routeDialog = builder.show();
            }
        });
    }

    /**
     * Asks before the running route is reset; the listener gets the answer.
     */
    public static void confirmExit(Context context, ConfirmDialog.ConfirmListener listener) {
        Context ctx = context != null ? context : getMainActivity();
        // Without any context there is nothing to ask on, and the listener is never called.
        if (ctx == null) {
            return;
        }
        // The dialog reuses the reset question text.
        ConfirmDialog dialog = new ConfirmDialog(ctx, ctx.getString(R.string.routeResetAndNaviResetSure), 2);
        dialog.listener = listener;
        dialog.show();
    }
}
