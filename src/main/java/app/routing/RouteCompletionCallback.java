/*
 * Save callback that, once RouteStore finishes, shows the given routes with the given reroute mode
 * through RouteManager.showRoute.
 */
package app.routing;

import android.content.Context;

import app.poi.data.RouteStore;

import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutingError;

import java.util.ArrayList;
import java.util.List;

public final class RouteCompletionCallback implements RouteStore.SaveCallback {

	public final Context context;
	public final List<Route> routes;
	public final RouteManager.RerouteMode mode;

	public RouteCompletionCallback(Context context, ArrayList<Route> routes, RoutingError error, RouteManager.RerouteMode mode) {
		this.context = context;
		this.routes = routes;
		this.mode = mode;
	}

	@Override
	public void onFinished() {
		// Runs after route 0 is saved, or directly from runRouteCalculation when no save is
		// pending.
		RouteManager.showRoute(context, routes, mode, true, null);
	}
}
