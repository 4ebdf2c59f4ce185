/*
 * Before the map pauses, tries for up to five seconds to take 100 tile-load permits, then restarts
 * the map holder's executor and clears pending sync loads. The restart and clear also run when the
 * wait times out, and the permits are released only if they were acquired.
 */
package de.calrenix.poibase.gui;

import com.here.android.mpa.mapping.AndroidXMapFragment;

import app.markers.SyncManager;
import app.markers.TileLoader;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.concurrent.TimeUnit;

public class MyMapFragment extends AndroidXMapFragment
{

	@Override
	public void onPause()
	{
		boolean acquired = false;
		try 
		{
			acquired = TileLoader.loadPermits.tryAcquire(100, 5000, TimeUnit.MILLISECONDS);
			
			PoibaseApp.getInstance().mapHolder.restartExecutor();
			SyncManager.PendingLoads.clearPending();
		}
		
		catch (InterruptedException e) 
		{
        	e.printStackTrace();
		}
		finally
		{
			if (acquired)
				TileLoader.loadPermits.release(100);
		} 
	
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
}
