/*
 * Empty click handler that ignores both the dialog and the pressed button index.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoOpDialogListener2 implements DialogInterface.OnClickListener {

    public NoOpDialogListener2() {
    }

    public final void onClick(DialogInterface dialogink, int i) {
    }
}
