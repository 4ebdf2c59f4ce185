/*
 * Dialog cancel listener whose handler is empty; cancelling through it triggers no action.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    public NoOpCancelListener() {
        super();
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
    }
}
