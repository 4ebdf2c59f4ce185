/*
 * Receives the result of the map engine init that MapInitTask starts. On success it releases the
 * app's engineLatch. If PoiwarnerService left a start pending, it then registers that service's
 * position and prefetch listeners and starts GPS/network positioning. An UNKNOWN error may offer
 * to move the offline map cache, through a dialog with a RestartHandler. Every other outcome
 * counts the latch down, so callers of awaitMapReady continue.
 */
package de.calrenix.poibase.app;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;

import androidx.core.content.ContextCompat;

import app.routing.ConfirmDialog;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import java.io.File;
import java.lang.ref.WeakReference;

class EngineInitListener implements OnEngineInitListener {
    final MapInitTask task;

    EngineInitListener(MapInitTask task) {
        this.task = task;
    }

    @Override
    public void onEngineInitializationCompleted(
            final OnEngineInitListener.Error error) {
            final PoibaseApp app = task.app;
            if (error == Error.NONE) {
                // The latch is released before the pending service start is handled, so waiting
                // threads do not depend on the listener registration below.
                app.engineLatch.countDown();
                if (PoiwarnerService.startPending) {
                    if (MapEngine.isInitialized()) {
                        PositioningManager.getInstance().addListener(new WeakReference<PositioningManager.OnPositionChangedListener>(PoiwarnerService.instance.get().positionListener));
                        MapDataPrefetcher.getInstance().addListener(PoiwarnerService.prefetchListener);
                        PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
                    }
                    // Cleared even when MapEngine.isInitialized() was false, so a pending start
                    // that could not register its listeners is dropped, not retried.
                    PoiwarnerService.prefetchListener = null;
                    PoiwarnerService.startPending = false;
                }
            } else {
                if (error == Error.UNKNOWN) {
                    // offer to move the map cache to the first available external files directory
                    PoibaseApp current = PoibaseApp.getInstance();
                    // getExternalFilesDirs can hold null entries for volumes that are not
                    // available, so the loop keeps the first non-null path. If every entry is
                    // null, packageStorage stays the empty string.
                    File[] dirs = ContextCompat.getExternalFilesDirs(current, null);
                    String packageStorage = "";
                    for (File dir : dirs) {
                        if (dir != null) {
                            packageStorage = dir.getPath();
                            break;
                        }
                    }

                    // If the cache already sits at packageStorage plus mapFolderSuffix, moving it
                    // cannot help, so only the latch is released. Otherwise the dialog decides,
                    // and RestartHandler counts the latch down on either answer.
                    if (AppSettings.mapOfflineCachePath.compareTo(packageStorage + AppSettings.mapFolderSuffix) != 0) {
                        ConfirmDialog dlg = new ConfirmDialog(PoibaseApp.getInstance(), app.getString(R.string.map_init_failed), 2);
                        dlg.listener = new RestartHandler(this, packageStorage);
                        dlg.show();
                    } else {
                        app.engineLatch.countDown();
                    }
                } else {
                    app.engineLatch.countDown();
                }
            }
    }
}
