package ui;

import android.view.View;

import de.calrenix.poibase.gui.MapPoiController;

/**
 * Shows or hides the map buttons of a freshly inflated cockpit action bar as the user's access
 * allows.
 */
public final class CockpitViewRunnable implements Runnable {
    public final View actionbarView;

    public CockpitViewRunnable(View actionbarView) {
        this.actionbarView = actionbarView;
    }

    @Override
    public void run() {
        MapPoiController.updateButtonVisibility(actionbarView);
    }
}
