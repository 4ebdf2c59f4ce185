package de.calrenix.poibase.gui;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Logs in again, waiting for the login. It is started on its own thread so the login does not run
 * on the UI thread.
 */
public final class LicenseFlagRunnable implements Runnable
{
  @Override
  public final void run()
  {
    PoibaseApp.getInstance().settings.ensureAuthenticated(true);
  }
}
