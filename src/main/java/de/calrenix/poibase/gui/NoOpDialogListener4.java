/*
 * Dialog click listener that performs no work, whichever button is pressed.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoOpDialogListener4 implements DialogInterface.OnClickListener {

    public NoOpDialogListener4() {
    }

    public final void onClick(DialogInterface dialogink, int i) {
    }
}
