package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.b_2;

/**
 * Runs once the dialog is shown and its button view exists, then puts the search handler on that
 * button.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final QuickMenuDialogListener dialogListener;
    public final b_2 dialog;
    public final EditText text;

    public DialogShowListener(QuickMenuDialogListener dialogListener, b_2 dialog, EditText text) {
        this.dialogListener = dialogListener;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.e.j.setOnClickListener(new SearchClickListener(this));
    }
}
