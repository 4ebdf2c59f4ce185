/*
 * Lists route groups for the stored routes on the car screen. The first onGetTemplate call starts
 * a thread that reads the host's list limit into pageSize and walks the stored routes. It loads
 * the first route with a RouteResultCollector that holds the list, the iterator and the listener,
 * or it hands the listener an empty list when there are none. The listener stores the groups in
 * results and starts SearchRowsUpdater on another thread. That first call returns a loading
 * template; later calls return a template built from itemList and start ResetLoadingRunnable.
 */
package de.calrenix.poibase.auto.screens.search;

import android.content.Context;

import androidx.car.app.CarContext;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Template;

import app.routing.RouteManager2;
import app.routing.RouteResultCollector;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.RouteSelectionScreen;
import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;
import de.calrenix.poibase.settings.RouteCalculationSettings;

import java.util.ArrayList;
import java.util.Objects;

final public class SearchResultsScreen2
		extends RouteSelectionScreen
{
	/**
	 * itemList starts empty with the no-results text as its empty message; requireNonNull throws
	 * here if the session has no car context.
	 */
	public SearchResultsScreen2(CarContext carContext,
			SurfaceRenderer surfaceRenderer)
	{
		super(carContext);
		ItemList.Builder listBuilder = new ItemList.Builder();
		Context context = PoibaseCarAppService.session.getCarContext();
		Objects.requireNonNull(context);
		String noResults = context.getString(R.string.aaNoResults);
		Objects.requireNonNull(noResults);
		listBuilder.setNoItemsMessage(noResults);
		itemList = listBuilder.build();
		renderer = surfaceRenderer;
	}
	
	/**
	 * Set to true when the loader thread starts and never cleared by this class, so each instance
	 * starts the route walk only once.
	 */
	public boolean loading = false;
	
	public ArrayList<RouteGroup> results = null;
	
	/**
	 * Default until the loader thread replaces it with the host's list content limit.
	 */
	public int pageSize = 30;
	
	public RouteGroup selected = null;
	
	/**
	 * Rendered by every onGetTemplate call after the first; until replaced it is the empty list
	 * built in the constructor.
	 */
	public ItemList itemList;
	
	@Override
	public Template onGetTemplate()
	{
		// Runs on every template request, including the first one that starts loading.
		RouteManager2.refreshRoutePois(true);
		boolean started = false;
		
		if(!loading)
		{
			loading = true;
			Runnable runnable = new Runnable(){
			
				@Override
				public final void run()
				{
					// Page size as limited by the host
					final ConstraintManager range =
							(ConstraintManager) getCarContext()
									.getCarService(ConstraintManager.class);
					pageSize = range.getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);
					
					final RouteManager2.RouteListCallback listener =
							new RouteManager2.RouteListCallback(){
							
								@Override									public final void onRouteList(
										ArrayList<RouteGroup> groups)
								{
									results = groups;
									new Thread(
											new SearchRowsUpdater(
													SearchResultsScreen2.this))
															.start();
								}
							};
					
					ArrayList<RouteGroup> list = new ArrayList<RouteGroup>();
					RouteCalculationSettings.IterateRoutes routes =
							new RouteCalculationSettings.IterateRoutes();
					// next() returns null when there is no stored route; otherwise the collector
					// receives the same iterator to continue past this first route.
					String routeName = routes.next();
					if(routeName != null)
					{
						RouteManager2.loadRouteFromDatabase(
								RouteCalculationSettings.IterateRoutes.parseRouteId(routeName),
								new RouteResultCollector(list, routes, listener));
					}
					else
					{
						// With no stored routes the listener is called directly with the empty
						// list, so SearchRowsUpdater still runs and results becomes empty rather
						// than staying null.
						listener.onRouteList(list);
					}
				}
			};
			
			Thread thread = new Thread(runnable);
			thread.start();
			started = true;
		}
		else
		{
			// On the repeated calls, a short thread clears the session's awaitingLocation flag.
			Runnable reset = new ResetLoadingRunnable();
			Thread thread = new Thread(reset);
			thread.start();
		}
		
		// started is true only on the call that launched the loader, so only that call gets the
		// loading template without a list.
		if(!started)
		{
			ListTemplate.Builder builder =
					new ListTemplate.Builder();
			builder.setLoading(false);
			builder.setHeaderAction(Action.BACK);
			Objects.requireNonNull(itemList);
			builder.setSingleList(itemList);
			return builder.build();
		}
		ListTemplate.Builder builder =
				new ListTemplate.Builder();
		builder.setLoading(true);
		builder.setHeaderAction(Action.BACK);
		return builder.build();
	}
	
	public final SurfaceRenderer renderer;
}
