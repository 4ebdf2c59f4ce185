/*
 * Click listener that does nothing, for dialog buttons that only close the dialog.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }

}
