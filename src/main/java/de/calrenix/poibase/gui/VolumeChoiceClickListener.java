/*
 * Stores the raw index of the tapped single-choice item in the shared counter, whereas the delay
 * listener scales it to milliseconds.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class VolumeChoiceClickListener implements DialogInterface.OnClickListener {
    public VolumeChoiceClickListener(final AtomicInteger v) {
        this.value = v;
    }

    public final AtomicInteger value;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        value.set(which);
    }
}
