package de.calrenix.poibase.auto.screens;

import androidx.car.app.model.CarIcon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;

/**
 * Runs on the UI thread and shows the offline title dialog.
 */
public final class ShowOfflineTitleDialog implements Runnable {
    public final MapPackageListener listener;

    public ShowOfflineTitleDialog(MapPackageListener mapPackageListener) {
        this.listener = mapPackageListener;
    }

    @Override
    public final void run() {
        NavigationSession navigationSession = PoibaseCarAppService.session;
        // Proceeds when m().a() is a NavigationScreen, or when a session exists and m().a is
        // empty.
        if ((navigationSession == null || this.listener.lookup.screen.m().a.size() != 0) && !(this.listener.lookup.screen.m().a() instanceof NavigationScreen)) {
            return;
        }
        MapLookupTask mapLookupTask = this.listener.lookup;
        mapLookupTask.screen.m().g(new MessageScreen(PoibaseCarAppService.session.carContext, PoibaseCarAppService.session.carContext.getString(R.string.androidAutoPleaseUseOfflineTitle), PoibaseCarAppService.session.carContext.getString(R.string.androidAutoPleaseUseOfflineDescr), CarIcon.a, 1), new DismissListener());
    }
}
