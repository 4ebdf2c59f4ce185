/*
 * Wraps the shared MapLoader singleton and forwards its listener events to a MapLoaderCallback,
 * passing itself along so the callback can act on the same manager. Each instance registers itself
 * on construction and stays registered until release() is called, so every flow must end in
 * release(). checkOfflineMaps forces online mode, requests the package tree, restores online mode
 * when the answer arrives, and prompts the user when no region is installed. uninstallPackages and
 * filterPackagesByState walk only the second level of the package tree.
 */
package app.routing;

import android.app.Activity;
import android.content.Intent;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.services.AppSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class calling map update apis
 *
 */
public final class MapUpdateManager implements MapLoader.Listener {

    /**
     * The process-wide MapLoader instance, shared with every other MapUpdateManager that is
     * registered at the same time.
     */
    public MapLoader mapLoader;
    /**
     * Receives every forwarded event. It is never null after construction, because the
     * constructor's cast fails on null only if the argument is not a MapLoaderCallback; a null
     * argument leaves it null.
     */
    public MapLoaderCallback callback;

    /**
     * Each method receives the manager, where given, so the callback can call uninstallPackages or
     * release on it.
     */
    public interface MapLoaderCallback {
        /**
         * Called when the check for map updates has completed.
         */
        void onCheckComplete(
                final MapUpdateManager updateManager,
                final boolean updateAvailable,
                final String message,
                final String mapPackageId,
                final MapLoader.ResultCode resultCode
        );

        /**
         * Called when the map packages have been retrieved.
         */
        void onGetPackagesComplete(final MapUpdateManager updateManager, final MapPackage rootMapPackage, final MapLoader.ResultCode resultCode);

        /**
         * Called when an install or map data update operation has completed.
         */
        void onInstallComplete(final MapLoader.ResultCode resultCode);

        void onUninstallComplete(final MapUpdateManager updateManager, final MapPackage rootPackage, final MapLoader.ResultCode resultCode);

        void onProgress(final int percentage);
    }

    /**
     * Receives a single yes/no outcome, for example whether any offline map is installed.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * The argument must implement MapLoaderCallback, or the cast throws ClassCastException. The
     * listener is added before the callback is set, so an event delivered in between would reach a
     * null callback.
     */
    public MapUpdateManager(final Object c) {
        mapLoader = MapLoader.getInstance();
        mapLoader.addListener(this);
        callback = (MapLoaderCallback)c;
    }

