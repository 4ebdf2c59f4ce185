package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import app.routing.ConfirmDialog;

/**
 * Shows the same ConfirmDialog again when it is cancelled, so back or an outside tap cannot close
 * it.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
   public final ConfirmDialog dialog;

   public DialogCancelListener(ConfirmDialog dialog)
   {
      this.dialog = dialog;
   }

   /**
    * This method will be invoked when the dialog is canceled.
    *
    * @param dialog The dialog that was canceled will be passed into the
    *               method.
    */
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      // Uses the field, not the parameter that shadows it.
      DialogCancelListener.this.dialog.show();
   }
}
