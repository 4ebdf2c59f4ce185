/*
 * Stores each tapped row index of the traffic dialog in the AtomicInteger it shares with
 * CampingOptionClickListener, which applies it only on OK.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class TrafficSelectListener implements DialogInterface.OnClickListener {

    public final AtomicInteger selected;

    public TrafficSelectListener(final AtomicInteger selected) {
        this.selected = selected;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        selected.set(which);
    }

}
