/*
 * Handles a price section's choose-destination button. It shows progress, ends the petrol display
 * with cancellation, sets the state to SELECTED and stores the station in PriceHolder.current.
 * With more than one retry-cache entry, the station is inserted into the existing route on a
 * RouteCalculator thread; otherwise the station's own route is shown directly.
 */
package petrol.routing;

import android.view.View;

import com.here.android.mpa.routing.Route;

import app.routing.RouteManager;
import app.routing.RouteManager.RerouteMode;
import iconcache.IconCaches;

import java.util.ArrayList;

public final class RouteStartListener implements View.OnClickListener {
    final SectionClickListener outer;

    public RouteStartListener(SectionClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {

        outer.activity.showProgress(true);

        PetrolRouteInfo challengeInfo = outer.outer;
        // onRoutingFinished(true) sets NOT_LOADED and clears PriceHolder.current, so the SELECTED
        // state and the new holder must be set after it.
        challengeInfo.onRoutingFinished(true);

        challengeInfo.setState(PetrolRouteSelector.LoadState.SELECTED, false);

        PriceHolder.current = new PriceHolder(outer.nextStation);

        // show waypoint + insert into existing route
        int size = IconCaches.retryCache.size();
        if (size > 1) {
            // replace active route segment
            Thread t = new Thread(new RouteCalculator(this));
            t.start();
        } else {
            ArrayList<Route> routes = new ArrayList<>(1);

            routes.add(outer.nextStation.route.getRoute());

            outer.nextStation.route.getRoute().getRoutePlan().getWaypointCount();

            RouteManager.showRoute(outer.activity, routes, RerouteMode.NO, true, null);
        }
    }
}
