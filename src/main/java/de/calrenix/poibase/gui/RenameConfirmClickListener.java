package de.calrenix.poibase.gui;

import android.view.View;

import de.calrenix.poibase.R;

import app.routing.AppUtils;

import de.calrenix.poibase.settings.RouteCalculationSettings;

/**
 * Save button of the rename dialog.
 */
public final class RenameConfirmClickListener implements View.OnClickListener
{
   public final RenameDialogShowListener dialogShowListener;

   @Override
   public final void onClick(View dialogButton)
   {
      String newValue = dialogShowListener.nameInput.getText().toString().trim(); // muss min 3 Zeichen lang sein - spaces rechts und links entfernen
      // Trimmed before the check. "  ab " is rejected, and the dialog stays open.
      if (newValue.length() < 3)
      {
         AppUtils.showToast(dialogShowListener.renameClickListener.activity.getString(R.string.routeNameMinCharacters));
      }
      else
      {
         // The group object is renamed in place and the new name saved. The route is then
         // reloaded under the new name, the list refreshed, and the group kept selected.
         dialogShowListener.group.text = newValue;
         RouteCalculationSettings.saveRouteAsync(dialogShowListener.group.routeId, newValue);


         dialogShowListener.renameClickListener.activity.loadSavedRoute(dialogShowListener.group.routeId, newValue, null);
         dialogShowListener.renameClickListener.activity.routeListFragment.routeAdapter.notifyDataSetChanged();
         dialogShowListener.renameClickListener.activity.selectedRoute = dialogShowListener.group;
         AppUtils.showToast(dialogShowListener.renameClickListener.activity.getString(R.string.routeRenameSuccess));
         // Dismissed only after a successful rename.
         dialogShowListener.dialog.dismiss();
      }
   }

   public RenameConfirmClickListener(RenameDialogShowListener dialogShowListener)
   {
      this.dialogShowListener = dialogShowListener;
   }
}
