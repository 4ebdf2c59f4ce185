/*
 * Receives CoreRouter results for a SearchResultsScreen. On success it wraps only the first
 * result's route in a RouteData and starts a POI search along it, passing the screen as receiver.
 * On a disconnected graph or a network failure it shows a long toast. Any other error, like
 * progress updates, is ignored.
 */
package de.calrenix.poibase.auto.screens.search;

import android.os.Handler;

import androidx.car.app.CarToast;

import app.routing.RouteManager;

import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.R;

import petrol.routing.RouteData;

import java.util.ArrayList;
import java.util.List;

public final class RouteResultListener implements CoreRouter.Listener
{
	@Override
	public final void onCalculateRouteFinished(
			List<RouteResult> routeResult, RoutingError error)
	{
		if(error == RoutingError.NONE)
		{
			ArrayList<Route> routes = new ArrayList<Route>(1);
			// Only index 0 is read, so alternative routes in the result list are dropped.
			routes.add(routeResult.get(0).getRoute());
			RouteData routeData = new RouteData(routes);
			RouteManager.startPoiSearch(screen.getCarContext(), routeData, true, screen);
		}
		else if(error == RoutingError.GRAPH_DISCONNECTED
				|| error == RoutingError.NETWORK_COMMUNICATION)
		{
			// The toast is posted to the car context's main looper, so it is shown there rather
			// than on the thread that delivered the router callback.
			Handler handler = new Handler(screen.getCarContext().getMainLooper());
			handler.post(new Runnable(){
			
				@Override
				public final void run()
				{
					CarToast
							.makeText(screen.getCarContext(), R.string.showPetrolResultsErrOnRouteCalc, CarToast.LENGTH_LONG)
							.show();
				}
			});
		}
		
	}
	
	@Override
	public final void onProgress(int percentage)
	{
		
	}
	
	public final SearchResultsScreen screen;
	
	public RouteResultListener(SearchResultsScreen search)
	{
		screen = search;
	}
}
