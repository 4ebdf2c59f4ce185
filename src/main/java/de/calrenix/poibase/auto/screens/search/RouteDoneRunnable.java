package de.calrenix.poibase.auto.screens.search;

import de.calrenix.poibase.auto.NavigationHelper;

import routedata.RouteSegment;

/**
 * Runs on the main thread after route loading; navigation starts only for a non-null route, while
 * d and l() are applied either way.
 */
public final class RouteDoneRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if(route != null)
		{	
			NavigationHelper.startNavigation();
		}
		
		screen.d = Integer.valueOf(1);
		screen.l();
	}
	
	public final RouteSegment route;
	
	public final SearchRouteResultScreen screen;
	
	public RouteDoneRunnable(SearchRouteResultScreen routeResultScreen, RouteSegment go)
	{
		screen = routeResultScreen;
		route = go;
	}
}
