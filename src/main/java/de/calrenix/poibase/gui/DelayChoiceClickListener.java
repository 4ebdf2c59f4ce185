/*
 * Turns the index chosen in a single-choice list into milliseconds in a shared counter, so picking
 * item 3 stores 3000 for the confirm button to read.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class DelayChoiceClickListener implements DialogInterface.OnClickListener {

    public final AtomicInteger value;

    public DelayChoiceClickListener(final AtomicInteger v) {
        this.value = v;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        value.set(which * 1000);
    }

}
