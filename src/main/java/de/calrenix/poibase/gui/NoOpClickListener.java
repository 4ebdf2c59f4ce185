/*
 * Gives dialogs a click callback that ignores the dialog and the button index.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

// no click action needed.
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
