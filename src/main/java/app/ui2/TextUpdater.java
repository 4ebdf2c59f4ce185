/*
 * Sets the owner's wait dialog message when run. Unlike ProgressUpdater, it does not check for a
 * missing dialog, so progressDialog must be non-null.
 */
package app.ui2;

import de.calrenix.poibase.gui.BaseActivity;

public final class TextUpdater implements Runnable {
	public final String message;
    public final BaseActivity activity;

	public TextUpdater(BaseActivity activity, final String message) {
        this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		if (this.activity.progressDialog.messageView != null) {
            this.activity.progressDialog.messageView.setText(this.message);
		}
	}
}
