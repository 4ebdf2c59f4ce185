/*
 * Receives the map package result after an install confirm. Whatever success says, it hides
 * progress, reports 101 to the fragment and rebuilds the options screen through
 * runActivityCreated.
 */
package de.calrenix.poibase.gui;

import app.routing.MapUpdateManager;

final class MapInstallResultListener implements MapUpdateManager.ResultCallback {
    final MapInstallConfirmListener listener;

    MapInstallResultListener(MapInstallConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success) {
        if (listener.activity!=null)
            listener.activity.showProgress(false);
        listener.parent.fragment.onProgress(101);
        OptionsFragment2.runActivityCreated(listener.parent.fragment, listener.parent.bundle);
    }
} // MapInstallResultListener
