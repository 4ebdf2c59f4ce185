package de.calrenix.poibase.gui;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Reloads app settings with true. It is started on its own thread so the reload does not run on
 * the UI thread.
 */
public final class LicenseFlagRunnable implements Runnable
{
  @Override
  public final void run()
  {
    PoibaseApp.getInstance().settings.reload(true);
  }
}
