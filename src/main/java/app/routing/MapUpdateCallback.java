/*
 * Listens to a MapUpdateManager and drives an uninstall of every installed map. When the package
 * tree arrives, it asks the manager to uninstall all installed or partially installed second-level
 * packages, ignoring none. It releases the manager and reports false only when no root package was
 * delivered. In all other cases it reports true when the uninstall completes.
 */
package app.routing;

import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

/**
 * Uninstalls all map packages once the package list is available and reports the result.
 */
public final class MapUpdateCallback implements MapUpdateManager.MapLoaderCallback {

    public final MapUpdateManager.ResultCallback callback;

    public MapUpdateCallback(MapUpdateManager.ResultCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onInstallComplete(final MapLoader.ResultCode resultCode)
    {
    }

    @Override
    public void onCheckComplete(
            final MapUpdateManager updateManager,
            final boolean updateAvailable,
            final String message,
            final String mapPackageId,
            final MapLoader.ResultCode resultCode)
    {

    }

    @Override
    public void onGetPackagesComplete(
            final MapUpdateManager updateManager,
            final MapPackage rootMapPackage,
            final MapLoader.ResultCode resultCode)
    {
        // Passing null ignores no ids. A true return means either an uninstall was started or a
        // NO_UPDATE_TO_PERFORM completion was already delivered to onUninstallComplete.
        if(!updateManager.uninstallPackages(null, rootMapPackage)) {
            updateManager.release();
            callback.onResult(false);
        }
    }

    @Override
    public void onUninstallComplete(
            final MapUpdateManager updateManager,
            final MapPackage rootPackage,
            final MapLoader.ResultCode resultCode)
    {
        // Reports true for any result code, including the NO_UPDATE_TO_PERFORM code that
        // uninstallPackages passes when nothing was installed.
        updateManager.release();
        callback.onResult(true);
    }

    @Override
    public void onProgress(final int percentage)
    {

    }
}
