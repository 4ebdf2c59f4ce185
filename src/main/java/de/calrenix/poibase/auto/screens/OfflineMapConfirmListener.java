/*
 * Handles the answer to the offline map dialog. An explicit Boolean true turns offline maps on,
 * reapplies the online state to the current map POI, and shows a toast. Null or false leaves
 * everything unchanged.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.OnScreenResultListener;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

public final class OfflineMapConfirmListener implements OnScreenResultListener {
    public final ShowOfflineMapDialog dialog;

    public OfflineMapConfirmListener(ShowOfflineMapDialog showOfflineMapDialog) {
        this.dialog = showOfflineMapDialog;
    }

    @Override
    public final void onScreenResult(Object result) {
        if (result != null && ((Boolean) result).booleanValue()) {
            OnlineOffline.getInstance().setOfflineMap(true);
            MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), OnlineOffline.getInstance().isOfflineMap(), false);
            // The toast text is read through the chain dialog, listener, lookup, to the
            // NavigationScreen that started the check.
            NavigationHelper.showToast(this.dialog.listener.lookup.screen.getCarContext().getString(R.string.OnlineOfflineOfflineMap));
        }
    }
}
