/*
 * On confirm, deletes all offline data. For users with pro access, it also requests map packages
 * through a MapUpdateManager whose result goes to a MapInstallResultListener. The options screen
 * is rebuilt right away in every case, and the result listener rebuilds it again once the request
 * finishes.
 */
package de.calrenix.poibase.gui;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.MapUpdateCallback;
import app.routing.MapUpdateManager;
import app.poi.data.OfflinePoiManager;

final class MapInstallConfirmListener implements ConfirmDialog.ConfirmListener {
    final OptionsItemClickListener2 parent;
    final BaseActivity activity;

    MapInstallConfirmListener(OptionsItemClickListener2 parent, BaseActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onNegative(Boolean clicked) {
        ;
    }

    @Override
    public void onPositive(Boolean clicked) {
        // Offline data is cleared before the access check, so users without pro access also lose
        // it and get no package request.
        OfflinePoiManager.clearAllOfflineData(parent.fragment.getActivity());
        if (AppUtils.hasProAccess()) {
            final MapInstallResultListener listener = new MapInstallResultListener(this);
            final MapUpdateManager mapUpdateManager = new MapUpdateManager(new MapUpdateCallback(listener));
            if (activity!=null)
                activity.showProgress(true);
            boolean asyncCalledSuccessfully = mapUpdateManager.mapLoader.getMapPackages();
            // On a synchronous failure, the manager is released and progress is hidden here.
            if (!asyncCalledSuccessfully) {
                // synchronous error
                mapUpdateManager.release();
                if (activity!=null)
                    activity.showProgress(false);
            }
        }
        OptionsFragment2.runActivityCreated(parent.fragment, parent.bundle);
    }
}
