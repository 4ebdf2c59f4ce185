/*
 * Downloads offline POI data off the UI thread once the user confirms the download dialog.
 * Progress is shown and the screen kept on through the activity captured at confirmation; after
 * the update, progress is hidden and OptionsFragmentCreated is posted with the listener's saved
 * state.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;

import app.poi.data.OfflinePoiManager;
import app.routing.KeepScreenOnTask;
import app.ui2.OptionsFragmentCreated;

/**
 * 
 * Wrapper Klasse für Threadaufruf
 */
public class DownloadThread extends Thread {
	/**
	 * Auslösender Listener
	 */
	public final DownloadConfirmListener owner;

	/**
	 * Konstruktor
	 */
	public DownloadThread(DownloadConfirmListener owner) {
		this.owner = owner;
	}

	/**
	 * Lädt die Offline-Daten und aktualisiert danach die Ansicht
	 */
	@Override
	public void run() {
		BaseActivity app = owner.activity;
		if (app != null) {
			app.showProgressMessage(true);
			app.runOnUiThread(new KeepScreenOnTask(app));
		}

		OfflinePoiManager.updateDataTypes(app, 1, 1);

		OptionsItemClickListener listener = owner.parent;
		// The fragment's current activity may differ from the one captured at confirmation, and it
		// is null when the fragment is detached.
		BaseActivity current = (BaseActivity) listener.fragment.getActivity();
		if (current != null) {
			current.showProgressMessage(false);
		}

		OptionsFragment parent = listener.fragment;
		Activity uiActivity = (BaseActivity) parent.getActivity();
		if (uiActivity != null) {
			uiActivity.runOnUiThread(new OptionsFragmentCreated(parent, listener.savedState));
		}
	}

}
