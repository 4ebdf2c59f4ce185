/*
 * Permission callback passed for tracking choice 1 in TrackingModeDialogListener. When onDone
 * runs, it shows the fragment's background options again, using that listener's bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.app.PoibaseApp;

import app.routing.MapUpdateManager;

public final class FahrterkennungModeCallback implements PoibaseApp.PermissionCallback {

    public final TrackingModeDialogListener outer;

    public FahrterkennungModeCallback(TrackingModeDialogListener diag) {
        outer = diag;
    }

    public final void onDone() {
        OptionsFragment2 fragment = outer.fragment;
        MapUpdateManager mapLoader = OptionsFragment2.mapLoader;
        fragment.showBackgroundOptions(outer.args);
    }
}
