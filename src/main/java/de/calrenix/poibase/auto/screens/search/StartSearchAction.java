/*
 * Click handler for the navigate action of a SearchRouteResultScreen. A click plays the click
 * sound, sets routing so the screen shows loading, and starts RouteLoadRunnable on a new thread.
 */
package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.model.OnClickListener;

import de.calrenix.poibase.auto.NavigationHelper;

public final class StartSearchAction implements OnClickListener
{
	@Override
	public final void onClick()
	{	
		NavigationHelper.playClickSound();
		screen.routing = true;
		Thread thread = new Thread(new RouteLoadRunnable(screen));
		thread.start();
		
	}
	
	public final SearchRouteResultScreen screen;
	
	public StartSearchAction(SearchRouteResultScreen searchRouteResultScreen)
	{
		this.screen = searchRouteResultScreen;
	}
}
