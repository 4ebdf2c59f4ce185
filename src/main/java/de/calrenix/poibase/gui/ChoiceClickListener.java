/*
 * Copies the tapped single-choice row index into a shared AtomicInteger, so the dialog's OK
 * handler can read the pending selection later.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final AtomicInteger selection;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.selection.set(which);
    }

    public ChoiceClickListener(AtomicInteger selection) {
        this.selection = selection;
    }
}
