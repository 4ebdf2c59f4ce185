/*
 * Refreshes the offline POI data on a background thread started from the options list. It shows
 * the activity's progress message, runs the data update and hides the message again, then redraws
 * all map content when offline POIs are enabled.
 */
package de.calrenix.poibase.gui;

import app.poi.data.OfflinePoiManager;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

/**
 * 
 * Wrapper Klasse für Threadaufruf
 */
public class DataRefreshThread extends Thread {
	/**
	 * Auslösender Listener
	 */
	public final OptionsItemClickListener parent;

	/**
	 * Konstruktor
	 */
	public DataRefreshThread(OptionsItemClickListener parent) {
		this.parent = parent;
	}

	/**
	 * Aktualisiert die Offline-Daten
	 */
	@Override
	public void run() {
		BaseActivity act = (BaseActivity) parent.fragment.getActivity();
		if (act != null) {
			act.showProgressMessage(true);
		}
		OfflinePoiManager.updateDataTypes(act, 2, 1);
		// The activity is looked up again after the update because the fragment may have been
		// detached meanwhile; then getActivity() returns null and hiding the message is skipped.
		act = (BaseActivity) parent.fragment.getActivity();
		if (act != null) {
			act.showProgressMessage(false);
		}
		OnlineOffline on = OnlineOffline.getInstance();
		if (on.isOfflinePois()) {
			PoibaseApp.getInstance().mapHolder.refreshAll(null);
		}
	}

}
