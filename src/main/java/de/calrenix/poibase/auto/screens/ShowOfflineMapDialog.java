package de.calrenix.poibase.auto.screens;

import androidx.car.app.model.CarIcon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.PoibaseCarAppService;

/**
 * Runs on the UI thread and offers switching to the offline map.
 */
public final class ShowOfflineMapDialog implements Runnable {
    public final MapPackageListener listener;

    public ShowOfflineMapDialog(MapPackageListener mapPackageListener) {
        this.listener = mapPackageListener;
    }

    @Override
    public final void run() {
        // Skips when m().a is non-empty and m().a() is not a NavigationScreen.
        if (this.listener.lookup.screen.m().a.size() != 0 && !(this.listener.lookup.screen.m().a() instanceof NavigationScreen)) {
            return;
        }
        MapLookupTask mapLookupTask = this.listener.lookup;
        mapLookupTask.screen.m().g(new MessageScreen(PoibaseCarAppService.session.carContext, PoibaseCarAppService.session.carContext.getString(R.string.OnlineOfflineOfflineMap), PoibaseCarAppService.session.carContext.getString(R.string.androidAutoPleaseUseOfflineSwitch), CarIcon.a, 2), new OfflineMapConfirmListener(this));
    }
}
