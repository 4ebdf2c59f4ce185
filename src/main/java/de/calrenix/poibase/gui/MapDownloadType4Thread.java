/*
 * Worker thread that shows a progress message on the listener's activity when one exists, runs
 * OfflinePoiManager.updateDataTypes with 1 and 4, then reloads the options fragment from the
 * parent's bundle.
 */
package de.calrenix.poibase.gui;

import app.poi.data.OfflinePoiManager;

class MapDownloadType4Thread extends Thread {

    private final MapDownloadType4Listener listener;

    MapDownloadType4Thread(MapDownloadType4Listener l)
    {
        listener = l;
    }

    @Override
    public void run() {
        if (listener.activity!=null)
            listener.activity.showProgressMessage(true);
       OfflinePoiManager.updateDataTypes(listener.activity,1, 4);
        final OptionsFragment2 optionsFragment2 = listener.parent.fragment;
        if (OptionsFragment2.mapLoader !=null) {
        }
        optionsFragment2.reloadActivity(listener.parent.bundle);
    }
}
