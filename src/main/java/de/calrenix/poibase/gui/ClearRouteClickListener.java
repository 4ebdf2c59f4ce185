/*
 * Clears the active map route on click by setting its route to null.
 */
package de.calrenix.poibase.gui;

import android.view.View;

import app.routing.RouteManager;

public final class ClearRouteClickListener implements View.OnClickListener
{

   @Override
   public final void onClick(View view)
   {
      RouteManager.getActiveMapRoute().setRoute(null);
   }
}
