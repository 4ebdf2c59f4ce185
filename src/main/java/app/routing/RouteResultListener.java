/*
 * Listens for route results and, only when a current route segment is passed, runs a route
 * calculation and afterwards shows the received results.
 */
package app.routing;

import android.content.Context;

import com.here.android.mpa.routing.RouteResult;

import java.util.List;

import app.poi.data.RouteStore;

public final class RouteResultListener implements RouteManager2.RouteResultCallback {
	public final Context context;

	public RouteResultListener(final Context context) {
		super();
		this.context = context;
	}

	@Override
	final public void onRouteResult(final RouteSegment currRoute, final List<RouteResult> routes) {
		if (currRoute != null) {
			RouteManager2.runRouteCalculation(new RouteStore.SaveCallback() {
				@Override
				public void onFinished() {
					// Runs after the calculation's save finishes; the captured results are shown
					// without replacing a route the user is already on.
					RouteManager.showRouteResults(context, routes, RouteManager.RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE, false);
				}
			});
		}
	}

}
