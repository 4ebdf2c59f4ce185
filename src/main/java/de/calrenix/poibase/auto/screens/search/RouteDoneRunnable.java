package de.calrenix.poibase.auto.screens.search;

import de.calrenix.poibase.auto.NavigationHelper;

import app.routing.RouteSegment;

/**
 * Runs on the main thread after route loading; navigation starts only for a non-null route, while
 * the result 1 is set and the screen finished either way.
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
		
		screen.setResult(Integer.valueOf(1));
		screen.finish();
	}
	
	public final RouteSegment route;
	
	public final SearchRouteResultScreen screen;
	
	public RouteDoneRunnable(SearchRouteResultScreen routeResultScreen, RouteSegment go)
	{
		screen = routeResultScreen;
		route = go;
	}
}
