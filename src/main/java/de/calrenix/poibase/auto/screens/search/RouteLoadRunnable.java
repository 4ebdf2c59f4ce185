/*
 * Loads and shows the route for a SearchRouteResultScreen on a background thread started by
 * StartSearchAction. It loads the group's route by id, clears drawn routes and marks the retry
 * cache started. It then either shows the next existing leg at once or asks RouteManager2 to
 * recalculate from the current location. Both paths end by posting RouteDoneRunnable to the main
 * thread, which starts navigation only for a non-null route and always finishes the screen.
 */
package de.calrenix.poibase.auto.screens.search;

import app.routing.RouteManager2;
import app.routing.RouteOverlay;
import app.routing.AppUtils;

import com.here.android.mpa.routing.RouteResult;

import de.calrenix.poibase.settings.RouteCalculationSettings;

import iconcache.IconCaches;

import app.routing.RouteSegment;

import java.util.List;

public final class RouteLoadRunnable implements Runnable
{
	
	@Override
	public final void run()
	{
		RouteCalculationSettings.loadRouteAsync(screen.searchParams.routeId);
		
		RouteOverlay.clearRoutes(screen.getCarContext());
		
		IconCaches.retryCache.markStarted();
		
		// The argument is true exactly when RouteManager2.hasRoute() reports no route; a null
		// result sends control to the recalculation branch.
		RouteSegment go =
				RouteManager2.findNextLeg(!RouteManager2.hasRoute());
		
		// Use the next leg if there is one, else calculate a new route
		if(go != null)
		{
			RouteManager2.runRouteCalculation(null);
			RouteManager2.showRoute(screen.getCarContext(), go);
			AppUtils.runOnMainThread(new RouteDoneRunnable(screen, go));
		}
		else
		{
			RouteManager2.recalculateFromCurrentLocation(screen.getCarContext(),
					new RouteManager2.RouteResultCallback() {
						
						@Override
						public final void onRouteResult(
								RouteSegment route,
								List<RouteResult> results)
						{
							// The callback runs later, so the screen is read from the enclosing
							// runnable rather than captured from the surrounding scope.
							SearchRouteResultScreen screen = RouteLoadRunnable.this.screen;
							
							RouteManager2.runRouteCalculation(null);
							
							if(route != null)
								RouteManager2.showRoute(
										screen.getCarContext(), route);
							
							// Posted even when route is null, so the result screen always gets its
							// result and finishes instead of staying in its routing state.
							AppUtils.runOnMainThread(new RouteDoneRunnable(screen, route));
						}
					});
										
		}
		
	}
	
	public final SearchRouteResultScreen screen;
	
	public RouteLoadRunnable(SearchRouteResultScreen searchRouteResultScreen)
	{
		screen = searchRouteResultScreen;
	}
	
}
