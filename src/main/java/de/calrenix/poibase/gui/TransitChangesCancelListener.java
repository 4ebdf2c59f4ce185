/*
 * Negative-button listener for the transit-changes dialog. It does nothing, so the tapped row is
 * discarded.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

public final class TransitChangesCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }

}
