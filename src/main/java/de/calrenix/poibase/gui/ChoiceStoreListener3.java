/*
 * Records every item tap into a shared AtomicInteger, replacing the previous value, so code
 * reading it afterwards sees the last choice.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class ChoiceStoreListener3 implements DialogInterface.OnClickListener {

    public final AtomicInteger choice;

    public ChoiceStoreListener3(AtomicInteger atomicinteger) {
        choice = atomicinteger;
    }

    public final void onClick(DialogInterface dialogink, int i) {
        choice.set(i);
    }
}
