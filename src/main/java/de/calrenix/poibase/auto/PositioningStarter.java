/*
 * Blocks the calling thread for two seconds, so it is meant to run on its own thread, as
 * SurfaceRestartListener does. An interrupted sleep is ignored. Positioning with GPS and network
 * starts only if the map engine is initialized, and any failure is printed.
 */
package de.calrenix.poibase.auto;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.PositioningManager;

// waits two seconds, then starts positioning again
public final class PositioningStarter implements Runnable {
  @Override
  public void run() {

    try {
      Thread.sleep(2000L);
    } catch (Exception e) {
    }

    try {
      if (MapEngine.isInitialized()) {
        PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
