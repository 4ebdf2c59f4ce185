package de.calrenix.poibase.auto;

import androidx.car.app.OnScreenResultListener;

import de.calrenix.poibase.auto.map.SurfaceRenderer;

// resets the map state once the pushed screen returns a result
public final class SurfaceRestartListener implements OnScreenResultListener {

  @Override
  public void onScreenResult(Object o) {

    NavigationSession session = PoibaseCarAppService.session;

    if (session != null) {

      SurfaceRenderer renderer = session.surfaceRenderer;
      // Nothing happens without a session and renderer. The positioning restart gets its own
      // thread because PositioningStarter sleeps two seconds first.
      if (renderer != null) {
        renderer.resetMapState();

        // restart positioning after a delay
        new Thread(new PositioningStarter()).start();
      }
    }

  }
}
