/*
 * Radio-item listener that writes into the shared holder when an item is tapped.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stores the chosen delay, given in seconds, as milliseconds.
 */
public final class DelaySecondsSelectListener implements DialogInterface.OnClickListener {

    public final AtomicInteger choice;

    public DelaySecondsSelectListener(AtomicInteger atomicinteger) {
        choice = atomicinteger;
    }

    public final void onClick(DialogInterface dialogink, int i) {
        // The index counts seconds. For example, item 3 stores 3000 and item 0 stores 0.
        choice.set(i * 1000);
    }
}
