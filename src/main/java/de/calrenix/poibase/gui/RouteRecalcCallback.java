/*
 * Confirmation callback: a positive answer recalculates a route from the waypoints of the active
 * map route, using the IF_EXISTING_NOT_ON_CUR_ROUTE reroute mode. A negative answer does nothing.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.routing.ConfirmDialog;
import app.routing.RouteManager;

public final class RouteRecalcCallback implements ConfirmDialog.ConfirmListener {
    public final Activity activity;

    public RouteRecalcCallback(FragmentActivity a) {
        activity = a;
    }

    @Override
    public final void onPositive(final Boolean data) {
        RouteManager.calculateRoute(activity,
                RouteManager.getActiveMapRoute().getRoute().getRouteWaypoints(),
                65535,
                RouteManager.RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE, false, null);
    }

    @Override
    public final void onNegative(Boolean data) {

    }
}
