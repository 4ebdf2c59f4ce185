/*
 * Cancel listener that does nothing, for dialogs that must be given one.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
    }

}
