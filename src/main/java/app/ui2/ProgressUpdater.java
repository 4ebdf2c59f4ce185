/*
 * Pushes a progress value, its maximum and an optional message into the owner's wait dialog.
 * Nothing happens without a dialog, and each view is updated only if it exists.
 */
package app.ui2;

import de.calrenix.poibase.gui.BaseActivity;

public final class ProgressUpdater implements Runnable {
	public final int max;
	public final String message;
    public final BaseActivity owner;
	public final int progress;

	public ProgressUpdater(BaseActivity owner, int max, int progress, String message) {
        this.owner = owner;
		this.max = max;
		this.progress = progress;
		this.message = message;
	}

	@Override
	public void run() {
        if (this.owner.progressDialog != null) {
            if (owner.progressDialog.progressBar != null) {
                // Max is set before progress, so a value above the old maximum is not clamped to
                // it, e.g. moving from 10 of 10 to 50 of 100.
                owner.progressDialog.progressBar.setMax(this.max);
                owner.progressDialog.progressBar.setProgress(this.progress);
            }
            // A null message leaves the current text in place.
            if (this.message != null) {
                if (owner.progressDialog.messageView != null) {
                    owner.progressDialog.messageView.setText(this.message);
                }
            }
        }
	}
}
