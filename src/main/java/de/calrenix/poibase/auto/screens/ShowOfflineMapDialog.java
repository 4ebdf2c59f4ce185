/*
 * Runs on the main thread after the package check and asks the driver, via a MessageScreen, to
 * switch to offline maps. The answer goes to OfflineMapConfirmListener.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.model.CarIcon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.PoibaseCarAppService;

public final class ShowOfflineMapDialog implements Runnable {
    public final MapPackageListener listener;

    public ShowOfflineMapDialog(MapPackageListener mapPackageListener) {
        this.listener = mapPackageListener;
    }

    @Override
    public final void run() {
        // Without a session there is no car context to build the dialog from.
        if (PoibaseCarAppService.session == null) {
            return;
        }
        // Skips when the screen stack is non-empty and its top is not a NavigationScreen.
        if (this.listener.lookup.screen.getScreenManager().getStackSize() != 0 && !(this.listener.lookup.screen.getScreenManager().getTop() instanceof NavigationScreen)) {
            return;
        }
        MapLookupTask mapLookupTask = this.listener.lookup;
        // Context and strings come from the session, while the screen manager comes from the
        // NavigationScreen that started the lookup.
        mapLookupTask.screen.getScreenManager().pushForResult(new MessageScreen(PoibaseCarAppService.session.getCarContext(), PoibaseCarAppService.session.getCarContext().getString(R.string.OnlineOfflineOfflineMap), PoibaseCarAppService.session.getCarContext().getString(R.string.androidAutoPleaseUseOfflineSwitch), CarIcon.APP_ICON, 2), new OfflineMapConfirmListener(this));
    }
}
