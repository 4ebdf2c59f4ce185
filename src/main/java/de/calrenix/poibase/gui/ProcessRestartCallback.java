/*
 * Answers the restart prompt. A positive answer runs pending finalizers, then restarts the app
 * process through ProcessPhoenix, using the activity of the fragment reached through both outer
 * links. A negative answer does nothing.
 */
package de.calrenix.poibase.gui;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.ConfirmDialog;

public final class ProcessRestartCallback implements ConfirmDialog.ConfirmListener {

    public final CampingRestartRadioListener outer;

    public ProcessRestartCallback(final CampingRestartRadioListener listener) {
        this.outer = listener;
    }

    @Override
    public final void onPositive(final Boolean dontShowAgain) {
        System.runFinalization();
        ProcessPhoenix.triggerRebirth(outer.outer.fragment.getActivity());
    }

    @Override
    public final void onNegative(final Boolean dontShowAgain) {
    }

}
