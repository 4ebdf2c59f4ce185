package de.calrenix.poibase.auto.screens.search;

import android.content.Context;

import androidx.car.app.CarContext;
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

/**
 * Lists the saved route groups; before they arrive it shows a loading template or the prebuilt
 * no-results list.
 */
final public class SearchResultsScreen2
		extends RouteSelectionScreen
{
	public SearchResultsScreen2(CarContext carContext,
			SurfaceRenderer surfaceRenderer)
	{
		super(carContext);
		// The prebuilt list holds only the no-results text and is returned on every build after
		// the first one.
		ItemList.a_2 listBuilder = new ItemList.a_2();
		Context context = PoibaseCarAppService.session.context;
		Objects.requireNonNull(context);
		String noResults = context.getString(R.string.aaNoResults);
		Objects.requireNonNull(noResults);
		listBuilder.e = CarText.a(noResults);
		itemList = listBuilder.b();
		renderer = surfaceRenderer;
	}
	
	public boolean loading = false;
	
	public ArrayList<RouteGroup> results = null;
	
	public int pageSize = 30;
	
	public RouteGroup selected = null;
	
	public ItemList itemList;
	
	@Override
	public Template onGetTemplate()
	{
		RouteManager2.refreshRoutePois(true);
		boolean started = false;
		
		// The first build starts the load and returns a loading template. Later builds clear the
		// session loading flag on a new thread and return itemList.
		if(!loading)
		{
			loading = true;
			Runnable runnable = new Runnable(){
			
				@Override
				public final void run()
				{
					// Page size as limited by the host
					final androidx.car.app.constraints.a_2 range =
							(androidx.car.app.constraints.a_2) a
									.c();
					pageSize = range.a(0);
					
					final RouteManager2.RouteListCallback listener =
							new RouteManager2.RouteListCallback(){
							
								@Override
								public final void onRoutesLoaded(
										ArrayList<RouteGroup> groups)
								{
									results = groups;
									// Rows are built on a new thread by SearchRowsUpdater, using
									// the groups stored just before.
									new Thread(
											new SearchRowsUpdater(
													SearchResultsScreen2.this))
															.start();
								}
							};
					
					ArrayList<RouteGroup> list = new ArrayList<RouteGroup>();
					RouteCalculationSettings.IterateRoutes routes =
							new RouteCalculationSettings.IterateRoutes();
					String routeName = routes.nextRouteName();
					// Reading starts with the first route name and the collector carries the
					// iterator on; with no saved routes the callback gets an empty list at once.
					if(routeName != null)
					{
						RouteManager2.readRoute(
								RouteCalculationSettings.IterateRoutes.load(routeName),
								new RouteResultCollector(list, routes, listener));
					}
					else
					{
						listener.onRoutesLoaded(list);
					}
				}
			};
			
			Thread thread = new Thread(runnable);
			thread.start();
			started = true;
		}
		else
		{
			Runnable reset = new ResetLoadingRunnable();
			Thread thread = new Thread(reset);
			thread.start();
		}
		
		if(!started)
		{
			ListTemplate.a_2 builder =
					new ListTemplate.a_2();
			builder.a = false;
			builder.c(Action.b);
			Objects.requireNonNull(itemList);
			builder.b = itemList;
			builder.c.clear();
			builder.f = false;
			return builder.b();
		}
		ListTemplate.a_2 builder =
				new ListTemplate.a_2();
		builder.a = true;
		builder.c(Action.b);
		return builder.b();
	}
	
	public final SurfaceRenderer renderer;
}
