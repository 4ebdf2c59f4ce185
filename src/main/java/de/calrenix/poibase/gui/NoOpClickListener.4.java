/*
 * Dialog button listener with an empty handler; a press runs no code of its own.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
