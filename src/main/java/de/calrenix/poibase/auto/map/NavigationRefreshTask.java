package de.calrenix.poibase.auto.map;

import de.calrenix.poibase.auto.PoibaseCarAppService;

/**
 * Invalidates the navigation screen; posted to the main thread.
 */
public final class NavigationRefreshTask implements Runnable {
    @Override
    public final void run() {
        // Assumes the session and its navigation screen still exist when the post runs.
        PoibaseCarAppService.session.currentScreen.invalidate();
    }
}
