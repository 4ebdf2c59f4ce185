/*
 * Runs on the main thread when the package at the current position is not installed. It pushes an
 * informational MessageScreen whose result DismissListener receives and ignores.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.model.CarIcon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;

public final class ShowOfflineTitleDialog implements Runnable {
    public final MapPackageListener listener;

    public ShowOfflineTitleDialog(MapPackageListener mapPackageListener) {
        this.listener = mapPackageListener;
    }

    @Override
    public final void run() {
        NavigationSession navigationSession = PoibaseCarAppService.session;
        // Proceeds only while a session exists, when the top screen is a NavigationScreen or the
        // screen stack is empty.
        if (navigationSession == null || this.listener.lookup.screen.getScreenManager().getStackSize() != 0 && !(this.listener.lookup.screen.getScreenManager().getTop() instanceof NavigationScreen)) {
            return;
        }
        MapLookupTask mapLookupTask = this.listener.lookup;
        // Context and strings come from the session, while the screen manager comes from the
        // NavigationScreen reached through the listener and lookup.
        mapLookupTask.screen.getScreenManager().pushForResult(new MessageScreen(PoibaseCarAppService.session.getCarContext(), PoibaseCarAppService.session.getCarContext().getString(R.string.androidAutoPleaseUseOfflineTitle), PoibaseCarAppService.session.getCarContext().getString(R.string.androidAutoPleaseUseOfflineDescr), CarIcon.APP_ICON, 1), new DismissListener());
    }
}
