/*
 * Handles the answer to the overwrite prompt raised by RouteItemClickListener. Yes loads the
 * chosen route id under the tapped entry's name and closes the save-as dialog; no does nothing
 * here, so that dialog stays open.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

public final class OverwriteConfirmListener implements ConfirmDialog.ConfirmListener
{
   public final RouteItemClickListener itemClickListener;
   public final int routeId;
   public final int position;

   @Override
   public final void onPositive(Boolean confirmed)
   {
      RouteActivity.loadRouteById(itemClickListener.saveAsClickListener.activity, routeId, (String) itemClickListener.listView.getAdapter().getItem(position));
      itemClickListener.dialog.dismiss();
   }

   @Override
   public final void onNegative(Boolean declined)
   {
   }

   public OverwriteConfirmListener(RouteItemClickListener itemClickListener, int routeId, int position)
   {
      this.itemClickListener = itemClickListener;
      this.routeId = routeId;
      this.position = position;
   }
}
