/*
 * Runs either the result stage or the calculation stage of a route request. Given a result list,
 * it passes everything to RouteManager.handleRouteResults. Otherwise it fills a DynamicPenalty
 * with road elements, gets a CoreRouter from RouteManager.createRouter, stores it in
 * RouteManager.coreRouter, and calculates the plan with a RouteProgressListener carrying the same
 * context, type, callbacks and flag. The penalty inputs are read at run time from RouteManager2's
 * shared selectedPois and pendingPois, its first unloaded group, and AppSettings.euroDiesel.
 */
package app.routing;

import android.content.Context;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DrivingDirection;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RoutingError;

import app.poi.data.CampingPoi;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.services.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task for route calculation. Passes existing results on directly, otherwise builds
 * road penalties from the selected POIs and the segments of the current route group and starts a new calculation.
 */
public final class RouteCalculationTask implements Runnable {
    /**
     * Non-null means this task only forwards results; null means a new calculation starts.
     */
    public final List points;
    public final Context context;
    public final RoutePlan routePlan;
    public final RoutingError error;
    public final int routeType;
    public final RouteManager.RouteCallback callback;
    public final RouteManager.RerouteMode resultHandler;
    /**
     * Passed unchanged to handleRouteResults and to the progress listener; not read here
     * otherwise.
     */
    public final boolean applyPenalties;

    public RouteCalculationTask(int routeType, Context context, RoutePlan routePlan,
                                RoutingError error, RouteManager.RerouteMode resultHandler,
                                RouteManager.RouteCallback callback, ArrayList points,
                                boolean applyPenalties) {
        this.points = points;
        this.context = context;
        this.routePlan = routePlan;
        this.error = error;
        this.routeType = routeType;
        this.callback = callback;
        this.resultHandler = resultHandler;
        this.applyPenalties = applyPenalties;
    }

