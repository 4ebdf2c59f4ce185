/*
 * Runs through the route groups and decides whether their POIs must be reloaded in full. A route
 * last updated today gets an incremental fetch of POIs changed since its lastUpdate. The scan
 * stops at the first route that was never updated, was updated on another day, or whose fetch set
 * the failed flag. That route triggers RouteManager2.loadRoutePois, which reloads every route.
 */
package de.calrenix.poibase.services;

import de.calrenix.poibase.app.PoibaseApp;

import app.routing.AppUtils;
import app.routing.CancelOnErrorListener;
import app.routing.RouteManager2;
import app.routing.RouteOverlay2;

import app.poi.data.PoiQuery;

import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SpeedCamCheckRunnable implements Runnable {
    @Override
    public final void run() {
        boolean needsRefresh = false;
        Iterator<RouteOverlay2> routes = RouteManager2.INSTANCE.routeGroups.iterator();

        // Reload the route POIs as soon as one route needs it
        while(true) {
            if (!routes.hasNext()) {
                break;
            }

            RouteOverlay2 route = routes.next();
            // True means this route needs a full reload, and it stays true when lastUpdate is 0.
            boolean completed = true;
            if (route.lastUpdate != 0L) {
                Calendar now = Calendar.getInstance();
                Calendar last = Calendar.getInstance();
                last.setTimeInMillis(route.lastUpdate);
                // Only routes last updated on the same day are fetched incrementally; any other
                // route forces a reload.
                if (last.get(Calendar.YEAR) == now.get(Calendar.YEAR) && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                    completed = false;
                    AtomicBoolean failed = new AtomicBoolean(false);
                    // highlighted marks a fetch in progress. A route already marked is skipped
                    // with failed still false, so it does not force a reload. The finally block
                    // clears the mark even if the fetch throws.
                    if (!route.highlighted) {
                        route.highlighted = true;

                        try {
                            PoiQuery fetchQuery = new PoiQuery();
                            fetchQuery.attributes = "text/description/de,settings";
                            String name = route.name;
                            if (name != null) {
                                fetchQuery.label = name;
                            }

                            fetchQuery.categoryId = AppUtils.formatIntRanges(route.ids);
                            fetchQuery.limit = "1500";
                            AppUtils.formatIsoDate(route.lastUpdate);
                            // Math.max keeps since at no less than 31536000.
                            fetchQuery.since = AppUtils.formatIsoDate(Math.max(route.lastUpdate, 31536000L));
                            PoibaseApp.getInstance().settings.fetchPois(fetchQuery, new CancelOnErrorListener(failed), null);
                        } finally {
                            route.highlighted = false;
                        }
                    }
                    // For a same-day route, the reload decision follows the failed flag passed in
                    // through CancelOnErrorListener.
                    completed = failed.get();
                }
            }

            // The first route that needs a reload ends the scan, since one loadRoutePois call
            // covers all routes.
            if (completed) {
                needsRefresh = true;
                break;
            }
        }

        if (needsRefresh) {
            RouteManager2.INSTANCE.loadRoutePois();
        }

    }
}
