package de.calrenix.poibase.gui;

import android.view.View;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Removes the active route by passing null to the route controller.
 */
public final class ClearRouteClickListener implements View.OnClickListener
{

   @Override
   public final void onClick(View view)
   {
      PoibaseApp.getInstance().mapManager.getRouteController().setRoute(null);
   }
}
