package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

/**
 * 
 * Listener bei Bestätigung
 */
public class DownloadConfirmListener implements ConfirmDialog.ConfirmListener {
	/** Aufrufender Listener */
	public final OptionsItemClickListener parent;
	/** Activity */
	public final BaseActivity activity;

	/**
	 * Konstruktor
	 * 
	 * @param parent
	 * @param activity
	 */
	public DownloadConfirmListener(OptionsItemClickListener parent, BaseActivity activity) {
		this.parent = parent;
		this.activity = activity;
	}

	/**
	 * Startet den Download über Worker Thread
	 * 
	 * @param result
	 *            Ergebnis (egal)
	 */
	@Override
	public void onPositive(Boolean result) {
		// Each confirmation starts a new thread, so two confirmations start two downloads. The
		// result argument is ignored.
		DownloadThread task = new DownloadThread(this);
		task.start();
	}

	/**
	 * Nichts zu tun (egal)
	 * 
	 * @param result
	 *            Ergebnis (egal)
	 */
	@Override
	public void onNegative(Boolean result) {
		// nothing to do
	}
}