    /**
     * Checks whether offline maps are installed and offers to install them if none are.
     */
    public static void checkOfflineMaps(final Activity context, final ResultCallback callback) {

        // Holds the online state from before the query, so the package callback can restore it.
        final AtomicBoolean onlineBackupFlag = new AtomicBoolean();

        final MapUpdateManager mum = new MapUpdateManager(new MapLoaderCallback() {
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
                resultCode.name();

                // Restores the saved online state as soon as the answer arrives, before any result
                // is reported.
                MapEngine.setOnline(onlineBackupFlag.get());

                // A failed query or a null root reports false without showing the dialog.
                if(resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL && rootMapPackage != null)
                {
                    final MapPackage.InstallationState state = MapPackage.InstallationState.INSTALLED;
                    // Counts only regions in exactly the INSTALLED state. Example: a single
                    // PARTIALLY_INSTALLED region still leaves the list empty and triggers the
                    // prompt.
                    final ArrayList<MapPackage> matchingMaps = filterPackagesByState(rootMapPackage, state);
                    final boolean installedNone = matchingMaps.isEmpty();
                    if(installedNone)
                    {
                        // The caller gets false before the dialog appears and is not informed of
                        // the user's choice.
                        if(callback != null)
                            callback.onResult(false);

                        final String msg = PoibaseApp.getInstance().getString(R.string.install_offline_maps_now);

                        final ConfirmDialog dialog = new ConfirmDialog(context, msg, 2);
                        dialog.showCheckbox = true;
                        dialog.yesText = PoibaseApp.getInstance().getString(R.string.str_yes);
                        dialog.noText = PoibaseApp.getInstance().getString(R.string.later);
                        dialog.listener = new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onPositive(final Boolean directStart)
                            {
                                // When directStart is true, the flag is set, and later calls to
                                // checkOfflineMaps skip the whole check while the flag stays set.
                                if(directStart)
                                    AppSettings.dljBit1048576.setFlag(true, 2);

                                final Intent poiOptionsActivity = new Intent(PoibaseApp.getInstance(), OptionsDetailsActivity.class);
                                poiOptionsActivity.putExtra("ITEM", 3);
                                // The intent is built on the application context, but it is
                                // started from the activity, and only when that activity is
                                // non-null.
                                if(context != null)
                                    context.startActivity(poiOptionsActivity);
                            }

                            @Override
                            public void onNegative(final Boolean directStart)
                            {
                                if(directStart)
                                    AppSettings.dljBit1048576.setFlag(true, 2);
                            }
                        };
                        dialog.show();
                    }
                    else
                    {
                        if(callback != null)
                            callback.onResult(true);
                    }
                }
                else if(callback != null)
                    callback.onResult(false);

                // Runs on every path through this callback, so the manager's listener is removed
                // after one answer.
                updateManager.release();
            }

            @Override
            public void onUninstallComplete(
                    final MapUpdateManager updateManager,
                    final MapPackage rootPackage,
                    final MapLoader.ResultCode resultCode)
            {

            }

            @Override
            public void onProgress(final int percentage)
            {

            }
        });

        // While the flag is set, no query runs, the manager is released at once, and the callback
        // is never called.
        if(!AppSettings.dljBit1048576.isFlagSet())
        {
            onlineBackupFlag.set(MapEngine.isOnlineEnabled());
            // Online mode is forced on for the package query, and the previous value is kept for
            // restoring.
            MapEngine.setOnline(true);

            final boolean result = mum.mapLoader.getMapPackages();
            // When getMapPackages returns false, the listener is released and online mode is
            // restored here, and the callback is not invoked.
            if(!result)
            {
                mum.release();
                MapEngine.setOnline(onlineBackupFlag.get());
            }
        }
        else
            mum.release();
    }

    /**
     * The versionInfo value is forwarded in the mapPackageId slot of onCheckComplete.
     */
    @Override
    public void onCheckForUpdateComplete(
            final boolean updateAvailable,
            final String message,
            final String versionInfo,
            final MapLoader.ResultCode resultCode)
    {
        callback.onCheckComplete(this, updateAvailable, message, versionInfo, resultCode);
    }

    @Override
    public void onGetMapPackagesComplete(
            final MapPackage rootMapPackage,
            final MapLoader.ResultCode resultCode)
    {
        callback.onGetPackagesComplete(this, rootMapPackage, resultCode);
    }

    /**
     * Uninstalls all maps from a root MapPackage taking into account a list of map ids to ignore
     * adding them to be uninstalled.
     *
     * @param idsToIgnore The id of maps to be ignored
     * @param rootMapPackage The root Map Package
     * @return false if no root package was given
     */
    public boolean uninstallPackages(
            final HashSet<Integer> idsToIgnore,
            final MapPackage rootMapPackage) {

        // Only the initial capacity; the set grows past 30 ids as needed.
        final int ioMax = 30;
        final HashSet<Integer> mapIdsToUninstall = new HashSet<>(ioMax);

        if (rootMapPackage != null) {

            // Only grandchildren of the root are examined. Deeper levels and the root's direct
            // children are never selected themselves.
            for (final MapPackage child : rootMapPackage.getChildren()) {
                for (final MapPackage c : child.getChildren()) {
                    if (c.getInstallationState() == MapPackage.InstallationState.INSTALLED ||
                            c.getInstallationState() == MapPackage.InstallationState.PARTIALLY_INSTALLED) {
                        // A null idsToIgnore means no package is skipped. The set removes
                        // duplicate ids.
                        if (idsToIgnore == null || !idsToIgnore.contains(c.getId())) {
                            mapIdsToUninstall.add(c.getId());
                        }
                    }
                }
            }

            final int size = mapIdsToUninstall.size();

            if (size > 0) {
                mapIdsToUninstall.toString();

                final ArrayList<Integer> packagesRootId = new ArrayList<>(mapIdsToUninstall);
                mapLoader.uninstallMapPackages(packagesRootId);
            }
            else {
                // With nothing to uninstall, the completion callback runs synchronously with
                // NO_UPDATE_TO_PERFORM, so callers see the same end path as after a real
                // uninstall.
                callback.onUninstallComplete(this, rootMapPackage, MapLoader.ResultCode.NO_UPDATE_TO_PERFORM);
            }

            // Returns true in both cases above. Only a null root returns false.
            return true;
        }

        return false;
    }

    /**
     * Find packages of the second hierarchy level by the specified match state.
     *
     * @param mapPackage the root map package
     * @param state the installation state to match
     * @return a list of (@see MapPackage) matching provided state
     */
    public static ArrayList<MapPackage> filterPackagesByState(
            final MapPackage mapPackage,
            final MapPackage.InstallationState state
    )
    {
        // Only the initial capacity of the result list.
        final int ioMax = 30;
        final ArrayList<MapPackage> packages = new ArrayList<>(ioMax);

        // A null root yields an empty list. Matching uses exact equality, so PARTIALLY_INSTALLED
        // never matches INSTALLED.
        if (mapPackage != null)
        {
            for (final MapPackage country : mapPackage.getChildren())
                for (final MapPackage region : country.getChildren())
                    if (region.getInstallationState() == state)
                        packages.add(region);
        }
        return packages;
    }

    /**
     * Stops further forwarding from the shared loader. The callback reference is kept, but it no
     * longer receives events.
     */
    public void release() {
        mapLoader.removeListener(this);
    }

    /**
     * Both completed installs and completed map data updates arrive at onInstallComplete, and only
     * the result code is passed on.
     */
    @Override
    public void onInstallMapPackagesComplete(
            final MapPackage rootMapPackage,
            final MapLoader.ResultCode resultCode)
    {
        callback.onInstallComplete(resultCode);
    }

    /**
     * Callback to be invoked when the uninstall operation is completed.
     *
     * @param rootMapPackage Root map package tree containing the map packages structure information
     * @param resultCode     Result code of the requests.
     */
    @Override
    public void onUninstallMapPackagesComplete(
            final MapPackage rootMapPackage,
            final MapLoader.ResultCode resultCode)
    {
        callback.onUninstallComplete(this, rootMapPackage, resultCode);
    }

    @Override
    public void onPerformMapDataUpdateComplete(
            final MapPackage rootMapPackage,
            final MapLoader.ResultCode resultCode)
    {
        callback.onInstallComplete(resultCode);
    }

    @Override
    public void onProgress(final int percentage)
    {
        callback.onProgress(percentage);
    }

    /**
     * Size estimates are not forwarded to the callback.
     */
    @Override
    public void onInstallationSize(final long diskSize, final long networkSize)
    {

    }
}
