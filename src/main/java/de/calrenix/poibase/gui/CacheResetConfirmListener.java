/*
 * Handles the answer to the warning shown before the offline map cache folder is switched. On
 * confirm, it resets progress to 0, shows the activity's progress indicator and asks a new
 * MapUpdateManager for map packages. The outcome arrives later at a CacheResetResultListener,
 * which reads this object's folder and folderChoice to finish the switch.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;
import app.routing.MapUpdateCallback;
import app.routing.MapUpdateManager;

final class CacheResetConfirmListener implements ConfirmDialog.ConfirmListener {
    final MapFolderChoiceListener folderChoice;
    final String folder;

    CacheResetConfirmListener(MapFolderChoiceListener folderChoice, String folder) {
        this.folderChoice = folderChoice;
        this.folder = folder;
    }

    @Override
    public void onNegative(Boolean clicked) {
        ;
    }

    @Override
    public void onPositive(Boolean clicked) {
        this.folderChoice.parent.fragment.onProgress(0);
        final BaseActivity activity = (BaseActivity) this.folderChoice.parent.fragment.getActivity();
        {
            final CacheResetResultListener listener = new CacheResetResultListener(this, activity);
            final MapUpdateManager mapUpdateManager =
                    new MapUpdateManager(new MapUpdateCallback(listener));
            if (activity != null)
                activity.showProgress(true);
            // False means the request failed before any asynchronous work began, so the manager is
            // released here.
            boolean asyncCalledSuccessfully = mapUpdateManager.mapLoader.getMapPackages();
            if (!asyncCalledSuccessfully) {
                // synchronous error
                mapUpdateManager.release();
            }
        }
    }
}
