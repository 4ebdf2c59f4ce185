/*
 * Wires the rename dialog's save button once the dialog is shown, because getButton returns no
 * button before then. The replacement click handler bypasses the default auto-dismiss, so
 * RenameConfirmClickListener decides when to close. The fields carry the dialog, input and group
 * that this handler reads.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

public final class RenameDialogShowListener implements DialogInterface.OnShowListener
{
   public final RenameClickListener renameClickListener;
   public final AlertDialog dialog;
   public final EditText nameInput;
   public final RouteGroup group;

   @Override
   public final void onShow(DialogInterface dialogInterface)
   {
      View updateButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      updateButton.setOnClickListener(new RenameConfirmClickListener(this));
   }

   public RenameDialogShowListener(RenameClickListener renameClickListener, AlertDialog dialog, EditText nameInput, RouteGroup group)
   {
      this.renameClickListener = renameClickListener;
      this.dialog = dialog;
      this.nameInput = nameInput;
      this.group = group;
   }
}
