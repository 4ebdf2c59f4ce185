/*
 * Runs on the UI thread once the reset thread has finished. It dismisses the wait dialog, skipping
 * this when none was passed, then shows the "all data reset" info dialog. Confirming that dialog
 * restarts the app through RestartAfterResetCallback.
 */
package de.calrenix.poibase.gui;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import de.calrenix.poibase.R;

public final class ResetDialogRunnable implements Runnable {
    public final ResetDataThread thread;

    public ResetDialogRunnable(ResetDataThread threadIn) {
        thread = threadIn;
    }

    @Override
    public final void run() {
        if (this.thread.progressDialog != null)
            this.thread.progressDialog.dismiss();

        ConfirmDialog backgroundModeDialog =
                AppUtils.showInfoDialog(this.thread.confirm.parent.optionsFragment.getString(R.string.str_optionsfragment_alldatareset));
        backgroundModeDialog.listener = new RestartAfterResetCallback(this);
        backgroundModeDialog.show();
    }
}
