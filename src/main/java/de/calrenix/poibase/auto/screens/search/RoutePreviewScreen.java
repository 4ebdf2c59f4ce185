/*
 * Starts route calculation from the best known location to the destination as soon as the screen
 * is constructed. The routing callback fills the shared fields routes, rows and routeIndex.keys,
 * sets routesReady and posts invalidate() to the main thread. onGetTemplate then switches from the
 * loading template to the list of routes. Rows, list positions and RouteKeys are created in one
 * pass, so a selected index can be traced back to a route group and its alternative. On a routing
 * error the screen shows a toast and finishes itself.
 */
package de.calrenix.poibase.auto.screens.search;

import android.content.Context;
import android.text.SpannableString;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.DurationSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.routing.AppUtils;
import app.routing.MapModeController;
import app.routing.RouteManager;
import app.routing.RouteOverlay;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.RouteActionHandler;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Route preview screen: calculates the routes from the current position to a
 * destination and lists them in a {@link RoutePreviewNavigationTemplate}, with a
 * favorite action, map buttons (position, zoom) and a Continue action.
 *
 * The route calculation runs at creation; the template shows a loading state
 * until the routes are ready.
 */
public final class RoutePreviewScreen extends Screen {

    /**
     * Used once to zoom to the route bounds, and by the zoom buttons.
     */
    public final SurfaceRenderer renderer;

    /**
     * Only its latitude and longitude are used, copied into the end waypoint.
     */
    public final GeoCoordinate destination;

    /**
     * The POI whose favorite state the favorite action reads and writes.
     */
    public final CampingPoi poi;

    /**
     * Starts from FavoriteStore and is flipped together with the store on each click, so the icon
     * matches the stored state.
     */
    public boolean favorite;

    /**
     * Lets handlers turn a list position back into a RouteKey and a Route.
     */
    public final RouteIndex routeIndex;

    /**
     * Null until the routing callback succeeds; it then refers to RouteOverlay.routeGroups rather
     * than a separate list.
     */
    public ArrayList routes;

    /**
     * One Row per route, in the same order as the positions recorded in routeIndex.keys.
     */
    public List<Row> rows;

    /**
     * Set in the callback before invalidate() is posted, so the rebuilt template sees the finished
     * rows.
     */
    public boolean routesReady = false;

    /**
     * Reset to 0 on every full (non-loading) template build.
     */
    public int focusIndex = -1;

    /**
     * Keeps later rebuilds, such as after a favorite toggle, from zooming back to the route bounds
     * again.
     */
    public boolean boundsApplied = false;

