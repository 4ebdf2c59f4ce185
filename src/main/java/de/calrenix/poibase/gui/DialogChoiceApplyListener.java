/*
 * Dialog confirm handler. It reads a four-way choice from a shared AtomicInteger at click time and
 * maps it onto two boolean settings flags.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.services.AppSettings;

import app.routing.GpsSignalTracker;

import app.ui2.NavigationListeners;

import java.util.concurrent.atomic.AtomicInteger;

public final class DialogChoiceApplyListener implements DialogInterface.OnClickListener {

    public final AtomicInteger choice;

    public DialogChoiceApplyListener(AtomicInteger atomicinteger) {
        choice = atomicinteger;
    }

    public final void onClick(DialogInterface dialogink, int i) {
        // The choice encodes two bits. 0 clears both flags, 1 sets only abstractThirdBit16, 2 sets
        // only abstractThirdBit8, and 3 sets both. Any other value leaves both flags untouched.
        // Every call passes 2 as the second argument to setFlag.
        if (choice.get() == 0) {
            AppSettings.abstractThirdBit8.setFlag(false, 2);
            AppSettings.abstractThirdBit16.setFlag(false, 2);
        } else if (choice.get() == 1) {
            AppSettings.abstractThirdBit8.setFlag(false, 2);
            AppSettings.abstractThirdBit16.setFlag(true, 2);
        } else if (choice.get() == 2) {
            AppSettings.abstractThirdBit8.setFlag(true, 2);
            AppSettings.abstractThirdBit16.setFlag(false, 2);
        } else if (choice.get() == 3) {
            AppSettings.abstractThirdBit8.setFlag(true, 2);
            AppSettings.abstractThirdBit16.setFlag(true, 2);
        }
        GpsSignalTracker gpsstate = NavigationListeners.gpsState;
    }
}
