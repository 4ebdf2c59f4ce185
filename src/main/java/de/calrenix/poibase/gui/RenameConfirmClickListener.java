package de.calrenix.poibase.gui;

import android.view.View;

import de.calrenix.poibase.R;

import common.AppUtils;

import storage.RouteRepository;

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
         // The group object is renamed in place and the repository saved. The route is then
         // reloaded under the new name, the list refreshed, and the group kept selected.
         dialogShowListener.group.name = newValue;
         RouteRepository.instance.save();


         dialogShowListener.renameClickListener.activity.loadSavedRoute(dialogShowListener.group.id, newValue, null);
         dialogShowListener.renameClickListener.activity.routeListFragment.adapter.notifyDataSetChanged();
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