    public RoutePreviewScreen(CarContext carContext, SurfaceRenderer renderer, GeoCoordinate destination, CampingPoi poi) {
        super(carContext);
        this.renderer = renderer;
        this.destination = destination;
        this.poi = poi;
        // Read once here; afterwards only the click handler changes it.
        this.favorite = FavoriteStore.isPoiFavorite(poi);
        this.routeIndex = new RouteIndex();

        // Build waypoints (start = current position, end = destination).
        ArrayList<RouteWaypoint> waypoints = new ArrayList<>(2);
        // The start waypoint takes latitude and longitude from PoiwarnerService.getBestLocation(),
        // which is called once for each coordinate.
        waypoints.add(
            new RouteWaypoint(
                new GeoCoordinate(PoiwarnerService.getBestLocation().getLatitude(), PoiwarnerService.getBestLocation().getLongitude())
            )
        );
        waypoints.add(new RouteWaypoint(new GeoCoordinate(destination.getLatitude(), destination.getLongitude())));

        // Remove any stale route overlays, then calculate the routes.
        RouteOverlay.clearRoutes(getCarContext());
        // Overlays are cleared first, so the routeGroups read in the callback hold only routes
        // from this calculation.
        RouteManager.calculateRoute(getCarContext(), waypoints, 65535, RouteManager.RerouteMode.NO, true, new RouteManager.RouteCallback() {
            @Override
            public void onResult(Context ctx, List<RouteResult> results, RoutingError error, RouteManager.RerouteMode reRouteMode) {
                // Only RoutingError.NONE counts as success; every other value takes the
                // toast-and-finish path.
                if (error == RoutingError.NONE) {
                    // One overlay group per result, at most one per route colour.
                    int i = 0;
                    // The counter picks each group's colour and stops the loop once the colour
                    // table is used up; with 3 colours and 5 results, only the first 3 are added.
                    for (RouteResult result : results) {
                        RouteOverlay.addRoute(new RouteOverlay.RouteGroup(result.getRoute(), null, i, RouteOverlay.ROUTE_COLORS[i]));
                        if (++i >= RouteOverlay.ROUTE_COLORS.length) {
                            break;
                        }
                    }
                    routes = RouteOverlay.routeGroups;
                    // The capacity is only a size hint; rows grows as needed when groups hold more
                    // routes.
                    rows = new ArrayList<>(routes.size() * 2);

                    // First the unblocked route groups, then the blocked ones (kind 4).
                    int position = 0;
                    // Phase 0 takes groups whose kind is not 4, and phase 1 only kind-4 (blocked)
                    // groups. position keeps counting across both phases: a 2-route normal group
                    // gives positions 0 and 1, and a blocked group after it starts at 2.
                    for (int phase = 0; phase <= 1; phase++) {
                        boolean wantBlocked = phase != 0;
                        for (Object o : routes) {
                            RouteOverlay.RouteGroup g = (RouteOverlay.RouteGroup)o;
                            if (wantBlocked == (g.kind == 4)) {
                                // Restarts at 0 in each group and becomes the RouteKey's
                                // alternative index into that group's routes.
                                int variant = 0;
                                for (Route r : (ArrayList<Route>) g.getRoutes()) {
                                    // The leading "·" is a placeholder that the DurationSpan below
                                    // covers (span range 0 to 1).
                                    String title = "· " + getCarContext().getString(wantBlocked ? R.string.aaBlocked : R.string.aaBestRoute);
                                    SpannableString span = new SpannableString(title);
                                    span.setSpan(DurationSpan.create(RouteManager.routeDurationSeconds(r)), 0, 1, 0);
                                    IconCompat ico = IconCompat.createWithResource(getCarContext(), R.drawable.fill_status_selected);
                                    // The same colour is passed for the light and dark variants.
                                    CarColor color = CarColor.createCustom(g.color, g.color);
                                    CarIcon icon = new CarIcon.Builder(ico).setTint(color).build();
                                    RouteTta ttaExcludingTraffic = r.getTtaExcludingTraffic(268435455);
                                    // The delay is total duration minus traffic-free duration:
                                    // 3600 s total and 3300 s without traffic gives 300 s. Without
                                    // a traffic-free TTA, the whole duration counts as delay.
                                    int trafficDelay = ttaExcludingTraffic != null ? (RouteManager.routeDurationSeconds(r) - ttaExcludingTraffic.getDuration()) : RouteManager.routeDurationSeconds(r);

                                    TimeUnit ds = TimeUnit.SECONDS;
                                    // Seconds are dropped: 3900 s gives 1 hour and 5 minutes,
                                    // which renders as "1 <hours> <and> 5 Min.".
                                    long hours = ds.toHours(trafficDelay);
                                    long minutes = ds.toMinutes(trafficDelay) % 60;
                                    String delayMText = "";
                                    // Each part is added only when it is above zero, and the "and"
                                    // joiner only when both parts are present.
                                    if(hours > 0)
                                        delayMText = String.format(Locale.GERMANY, "%01d", hours) + " " + getCarContext().getString(R.string.hours);
                                    if(minutes > 0) {
                                        if (hours > 0)
                                            delayMText += " " + getCarContext().getString(R.string.and) + " ";
                                        delayMText += String.format(Locale.GERMANY, "%01d", minutes) + " Min.";
                                    }

                                    // Blocked rows show the blocking notice. Other rows show
                                    // "traffic: " followed by the no-time-lost text when the delay
                                    // is under 60 s (negative delays included), else the delay
                                    // text.
                                    Row row = new Row.Builder()
                                        .setTitle(span) // Title: route dauer
                                        .addText(wantBlocked ? getCarContext().getString(R.string.aaBlockingOnRoute) : getCarContext().getString(R.string.traffic) + ": " + (trafficDelay < 60 ? getCarContext().getString(R.string.aaNoTimeLost) : delayMText)) // Text: traffic
                                        .setImage(icon, 1)
                                        .build();
                                    rows.add(row);
                                    // position is the row's index in the list, and kind plus
                                    // variant locate the route for RouteIndex.routeFor.
                                    RoutePreviewScreen.RouteKey key = new RoutePreviewScreen.RouteKey(position, g.kind, variant);
                                    // Created on the first row, so keys stays null when no route
                                    // produced a row.
                                    if (routeIndex.keys == null) {
                                        routeIndex.keys = new ArrayList<RoutePreviewScreen.RouteKey>(6);
                                    }
                                    routeIndex.keys.add(key);
                                    position++;
                                    variant++;
                                }
                            }
                        }
                    }
                    // Must be set before the posted invalidate() runs, or the rebuild would show
                    // the loading template again.
                    routesReady = true;
                    // Rebuild the template with the route list.
                    AppUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            RoutePreviewScreen.this.invalidate();
                        }
                    });
                } else {
                    // finish() is posted to the main thread just like invalidate() on the success
                    // path.
                    CarToast.makeText(getCarContext(), R.string.str_searchresultactivity_routefailed, CarToast.LENGTH_LONG).show();
                    AppUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            RoutePreviewScreen.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onProgress(int i) {}
        });
    }


    @Override
    public final Template onGetTemplate() {
        try {
            // Runs on every build, including the loading state: a clone of the session's map mode
            // controller is adjusted and made current.
            MapModeController mode = (MapModeController)PoibaseCarAppService.session.mapModeController.clone();
            mode.setFollow(1, false);
            mode.setDimension(1, false);
            mode.defaultFollow = 1;
            MapModeController.setCurrent(mode);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Shown until the routing callback sets routesReady.
        if (!routesReady) {

            RoutePreviewNavigationTemplate.Builder builder = new RoutePreviewNavigationTemplate.Builder();
            builder.setTitle(getCarContext().getString(R.string.route_calculation_short));
            builder.setHeaderAction(Action.BACK);
            builder.setLoading(true);
            return builder.build();
        }

        focusIndex = 0;
        ItemList.Builder b = new ItemList.Builder();
        // List selections go to a RouteActionHandler bound to this screen.
        RouteActionHandler onSelected = new RouteActionHandler(this, 7);
        b.setOnSelectedListener(onSelected);
        b.setOnItemsVisibilityChangedListener(new ItemList.OnItemVisibilityChangedListener() {
            @Override
            public void onItemVisibilityChanged(int startIndex, int endIndex) {
            }
        });
        for (Row o : rows) {
            b.addItem(o);
        }

        // Tilt and orientation are reset to 0 only when the session has a map.
        if(PoibaseCarAppService.session.getMap()!=null) {
            PoibaseCarAppService.session.getMap().setTilt(0.0f);
            PoibaseCarAppService.session.getMap().setOrientation(0.0f);
        }

        // Bounding box of the calculated routes.
        GeoBoundingBox overview = RouteOverlay.showRoutesOverview(getCarContext());

        // Rebuilt on each build, so the icon always reflects the current favorite flag.
        CarIcon favIcon = new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), favorite ?
                        R.drawable.ic_aa_favorite_filled :
                        R.drawable.ic_aa_favorite_unfilled))
                .build();
        Action favoriteAction = new Action.Builder()
                .setIcon(favIcon)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        NavigationHelper.playClickSound();
                        // The store receives the new value before the local flag flips, and
                        // invalidate() redraws the icon.
                        FavoriteStore.setPoiFavorite(poi, !favorite);
                        favorite = !favorite;
                        invalidate();
                    }
                }).build();

        // boundsApplied is set only when bounds exist, so a null overview lets a later rebuild
        // still zoom.
        if (overview != null && !boundsApplied) {
            // Zoom to the routes only once.
            boundsApplied = true;
            renderer.zoomToBoundingBox(overview);
        }

        Action overviewAction = new Action.Builder(Action.PAN).build();
        Action positionAction = new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_aa_map_mode_position))
                        .build())
                .setOnClickListener(new PositionAction()).build();
        Action zoomOutAction = new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_aa_zoom_minus))
                        .build())
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // One zoom step out via the renderer; the zoom-in action below passes +1.
                        NavigationHelper.zoomMap(-1, renderer);
                    }
                }).build();
        Action zoomInAction = new Action.Builder()
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_aa_zoom_plus))
                        .build())
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        NavigationHelper.zoomMap(1, renderer);
                    }
                }).build();

        // Map buttons in order: pan, position, zoom out, zoom in.
        ActionStrip.Builder mapModeStripBuilder = new ActionStrip.Builder();
        mapModeStripBuilder.addAction(overviewAction);
        mapModeStripBuilder.addAction(positionAction);
        mapModeStripBuilder.addAction(zoomOutAction);
        mapModeStripBuilder.addAction(zoomInAction);

        RoutePreviewNavigationTemplate.Builder builder = new RoutePreviewNavigationTemplate.Builder();
        ItemList itemList = b.build();
        builder.setItemList(itemList);
        builder.setTitle(getCarContext().getString(R.string.route_calculation_short));
        builder.setActionStrip(new ActionStrip.Builder()
                .addAction(favoriteAction)
                .build());
        builder.setHeaderAction(Action.BACK);
        builder.setLoading(false);
        builder.setMapActionStrip(mapModeStripBuilder.build());    //app-custom mapbuttons

        // The Continue button also goes through RouteActionHandler, with a different code than
        // list selection.
        builder.setNavigateAction(new Action.Builder()
                .setTitle(getCarContext().getString(R.string.aaContinueToRoute))
                .setOnClickListener(new RouteActionHandler(this, 1))
                .build());
        return builder.build();
    }


    // Maps list positions to the route group and alternative each row shows.
    public final class RouteIndex {

        /**
         * RouteKeys in row order; null until the first row is built.
         */
        public ArrayList keys;

        /**
         * Ignores position and returns alternative number key.alternative from the first group
         * with a matching kind that has that many routes. Returns null when no group qualifies.
         */
        public final Route routeFor(RoutePreviewScreen.RouteKey key) {
            for (RouteOverlay.RouteGroup g : (ArrayList<RouteOverlay.RouteGroup>) routes) {
                if (g.kind == key.kind && g.getRoutes().size() > key.alternative) {
                    return (Route) g.getRoutes().get(key.alternative);
                }
            }
            return null;
        }

        /**
         * Linear search by list position; returns null when keys was never created or no key
         * matches.
         */
        public final RoutePreviewScreen.RouteKey findKey(int position) {
            if (keys != null) {
                for (RoutePreviewScreen.RouteKey k : (ArrayList<RoutePreviewScreen.RouteKey>) keys) {
                    if (k.position == position) {
                        return k;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Immutable link between one list row and its route group kind and alternative.
     */
    public static final class RouteKey {

        /**
         * Index of the row in rows and in the item list.
         */
        public final int position;

        /**
         * Group kind copied from RouteGroup.kind; 4 marks the blocked groups listed last.
         */
        public final int kind;

        /**
         * Index into the group's getRoutes() list.
         */
        public final int alternative;

        public RouteKey(int position, int kind, int alternative) {
            this.position = position;
            this.kind = kind;
            this.alternative = alternative;
        }
    }
}
