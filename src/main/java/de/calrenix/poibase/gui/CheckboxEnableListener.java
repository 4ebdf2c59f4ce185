/*
 * Radio-item listener. It records the tapped index in a shared AtomicInteger and enables the
 * paired checkbox only while index 2 is selected.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps a paired checkbox enabled state in sync with the chosen radio action.
 */
public final class CheckboxEnableListener implements DialogInterface.OnClickListener {
    public final AtomicInteger choice;
    public final CheckBox checkBox;

    public CheckboxEnableListener(AtomicInteger choice, CheckBox checkBox) {
        this.choice = choice;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Stored first, so the holder matches the tapped item whichever branch follows.
        choice.set(which);
        // Index 2 enables the checkbox; 0, 1 or 3 disable it.
        if (which == 2) {
            checkBox.setEnabled(true);
            return;
        }
        checkBox.setEnabled(false);
    }
}
