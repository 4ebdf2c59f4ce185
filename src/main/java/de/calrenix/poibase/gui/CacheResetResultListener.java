/*
 * Finishes a cache folder switch once the map package request reports back. On success it creates
 * the chosen folder, then stores and persists it as the offline cache path. It then closes
 * progress and offers a restart through a RestartAfterCacheResetListener. On failure it closes
 * progress and shows an error. The fragment is reached through the confirm listener's
 * folderChoice.parent chain.
 */
package de.calrenix.poibase.gui;

import java.io.File;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.MapUpdateManager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

final class CacheResetResultListener implements MapUpdateManager.ResultCallback {
    final CacheResetConfirmListener confirm;
    private final BaseActivity activity;

    CacheResetResultListener(CacheResetConfirmListener confirm, BaseActivity activity) {
        this.confirm = confirm;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        final BaseActivity activity = this.activity;
        if (success) {
            {
                // now create new cache folder
                final File newDir = new File(confirm.folder);
                // mkdirs returns false when the folder already exists, so the error is shown only
                // when the path is also not a directory afterwards.
                boolean ok = newDir.mkdirs();
                if (!ok && !newDir.isDirectory()) {
                    AppUtils.showInfoDialogOnMain("Fehler bei Erzeugen des Verzeichnisses: '" + confirm.folder + "'");
                } else {
                    // The path is set in memory first and then persisted with the application
                    // instance as context.
                    AppSettings.mapOfflineCachePath = confirm.folder;
                    AppSettings.saveMapOfflineCache(PoibaseApp.getInstance());
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    confirm.folderChoice.parent.fragment.onProgress(101);
                    if (activity != null)
                        activity.showProgress(false);
                    // getString and the dialog need an attached fragment. If the fragment has been
                    // detached, no restart prompt appears, although the new path is already saved.
                    if (confirm.folderChoice.parent.fragment.isAdded()) {
                        final ConfirmDialog dlg = new ConfirmDialog(
                                activity,
                                confirm.folderChoice.parent.fragment.getString(R.string.info_may_reboot_after_cachereset),
                                1);
                        dlg.yesText = PoibaseApp.getInstance().getString(R.string.str_ok);
                        dlg.listener = new RestartAfterCacheResetListener(CacheResetResultListener.this);
                        dlg.show();
                    }
                }
            }
        } else {
            confirm.folderChoice.parent.fragment.onProgress(101);
            if (activity != null) {
                activity.showProgress(false);
                // The error dialog appears only when an activity exists and the fragment is still
                // attached.
                if (confirm.folderChoice.parent.fragment.isAdded())
                    AppUtils.showOkDialog(this.activity, confirm.folderChoice.parent.fragment.getString(R.string.err_while_removing_old_mapcache));
            }
        }
    }
}
