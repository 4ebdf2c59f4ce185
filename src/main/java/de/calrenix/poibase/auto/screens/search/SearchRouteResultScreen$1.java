package de.calrenix.poibase.auto.screens.search;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Auto-follow is on only while this screen is not resumed: pausing turns it back on, and resuming
 * turns it off.
 */
class SearchRouteResultScreen$1 implements LifecycleEventObserver {
    public final SearchRouteResultScreen screen;

    public SearchRouteResultScreen$1(SearchRouteResultScreen screenIn) {
        this.screen = screenIn;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            this.screen.renderer.setAutoFollow(true);
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // On resume the shared map holder is cleared before auto-follow is switched off.
            PoibaseApp.getInstance().mapHolder.setMap(null);
            this.screen.renderer.setAutoFollow(false);
        }

    }
}
