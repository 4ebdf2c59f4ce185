package de.calrenix.poibase.auto.map;

import de.calrenix.poibase.auto.PoibaseCarAppService;

/**
 * Invalidates the navigation screen; posted to the main thread.
 */
public final class NavigationRefreshTask implements Runnable {
    @Override
    public final void run() {
        // The session or its navigation screen may already be cleared when the post runs.
        if (PoibaseCarAppService.session != null && PoibaseCarAppService.session.currentScreen != null) {
            PoibaseCarAppService.session.currentScreen.invalidate();
        }
    }
}
