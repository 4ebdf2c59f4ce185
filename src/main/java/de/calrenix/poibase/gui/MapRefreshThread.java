/*
 * Worker thread that shows a progress message, runs OfflinePoiManager.updateDataTypes with 2 and
 * 1, and reloads the options screen from the parent's bundle. When offline POIs are active, it
 * also resets the app's map holder. Unlike MapDataUpdateThread, it starts no map data update.
 */
package de.calrenix.poibase.gui;

import app.poi.data.OfflinePoiManager;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

class MapRefreshThread extends Thread {

    private final OptionsItemClickListener2 parent;

    MapRefreshThread(OptionsItemClickListener2 p)
    {
        this.parent = p;
    }

    @Override
    public void run() {
        final BaseActivity parentActivity = (BaseActivity)parent.fragment.getActivity();
        if (parentActivity!=null)
            parentActivity.showProgressMessage(true);
        OfflinePoiManager.updateDataTypes(parentActivity,2, 1);
        final OptionsFragment2 optionsFragment2 = parent.fragment;
        if (OptionsFragment2.mapLoader!=null) {
        }
        optionsFragment2.reloadActivity(parent.bundle);
        if (OnlineOffline.getInstance().isOfflinePois()) {
            PoibaseApp.getInstance().mapHolder.resetAll(null);
        }
    }
}
