/*
 * Result callback with no follow-up action: onDone only reads a static field into a local and
 * discards it.
 */
package de.calrenix.poibase.gui;

import app.routing.AppUtils;
import app.routing.GpsSignalTracker;

import app.ui2.NavigationListeners;

public final class NoOpCallback implements AppUtils.ResultCallback {

    public final void onDone() {
        GpsSignalTracker gpsstate = NavigationListeners.gpsState;
    }
}
