/*
 * Waits on PoibaseApp.awaitMapReady with a limit of 8000, blocking the calling thread, so it runs
 * on its own thread via startEngineCheck. If the map engine reports itself initialized, it then
 * posts a PostEngineCheck to the main looper 500 ms later.
 */
package de.calrenix.poibase.gui;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Runnable implementing a delayed check on engine state.
 */
public final class DelayedEngineCheck implements Runnable {
  public final SearchActivity activity;

  public DelayedEngineCheck(final SearchActivity creator) {
    this.activity = creator;
  }

  @Override
  public void run() {
    PoibaseApp.getInstance().awaitMapReady(8000);

    if (MapEngine.isInitialized()) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new PostEngineCheck(this), 500);
    }
  }
}
