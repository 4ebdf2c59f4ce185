package de.calrenix.poibase.auto.screens.search;

import android.os.Handler;
import android.os.Looper;

import app.poi.data.CampingPoi;

/**
 * Runs off the main thread: updates the markers for the chosen POI, then posts the screen's
 * invalidate() to the main looper.
 */
public final class SearchPoiSelectRunnable implements Runnable
{
	@Override
	public final void run()
	{
		// A null id list with a POI passes only the selection.
		screen.renderer.showMarkers(true, null, poi);
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
		
			@Override
			public final void run()
			{
				screen.invalidate();
				
			}
		});
	}
	
	public final SearchRouteResultScreen screen;
	
	public final CampingPoi poi;
	
	public SearchPoiSelectRunnable(SearchRouteResultScreen s, CampingPoi p)
	{
		screen = s;
		poi = p;
	}
}
