/*
 * Once the address dialog is shown, hands its positive button a SearchClickListener built from
 * this object, which carries the dialog, its text field and the dialog listener.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class AddressDialogShowListener implements DialogInterface.OnShowListener {
    public final QuickMenuDialogListener dialogListener;
    public final AlertDialog dialog;
    public final EditText text;

    public AddressDialogShowListener(QuickMenuDialogListener dialogListener, AlertDialog dialog, EditText text) {
        this.dialogListener = dialogListener;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // getButton returns a button only after the dialog is shown, which is why the listener is
        // attached here.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SearchClickListener(this));
    }
}
