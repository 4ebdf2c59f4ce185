/*
 * Stores the tapped item index in the shared AtomicInteger on each click; only the most recent tap
 * survives for whoever reads it later.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class ChoiceStoreListener2 implements DialogInterface.OnClickListener {

    public final AtomicInteger choice;

    public ChoiceStoreListener2(AtomicInteger atomicinteger) {
        choice = atomicinteger;
    }

    public final void onClick(DialogInterface dialogink, int i) {
        choice.set(i);
    }
}
