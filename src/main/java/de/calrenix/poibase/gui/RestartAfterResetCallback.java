/*
 * Confirming the post-reset dialog requests finalization, then restarts the process with
 * ProcessPhoenix from the options fragment's activity. Declining leaves the app running as it is.
 */
package de.calrenix.poibase.gui;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.ConfirmDialog;

public final class RestartAfterResetCallback implements ConfirmDialog.ConfirmListener {
    public final ResetDialogRunnable runnable;

    public RestartAfterResetCallback(ResetDialogRunnable runnableIn) {
        runnable = runnableIn;
    }

    @Override
    public final void onPositive(Boolean result) {
        System.runFinalization();
        ProcessPhoenix.triggerRebirth(this.runnable.thread.confirm.parent.optionsFragment.getActivity());
    }

    @Override
    public final void onNegative(Boolean result) {
    }
}
