/*
 * Dialog button listener with an empty body; clicking its button changes no state.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class ClickNoOpListener implements DialogInterface.OnClickListener {

    public ClickNoOpListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
