/*
 * Background thread that refreshes offline POI data and then, when a map loader exists, starts a
 * map data update. It shows a progress message, calls OfflinePoiManager.updateDataTypes with the
 * pair 2, 6 and reloads the options screen from the parent's bundle. When offline POIs are in use,
 * it also resets the app's map holder.
 */
package de.calrenix.poibase.gui;

import app.poi.data.OfflinePoiManager;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import java.util.Date;

class MapDataUpdateThread extends Thread {

    private final OptionsItemClickListener2 parent;

    MapDataUpdateThread(OptionsItemClickListener2 p)
    {
        this.parent = p;
    }

    @Override
    public void run() {
        final BaseActivity parentActivity = (BaseActivity)parent.fragment.getActivity();
        if (parentActivity!=null)
            parentActivity.showProgressMessage(true);
        OfflinePoiManager.updateDataTypes(parentActivity,2, 6);
        final OptionsFragment2 optionsFragment2 = parent.fragment;
        if (OptionsFragment2.mapLoader!=null) {
        }
        optionsFragment2.reloadActivity(parent.bundle);
        if (OnlineOffline.getInstance().isOfflinePois()) {
            PoibaseApp.getInstance().mapHolder.resetAll(null);
        }
        if (OptionsFragment2.mapLoader!=null) {
            optionsFragment2.onProgress(0);
            // Save time of offline map data download.
            AppSettings.offlineMapTimestamp = (new Date()).getTime();
            AppSettings.saveOfflineMapTimestamp(parentActivity);
            OptionsFragment2.mapLoader.mapLoader.performMapDataUpdate();
        }
    }
}
