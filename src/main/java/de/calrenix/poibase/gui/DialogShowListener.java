/*
 * Runs once the deletion-cause dialog is shown and swaps the positive button's handler for a
 * CauseConfirmClickListener, which can keep the dialog open on short input. The button only exists
 * after show().
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final DeleteClickListener owner;
    public final AlertDialog dialog;
    public final EditText input;

    public DialogShowListener(DeleteClickListener owner,
                              AlertDialog dialog,
                              EditText input
    ) {
        this.owner = owner;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            new CauseConfirmClickListener(this));
    }
}