    @Override
    public void run() {
        if (this.points != null) {
            RouteManager.handleRouteResults(this.routeType, this.context, this.routePlan, this.error, this.resultHandler, this.callback, this.points, this.applyPenalties);
            return;
        }
        RoadElement eme;
        DynamicPenalty dp = new DynamicPenalty();
        // o() is called twice: penalty building is skipped when the first call returns 2 or the
        // second returns 1, leaving an empty penalty and truckMode false.
        int mode = app.outline.b1_2.o();
        boolean truckMode = false;
        if (mode != 2 && app.outline.b1_2.o() != 1) {
            // A euroDiesel of zero or below, or of 6 or 106, also leaves the penalty empty.
            if (AppSettings.euroDiesel > 0 && AppSettings.euroDiesel != 6 && AppSettings.euroDiesel != 106) {
                // Without an unloaded group nothing is penalised.
                RouteOverlay2 group = RouteManager2.INSTANCE.findFirstUnloadedGroup();
                if (group != null) {
                    // When the engine is not initialised, the point loops are skipped. The POI
                    // loop below still sets truckMode for each qualifying POI, but it adds no
                    // elements.
                    if (MapEngine.isInitialized()) {
                        // With euroDiesel 5 or 105 the selected POIs are left out, while pending
                        // POIs are still penalised.
                        if (!(AppSettings.euroDiesel == 5 || AppSettings.euroDiesel == 105)) {
                            for (CampingPoi city : RouteManager2.selectedPois) {
                                eme = RoadElement.getRoadElement(city.getCoordinate(), "GER");
                                // Lookups that return null are skipped; each element found is
                                // penalised in both directions.
                                if (eme != null) {
                                    dp.addRoadPenalty(eme, DrivingDirection.DIR_BOTH, 0);
                                }
                            }
                        }
                        for (CampingPoi city : RouteManager2.pendingPois) {
                            eme = RoadElement.getRoadElement(city.getCoordinate(), "GER");
                            if (eme != null) {
                                dp.addRoadPenalty(eme, DrivingDirection.DIR_BOTH, 0);
                            }
                        }
                        truckMode = true;
                    } else {
                        truckMode = false;
                    }
                    // The group's POIs are gathered first so progress can report position against
                    // the total.
                    ArrayList<CampingPoi> arrayList = new ArrayList<>();
                    for (RouteManager2.PoiPolyline polyline : group.polylines) {
                        arrayList.add(polyline.poi);
                    }
                    int routeForPoiIndex = 0;
                    for (CampingPoi poi : arrayList) {
                        routeForPoiIndex++;
                        // Progress goes out only to a BaseActivity. For 3 POIs it reports 1 of 3,
                        // 2 of 3 and 3 of 3, and exempted POIs still count, because the index
                        // rises before the check.
                        if (this.context instanceof BaseActivity) {
                            ((BaseActivity) this.context).showMessage(null, arrayList.size(), routeForPoiIndex);
                        }
                        // Only POIs with a main category id of 0 or more can be exempted. With
                        // euroDiesel 4 only category 127665 is skipped; with 5 or 105 the three
                        // listed categories are skipped.
                        if (poi.getMainCategoryId() > -1) {
                            arrayList.size();
                            int euroDiesel = AppSettings.euroDiesel;
                            // these categories get no penalty for the given emission classes
                            if (euroDiesel == 4 ? poi.getMainCategoryId() == 127665
                                    : (euroDiesel == 5 || euroDiesel == 105)
                                    && (poi.getMainCategoryId() == 127665 || poi.getMainCategoryId() == 127662
                                    || poi.getMainCategoryId() == 141845)) {
                                continue;
                            }
                        }
                        // The POI's own polyline is found by poiId; a missing polyline or geometry
                        // yields no elements.
                        RouteManager2.PoiPolyline route = group.findByRouteId(poi.poiId);
                        // POIs whose category is a RouteManager2 category id or special route id
                        // add nothing and do not set truckMode.
                        if (!(RouteManager2.INSTANCE.isCategoryId(poi.getMainCategoryId()) || RouteManager2.INSTANCE.isSpecialRouteId(poi.getMainCategoryId()))) {
                            ArrayList<RoadElement> elements = new ArrayList<>();
                            if (MapEngine.isInitialized()) {
                                if (!(route == null || route.geometry == null)) {
                                    int idx = 0;
                                    GeoCoordinate last = null;
                                    // Example with points A, B, C and D spaced 20 m apart: A is
                                    // skipped as the first point and B becomes the first sample.
                                    // C, 20 m from B, is skipped, and D, 40 m from B, is taken.
                                    for (GeoCoordinate loc : route.geometry.getAllPoints()) {
                                        // skips the first point, then takes points more than 30 m from the last added one
                                        if (++idx == 1 || last != null && !(last.distanceTo(loc) > 30.0d)) {
                                            continue;
                                        }
                                        eme = RoadElement.getRoadElement(loc, "GER");
                                        if (eme != null) {
                                            elements.add(eme);
                                            // last moves only when a road element was found, so a
                                            // failed lookup keeps measuring from the previous
                                            // sample.
                                            last = loc;
                                        }
                                    }
                                }
                            }

                            for (RoadElement ele : elements) {
                                dp.addRoadPenalty(ele, DrivingDirection.DIR_BOTH, 0);
                            }
                            truckMode = true;
                        }
                    }
                }
            }
        }
        // The router is kept in RouteManager.coreRouter, where RouteRetryCallback2 reuses it for a
        // retry.
        CoreRouter router = RouteManager.coreRouter = RouteManager.createRouter(dp, truckMode, this.routeType);
        // The progress view passed is null, so progress reaches only the callback.
        router.calculateRoute(this.routePlan,
                new RouteProgressListener(this.context, this.routePlan,
                        this.routeType, this.callback, this.resultHandler,
                        this.applyPenalties, null));
    }
}
