/*
 * Button listener with an empty body, used where a listener is required.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoOpDialogListener3 implements DialogInterface.OnClickListener {

    public NoOpDialogListener3() {
    }

    public final void onClick(DialogInterface dialogink, int i) {
    }
}
