/*
 * Receives the map engine's init result for a SearchActivity. It calls PoibaseApp.onEngineReady
 * before looking at the error. On success it stores the fragment's map in the activity and queues
 * a MapImageUpdater on the UI thread; on failure it only logs the error name.
 */
package de.calrenix.poibase.gui;

import android.util.Log;

import com.here.android.mpa.common.OnEngineInitListener;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Listener handling the completion of the map engine initialization.
 */
public final class EngineInitListener implements OnEngineInitListener {
  public final SearchActivity activity;

  public EngineInitListener(final SearchActivity creator) {
    this.activity = creator;
  }

  @Override
  public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
    PoibaseApp.getInstance().onEngineReady();

    if (error == OnEngineInitListener.Error.NONE) {
      // The map must be stored before MapImageUpdater runs, because resetRoute there draws nothing
      // while map is null.
      activity.map = activity.mapFragment.getMap();

      activity.runOnUiThread(new MapImageUpdater(this));
    } else {
      Log.e("EngineInitListener", "Map engine initialization failed: " + error.name());
    }
  }
}
