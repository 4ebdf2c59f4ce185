package de.calrenix.poibase.gui;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.BackgroundModeDialog;

/**
 * Confirming the reset notice restarts the app process through ProcessPhoenix. Cancelling leaves
 * the app running unchanged.
 */
public final class RestartAfterResetCallback implements BackgroundModeDialog.ConfirmListener {
    public final ResetDialogRunnable runnable;

    public RestartAfterResetCallback(ResetDialogRunnable runnableIn) {
        runnable = runnableIn;
    }

    @Override
    public final void onDialogConfirmed(Boolean result) {
        System.runFinalization();
        ProcessPhoenix.b(this.runnable.thread.confirm.parent.fragment.getActivity());
    }

    @Override
    public final void onDialogCancelled(Boolean result) {
    }
}
