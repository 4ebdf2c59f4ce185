/*
 * Handles a tap on an existing route in the save-as dialog's list by calling
 * RouteActivity.loadRouteById with that entry's id and name. If the entry's name equals the
 * selected route's name, this happens at once and the dialog closes. Otherwise a yes/cancel
 * ConfirmDialog asks first, and OverwriteConfirmListener carries out a yes.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.calrenix.poibase.R;

import app.routing.ConfirmDialog;

import java.util.ArrayList;

public final class RouteItemClickListener implements AdapterView.OnItemClickListener
{
   public final SaveAsClickListener saveAsClickListener;
   public final ListView listView;
   /**
    * Route ids matching the adapter's names by index, as built in SaveAsClickListener; the
    * elements are Integer.
    */
   public final ArrayList routeIds;
   public final AlertDialog dialog;

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      boolean overwriteConfirm = true; // nur wenn die gewählte Route nicht die aktuelle ist, wird vor dem Überschreiben nachgefragt
      if (saveAsClickListener.activity.selectedRoute != null)
      {
         // The names must match exactly, as the same string as selectedRoute.text; with no
         // selected route, the prompt is always shown.
         if (listView.getAdapter().getItem(position).equals(saveAsClickListener.activity.selectedRoute.text))
         {
            overwriteConfirm = false;
         }
      }
      int routeId = (Integer) routeIds.get(position);
      if (!overwriteConfirm)
      {
         RouteActivity.loadRouteById(saveAsClickListener.activity, routeId, (String) listView.getAdapter().getItem(position));
         dialog.dismiss();
      }
      else
      {
         // The message is the routeSelected text, the entry name and the routeWillBeOverwritten
         // text, joined by spaces.
         ConfirmDialog messageDialog = new ConfirmDialog(saveAsClickListener.activity,
               saveAsClickListener.activity.getString(R.string.routeSelected) + " " + listView.getAdapter().getItem(position) + " " + saveAsClickListener.activity.getString(R.string.routeWillBeOverwritten),
               2);
         messageDialog.yesText = saveAsClickListener.activity.getString(R.string.str_yes);
         messageDialog.noText = saveAsClickListener.activity.getString(R.string.cancel);

         messageDialog.listener = new OverwriteConfirmListener(this, routeId, position);
         messageDialog.show();

      }
   }

   public RouteItemClickListener(SaveAsClickListener saveAsClickListener, ListView listView, ArrayList routeIds, AlertDialog dialog)
   {
      this.saveAsClickListener = saveAsClickListener;
      this.listView = listView;
      this.routeIds = routeIds;
      this.dialog = dialog;
   }
}
