/*
 * Starts a favourites search for a SearchResultsScreen. If any favourite POI id or favourite
 * location exists, it clears pending markers and stores a reference position in screen.center. It
 * then runs a PoiSearchTask set to show favourites with no category, name or radius search. With
 * no favourites it marks the screen loaded and posts invalidate, so the screen can draw its empty
 * state.
 */
package de.calrenix.poibase.auto.screens.search;

import android.os.Handler;

import app.poi.data.FavoriteStore;
import app.routing.PoiSearchTask;

import de.calrenix.poibase.gui.RouteListAdapter2;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.services.PoiwarnerService;

import geo.GeoPoint;

import java.util.ArrayList;

public final class SearchStartRunnable implements Runnable
{
	@Override
	public final void run()
	{
	
		ArrayList<Integer> ids = FavoriteStore.getFavoritePoiIds();
		ArrayList<FavoriteStore.FavoriteLocation> locs =
				FavoriteStore.getFavorites(0);
		
		if(ids.size() > 0 || locs.size() > 0)
		{
			PoiSearchTask.cleanupPendingMarkers();
			
			GeoPoint myPos = null;
			
			// With a pending waypoint the last known location from SearchMenuActivity is used;
			// otherwise the service's best location is used.
			if(RouteListAdapter2.hasPendingWaypoint())
			{
				myPos = new GeoPoint(SearchMenuActivity.lastKnownLocation
						.getLatitude(), SearchMenuActivity.lastKnownLocation
						.getLongitude());
			}
			else
			{
				myPos = new GeoPoint(PoiwarnerService.getBestLocation()
						.getLatitude(), PoiwarnerService.getBestLocation()
						.getLongitude());
			}
			
			screen.center = myPos;
			// center is set before the task is created, so the task can read it from the screen.
			PoiSearchTask task = new PoiSearchTask(screen);
			
			task.useCurrentPosition = false;
			task.category = "";
			task.searchAround = false;
			task.searchByName = false;
			task.showFavorites = true;
			task.cancelled = false;
			task.radius = 0;
			task.sortOrder = 3;
			task.execute();
		}
		else
		{
			// loaded is set before invalidate is posted, so the redrawn template no longer waits
			// for a search.
			screen.loaded = true;
			Handler handler = new Handler(screen.getCarContext().getMainLooper());
			handler.post(new Runnable(){
			
				@Override
				public final void run()
				{
					screen.invalidate();
					
				}
			});
		}
	}
	
	public final SearchResultsScreen screen;
	
	public SearchStartRunnable(SearchResultsScreen search)
	{
		screen = search;
	}
}
