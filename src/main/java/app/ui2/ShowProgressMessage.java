package app.ui2;

import app.routing.WaitProgressDialog;

import de.calrenix.poibase.gui.BaseActivity;

/**
 * Runs on the UI thread: shows the activity's progress dialog with the given message, or hides it.
 */
public final class ShowProgressMessage implements Runnable {
    public final BaseActivity activity;
    public final boolean shown;
    public final String message;

    public ShowProgressMessage(BaseActivity activity, boolean shown, String message) {
        this.activity = activity;
        this.shown = shown;
        this.message = message;
    }

    @Override
    public final void run() {
        activity.showProgress(shown);
        WaitProgressDialog dialog = activity.progressDialog;
        if (shown && dialog != null && message != null) {
            dialog.message = message;
            if (dialog.messageView != null) {
                dialog.messageView.setText(message);
            }
        }
    }
}
