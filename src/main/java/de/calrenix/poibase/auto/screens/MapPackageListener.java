/*
 * Receives the map loader's answer for the package at the current position and queues one of two
 * car dialogs on the main thread, then unregisters itself.
 */
package de.calrenix.poibase.auto.screens;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import app.routing.AppUtils;

public final class MapPackageListener implements MapLoader.MapPackageAtCoordinateListener {
    public final MapLookupTask lookup;

    public MapPackageListener(MapLookupTask mapLookupTask) {
        this.lookup = mapLookupTask;
    }

    @Override
    public final void onGetMapPackageAtCoordinateComplete(MapPackage mapPackage, GeoCoordinate geoCoordinate, MapLoader.ResultCode resultCode) {
        resultCode.name();
        // A dialog follows only for success with a package, or for a connectivity failure. Every
        // other result code just unregisters.
        if ((resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL || resultCode == MapLoader.ResultCode.NO_CONNECTIVITY) && (mapPackage != null || resultCode == MapLoader.ResultCode.NO_CONNECTIVITY)) {
            // A package that is found but not installed leads to the title dialog. No
            // connectivity, or an installed package, leads to the offline map dialog.
            if (resultCode != MapLoader.ResultCode.NO_CONNECTIVITY && mapPackage.getInstallationState() != MapPackage.InstallationState.INSTALLED) {
                AppUtils.runOnMainThread(new ShowOfflineTitleDialog(this));
            } else {
                AppUtils.runOnMainThread(new ShowOfflineMapDialog(this));
            }
        }
        // Removal runs on every answer, so this instance is never called for a later lookup.
        MapLoader.getInstance().removeMapPackageAtCoordinateListener(this);
    }
}
