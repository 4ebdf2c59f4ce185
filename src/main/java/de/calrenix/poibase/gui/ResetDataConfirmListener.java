/*
 * Confirm listener of the reset-data question in the options menu. A positive answer shows a wait
 * dialog and starts a ResetDataThread with this listener and that dialog; a negative answer does
 * nothing.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;
import app.routing.WaitProgressDialog;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class ResetDataConfirmListener implements ConfirmDialog.ConfirmListener {
    public final OptionsItemClickListener3 parent;

    @Override
    public final void onPositive(Boolean result) {
        WaitProgressDialog dialog = new WaitProgressDialog(parent.optionsFragment.getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(PoibaseApp.getInstance().getResources().getString(R.string.please_wait));
        dialog.setMessage(PoibaseApp.getInstance().getResources().getString(R.string.searching_pois));
        // The dialog cannot be cancelled, so it stays up while the thread started below runs.
        dialog.setCancelable(false);
        dialog.show();
        Thread thread = new ResetDataThread(this, dialog);
        thread.start();

    }

    public ResetDataConfirmListener(OptionsItemClickListener3 parentIn) {
        parent = parentIn;
    }

    @Override
    public final void onNegative(Boolean result) {
    }
}
