package de.calrenix.poibase.auto.map;

/**
 * Callback passed when restoring the route on start.
 */
public final class RouteSelectionCallback {
}
