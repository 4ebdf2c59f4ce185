/*
 * Confirm dialog listener for LoginActivity: a positive answer restarts the app process through
 * ProcessPhoenix, a negative one does nothing. The background-mode flag is ignored in both cases.
 */
package app.ui2;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.ConfirmDialog;

import de.calrenix.poibase.gui.LoginActivity;

public final class RestartAppListener implements ConfirmDialog.ConfirmListener {

    public final LoginActivity activity;

    @Override
    public void onPositive(Boolean isBackgroundModeChecked) {
        // Pending finalizers run before the process is replaced.
        System.runFinalization();
        ProcessPhoenix.triggerRebirth(activity);
    }

    @Override
    public void onNegative(Boolean isBackgroundModeChecked) {

    }

    public RestartAppListener(final LoginActivity activity) {
        this.activity = activity;
    }
}
