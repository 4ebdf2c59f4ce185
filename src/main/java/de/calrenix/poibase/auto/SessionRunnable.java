/*
 * Closes the whole car app through the current session's car context when run. It does nothing
 * when no session exists, as after the session's onDestroy.
 */
package de.calrenix.poibase.auto;

import androidx.car.app.CarContext;

import java.util.Objects;

public final class SessionRunnable implements Runnable {

  @Override
  public void run() {

    NavigationSession session = PoibaseCarAppService.session;
    if (session != null) {
      CarContext context = session.getCarContext();
      Objects.requireNonNull(context);
      context.finishCarApp();
    }
  }
}
