/*
 * Walks the categories returned by FilterCategory.values(6) and, for each one whose data should be
 * checked, picks the matching database id, records any newer online version in
 * OfflinePoiManager.downloadVersions and asks OfflinePoiManager.ensureDataInstalled to install
 * that data with the held activity. For category 1 under the offline version it then reapplies the
 * current POI online state on the map.
 */
package app.ui2;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import app.routing.AppUtils;
import app.routing.FeatureAccess;
import app.poi.data.OfflinePoiManager;
import enums.FilterCategory;

/**
 * Checks the offline data of each feature category.
 */
public final class FeatureCheckTask implements Runnable {

    public final POIbaseMainActivity activity;

    public FeatureCheckTask(POIbaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i : FilterCategory.values(6)) {
            boolean checkData;
            // Categories 1, 2, 3 and 5 are checked only under their own edition or download
            // condition; any other value is checked unconditionally.
            if (i == 1)
                checkData = AppUtils.isOfflineVersion() || OfflinePoiManager.hasDownloadedData(3);
            else if (i == 2)
                checkData = FeatureAccess.isPoiEnabled() && !AppUtils.isOfflineVersion() && OfflinePoiManager.hasDownloadedData(1);
            else if (i == 3)
                checkData = AppUtils.isFuelEdition() || OfflinePoiManager.hasDownloadedData(7);
            else if (i == 5)
                checkData = OfflinePoiManager.hasDownloadedData(4);
            else
                checkData = true;

            if (checkData) {
                // Category 1 keeps the default id 3; values outside 1 to 6 leave the loop at the
                // continue even though checkData was true.
                int dbId = 3;
                if (i == 5)
                    dbId = 4;
                else if (i == 6)
                    dbId = 5;
                else if (i == 2)
                    dbId = 1;
                else if (i == 3)
                    dbId = 7;
                else if (i == 4)
                    dbId = 8;
                else if (i != 1)
                    continue;

                // find out if this dbId has a new version online
                int newVersion = PoibaseApp.getInstance().settings.fetchVersion(PoibaseApp.exportDbName(dbId));
                // A negative fetch result leaves the stored version as it was.
                if (newVersion > -1)
                    OfflinePoiManager.downloadVersions[FilterCategory.ordinal(i)] = newVersion;

                // Whatever the install call returns, category 1 under the offline version
                // reapplies the online state, so both branches make the same call.
                if (OfflinePoiManager.ensureDataInstalled(activity, dbId, i, true)) {
                    if (i == 1 && AppUtils.isOfflineVersion()) {
                        MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), null, false);
                    }
                } else if (i == 1 && AppUtils.isOfflineVersion()) {
                    MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), null, false);
                }
            }
        }
    }
}
