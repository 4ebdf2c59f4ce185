/*
 * Dialog button listener whose click does nothing, for buttons that need no action.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    public NoOpDialogListener() {
    }

    public final void onClick(DialogInterface dialogink, int i) {
    }
}
