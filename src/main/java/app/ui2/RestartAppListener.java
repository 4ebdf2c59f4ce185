package app.ui2;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.BackgroundModeDialog;

import de.calrenix.poibase.gui.LoginActivity;

/**
 * Listener for the background mode dialog. The checkbox value is ignored on both confirm and
 * cancel, and cancel does nothing.
 */
public final class RestartAppListener implements BackgroundModeDialog.ConfirmListener {

    public final LoginActivity activity;

    @Override
    public void onConfirm(Boolean isBackgroundModeChecked) {
        // Pending finalizers run before the activity is handed to ProcessPhoenix.b.
        System.runFinalization();
        ProcessPhoenix.b(activity);
    }

    @Override
    public void onCancel(Boolean isBackgroundModeChecked) {

    }

    public RestartAppListener(final LoginActivity activity) {
        this.activity = activity;
    }
}
