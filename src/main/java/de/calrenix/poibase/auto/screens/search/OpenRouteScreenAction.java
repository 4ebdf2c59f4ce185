/*
 * Click listener for a route group entry. A click plays the click sound and pushes a
 * SearchRouteResultScreen for the stored group, reusing the list screen's renderer; that screen's
 * result goes to a ResultDispatcher built with the list screen and 2.
 */
package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.model.OnClickListener;

import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.screens.ResultDispatcher;
import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

public final class OpenRouteScreenAction implements OnClickListener
{

	public OpenRouteScreenAction(SearchResultsScreen2 searchResultsScreen2, String route, RouteGroup g)
	{
		screen = searchResultsScreen2;
		poi = g;
	}

	public final SearchResultsScreen2 screen;

	public final RouteGroup poi;

	@Override
	public final void onClick()
	{
		NavigationHelper.playClickSound();
		// pushForResult, not push, so the value set by SearchRouteResultScreen (RouteDoneRunnable
		// sets 1) reaches the dispatcher when that screen finishes.
		screen.getScreenManager().pushForResult(
				new SearchRouteResultScreen(screen.getCarContext(),
						screen.renderer, poi),
				new ResultDispatcher(screen, 2));
	}

}
