/*
 * Owns the lifecycle of activity.progressDialog. A true run creates the dialog lazily or reuses it
 * to swap the text. A false run dismisses it and clears the field, so the next true run builds a
 * fresh dialog.
 */
package callbacks;

import app.routing.WaitProgressDialog;
import de.calrenix.poibase.gui.BaseActivity;

/**
 * Runs on the UI thread. true shows the activity's progress dialog (creating it when none is
 * shown) with the given message; false dismisses it.
 */
public final class ProgressMessageRunnable implements Runnable {
    public final BaseActivity activity;
    public final boolean isShown;
    public final String message;

    public ProgressMessageRunnable(BaseActivity activity, boolean isShown, String message) {
        this.activity = activity;
        this.isShown = isShown;
        this.message = message;
    }

    @Override
    public void run() {
        if (isShown) {
            // A closing screen gets no new dialog and no text update.
            if (activity.isFinishing()) {
                return;
            }
            if (activity.progressDialog == null) {
                activity.progressDialog = new WaitProgressDialog(activity);
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.message = message;
                activity.progressDialog.show();
            } else {
                activity.progressDialog.message = message;
                // Before the dialog has built its message view, only the stored message field
                // changes.
                if (activity.progressDialog.messageView != null) {
                    activity.progressDialog.messageView.setText(message);
                }
            }
        } else if (activity.progressDialog != null) {
            try {
                activity.progressDialog.dismiss();
            } finally {
                activity.progressDialog = null;
            }
        }
    }
}
