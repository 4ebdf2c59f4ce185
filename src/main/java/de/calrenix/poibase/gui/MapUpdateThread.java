/*
 * Worker thread that updates offline data with OfflinePoiManager.updateDataTypes(activity, 1, 1)
 * and then reloads the options fragment from the parent's bundle.
 */
package de.calrenix.poibase.gui;

import app.routing.KeepScreenOnTask;
import app.poi.data.OfflinePoiManager;

class MapUpdateThread extends Thread {

    private final MapUpdateConfirmListener listener;

    MapUpdateThread(MapUpdateConfirmListener l)
    {
        listener = l;
    }

    @Override
    public void run() {
        BaseActivity parentActivity =listener.activity;
        if (parentActivity!=null) {
            parentActivity.showProgressMessage(true);
            // KeepScreenOnTask is posted to the UI thread because run executes on this worker
            // thread.
            parentActivity.runOnUiThread(new KeepScreenOnTask(parentActivity));
        }
        OfflinePoiManager.updateDataTypes(parentActivity,1,1);
        final OptionsFragment2 optionsFragment2 = listener.parent.fragment;
        if (OptionsFragment2.mapLoader!=null) {
        }
        optionsFragment2.reloadActivity(listener.parent.bundle);
    }
}
