/*
 * Opens the soft keyboard for the address field and moves focus there. QuickMenuDialogListener
 * posts it with a 200 ms delay so it runs after the dialog is on screen.
 */
package de.calrenix.poibase.gui;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final QuickMenuDialogListener dialogListener;

    public final EditText text;

    @Override
    public void run() {
        // "input_method" is the Context service name for InputMethodManager; the activity is
        // reached through the dialog listener's owner.
        InputMethodManager mgr = (InputMethodManager)this.dialogListener.clickListener.owner.activityRef.get().getSystemService("input_method");
        mgr.showSoftInput(this.text, 0);
        this.text.requestFocus();
    }

    public ShowKeyboardRunnable(QuickMenuDialogListener dialogListener, EditText text) {
        this.dialogListener = dialogListener;
        this.text = text;
    }
}
