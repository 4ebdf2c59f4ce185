/*
 * Loads stored routes one after another and collects their groups into a shared list. Each result
 * callback takes the next id from the iterator and starts the next load with a new collector over
 * the same list and iterator. When the iterator is exhausted, the callback gets the whole list.
 */
package app.routing;

import de.calrenix.poibase.gui.RouteListAdapter;
import de.calrenix.poibase.settings.RouteCalculationSettings;

import java.util.ArrayList;

public final class RouteResultCollector implements RouteManager2.RouteInfoCallback
	{

		public final ArrayList<RouteListAdapter.RouteGroup> results;
		public final RouteCalculationSettings.IterateRoutes routes;
		public final RouteManager2.RouteListCallback callback;

		public RouteResultCollector(ArrayList<RouteListAdapter.RouteGroup> list, RouteCalculationSettings.IterateRoutes routes, RouteManager2.RouteListCallback callback)
		{
			this.results = list;
			this.routes = routes;
			this.callback = callback;
		}

		@Override
		public void onRouteInfo(RouteListAdapter.RouteGroup group)
		{
			// A null group adds nothing but still moves on to the next route.
			if (group != null)
			{
				this.results.add(group);
			}
			// weiter mit dem nächsten Eintrag
			String next = this.routes.next();
			if (next != null)
			{
				int parseRouteId = RouteCalculationSettings.IterateRoutes.parseRouteId(next);
				RouteManager2.loadRouteFromDatabase(parseRouteId, new RouteResultCollector(this.results, this.routes, this.callback));
			}
			else
			{
				// For example, if next returns ids a, b, then null, two loads follow and then one
				// onRouteList call.
				this.callback.onRouteList(this.results);
			}
		}
	}
