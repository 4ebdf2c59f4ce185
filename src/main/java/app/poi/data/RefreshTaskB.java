/*
 * Runnable whose only work is calling RouteManager2.INSTANCE.loadRoutePois().
 */
package app.poi.data;

import app.routing.RouteManager2;

public final class RefreshTaskB implements Runnable {
    @Override
    public final void run() {
        RouteManager2.INSTANCE.loadRoutePois();
    }
}
