/*
 * Dialog button listener that does nothing, so pressing it just closes the dialog.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
