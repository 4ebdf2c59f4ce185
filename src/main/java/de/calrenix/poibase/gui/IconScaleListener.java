/*
 * Applies the icon-scale seek bar. Each progress change starts a background thread that, while
 * holding the controller's lock, refreshes the map holder and stores the new scale in AppSettings.
 * It then retargets the holder to the controller, clears the listener and disk icon caches,
 * reloads tiles and saves the value under key_settings_icon_scale. Because every thread takes the
 * same lock, the steps of two changes never interleave.
 */
package de.calrenix.poibase.gui;

import android.widget.SeekBar;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import prefs.PreferencesHelper;
import iconcache.IconCaches;

public final class IconScaleListener implements SeekBar.OnSeekBarChangeListener
 {
    public final MapPoiController owner;

 	public IconScaleListener(MapPoiController owner) {
 		this.owner = owner;
 	}
 	
	@Override
	public synchronized void onProgressChanged(SeekBar seekBar,final int progress, boolean fromUser) {
		Thread thirdThread = new Thread() {
		     @Override
		     public void run() {
		    	 synchronized (owner.lock) {
			    	 PoibaseApp.getInstance().mapHolder.refreshAll(null);
			    	 AppSettings.iconScale = progress;
			    	 PoibaseApp.getInstance().mapHolder.setTarget(owner);
					 IconCaches.listenerCache.clear();
					 IconCaches.diskIconCache.clear();
					 // Tiles are reloaded only while a map exists, using its current bounding box.
					 if (MapPoiController.hasMap(owner.mapHolder))
						 owner.loadTiles(owner.mapHolder.map.getBoundingBox());

					 PreferencesHelper.getPreferences(owner.activityRef.get()).edit().putInt("key_settings_icon_scale",AppSettings.iconScale).apply();
				 }
		     }
		};
		thirdThread.start();
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
        }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
