/*
 * Base screen for route choices: a route result becomes the active route and navigation starts,
 * after which the screen closes with that route as its result.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;

import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.auto.NavigationHelper;

import app.routing.AppUtils;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.routing.RouteOverlay;

import iconcache.IconCaches;

import java.util.ArrayList;

/**
 * Screen that shows a chosen route and starts navigation along it.
 */
public abstract class RouteSelectionScreen extends Screen {
    /**
     * Anything that is not a Route fails at the cast and is treated like null: nothing is changed
     * and null is returned.
     */
    public static Route startNavigation(CarContext ctx, Object routeResult) {
        Route route = null;
        try {
            route = routeResult != null ? (Route) routeResult : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (route != null) {
            ArrayList<Route> routes = new ArrayList<>(1);
            routes.add(route);
            // Existing routes are cleared and the single route is shown, with rerouting on only
            // when AppUtils.isVariantEight() holds. Navigation then starts, the retry icon cache
            // is emptied and a route calculation runs.
            RouteOverlay.clearRoutes(ctx);
            RoutingError error = RoutingError.NONE;
            RouteManager.RerouteMode rerouteMode = AppUtils.isVariantEight()
                    ? RouteManager.RerouteMode.YES : RouteManager.RerouteMode.NO;
            RouteManager.showRoute(ctx, routes, rerouteMode, true, null);
            NavigationHelper.startNavigation();
            IconCaches.retryCache.clear();
            RouteManager2.runRouteCalculation(null);
        }
        return route;
    }

    public final void onRouteResult(Object routeResult) {
        Route route = startNavigation(getCarContext(), routeResult);
        // The screen stays open on an invalid result, so a choice can still be made.
        if (route != null) {
            setResult(route);
            finish();
        }
    }

    public RouteSelectionScreen(CarContext carContext) {
        super(carContext);
    }
}
