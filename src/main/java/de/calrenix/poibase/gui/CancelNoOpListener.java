/*
 * Cancel listener with an empty body: cancelling the dialog it is attached to changes no state.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class CancelNoOpListener implements DialogInterface.OnCancelListener {

    public CancelNoOpListener() {
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
