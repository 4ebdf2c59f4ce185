/*
 * Wires the save-as dialog's save button once the dialog is shown, because getButton returns no
 * button before then. The replacement click handler bypasses the default auto-dismiss, so
 * SaveRouteClickListener decides when to close. It reads the name input and route list held here.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public final class SaveDialogShowListener implements DialogInterface.OnShowListener
{
   public final SaveAsClickListener saveAsClickListener;
   public final AlertDialog dialog;
   public final EditText nameInput;
   public final ListView routeList;

   @Override
   public final void onShow(DialogInterface dialogInterface)
   {
      View saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      saveButton.setOnClickListener(new SaveRouteClickListener(this));
   }

   public SaveDialogShowListener(SaveAsClickListener saveAsClickListener, AlertDialog dialog, EditText nameInput, ListView routeList)
   {
      this.saveAsClickListener = saveAsClickListener;
      this.dialog = dialog;
      this.nameInput = nameInput;
      this.routeList = routeList;
   }
}
