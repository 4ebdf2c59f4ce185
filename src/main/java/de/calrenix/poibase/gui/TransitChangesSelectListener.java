/*
 * Stores each tapped row index of the transit-changes dialog in the AtomicInteger that
 * TransitChangesConfirmListener reads on OK.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class TransitChangesSelectListener implements DialogInterface.OnClickListener {

    public final AtomicInteger selected;

    public TransitChangesSelectListener(final AtomicInteger selected) {
        this.selected = selected;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        selected.set(which);
    }

}
