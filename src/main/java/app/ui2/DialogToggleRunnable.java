/*
 * Shows or hides the owner's wait dialog, depending on the flag given at construction. The owner's
 * progressDialog field is shared state: the show branch replaces it and the hide branch clears it.
 * Both branches run under the owner's lock.
 */
package app.ui2;

import app.routing.WaitProgressDialog;
import de.calrenix.poibase.gui.BaseActivity;

import java.lang.ref.WeakReference;

public final class DialogToggleRunnable implements Runnable {
    public final WeakReference activityRef;
    public final boolean show;
    public final BaseActivity owner;

    public DialogToggleRunnable(BaseActivity owner, boolean show, WeakReference activityRef) {
        this.owner = owner;
        this.show = show;
        this.activityRef = activityRef;
    }

    /**
     * Runs under the activity's lock. Show needs the referenced activity alive and not finishing; the
     * dialog is indeterminate and not cancelable.
     */
    @Override
    public void run() {
        synchronized (this.owner.lock) {
            if (this.show) {
                // Without a reference, show does nothing. The alive check uses the referenced
                // activity, while the dialog is built on the owner.
                if (this.activityRef != null) {
                    BaseActivity activity = (BaseActivity) this.activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        this.owner.progressDialog = new WaitProgressDialog(this.owner);
                        this.owner.progressDialog.setIndeterminate(true);
                        this.owner.progressDialog.setCancelable(false);
                        this.owner.progressDialog.show();
                    }
                }
            } else {
            	// Dismiss failures are swallowed. Whether dismiss succeeds or throws, the field
            	// ends up null, so a later show starts from a fresh dialog.
            	try {
            		if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            			this.owner.progressDialog.dismiss();
            		}
                } catch (IllegalArgumentException e) {
                    this.owner.progressDialog = null;
                    return;
                } catch (Exception ex) {
                    this.owner.progressDialog = null;
                    return;
                } finally {
                    this.owner.progressDialog = null;
                }
            }
        }
    }
}
