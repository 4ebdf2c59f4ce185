package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Remembers the index of the item chosen in the dialog.
 */
public final class SpeedWarnChoiceListener implements DialogInterface.OnClickListener{
    public final AtomicInteger choice;

    public SpeedWarnChoiceListener(AtomicInteger choice) {
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kept in the shared AtomicInteger so the OK listener reads the last picked index, not the
        // one from creation.
        this.choice.set(i);
    }
}
