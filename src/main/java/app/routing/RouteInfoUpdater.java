/*
 * Refreshes the on-screen route panel for one position update. It shows the remaining distance and
 * time, fades the panel while the position moves away from the last stored route point, shows a
 * total for a multi-leg trip, and schedules petrol price and station refreshes. run reads shared
 * route state from RouteManager and RouteManager2, writes lastRoutePoint back to it, and changes
 * the petrol selector's timestamps while holding the selector's lock. With a holder and a
 * position, run treats the position as on the route and stores it; without a holder it measures
 * the distance from the stored point. The context must be an Activity, because views are found by
 * casting it.
 */
package app.routing;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.MapRoute;

import app.routing.RouteOverlay.RouteGroup;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import de.calrenix.poibase.settings.values.petrol.RefreshBestPetrolStationsKm;
import de.calrenix.poibase.settings.values.petrol.RefreshBestPetrolStationsMinutes;
import de.calrenix.poibase.settings.values.pois.UpdateIntervalReload;

import geo.GeoPoint;
import iconcache.IconCaches;
import iconcache.ItemList2;
import petrol.routing.PetrolPriceFetcher;
import petrol.routing.PetrolRouteSelector;
import petrol.routing.PriceHolder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class RouteInfoUpdater implements Runnable {
    /**
     * May be null, which selects the distance-from-last-point branch in run.
     */
    public final RouteManager.RouteElementRef holder;
    public final Location       location;
    public final Context        context;
    /**
     * Given to the petrol selector as its current road element when a station search starts.
     */
    public final RoadElement    element;

    @Override
    public final void run() {
        RouteManager.RouteSummary summary = null;
        RouteGroup rg;
        // The route-calculated callback fires only when a petrol selector exists and the active
        // route holds a route; the summary made here is reused below so it is computed only once.
        if (RouteManager.petrolSelector == null
                || (rg = RouteManager.activeRoute) == null
                || rg.mapRoute == null
                || rg.mapRoute.getRoute() == null) {
        } else {
            summary = RouteManager.summarizeRoute(this.holder, this.location);
            RouteManager.petrolSelector.onRouteCalculated(this.context, summary);
        }

        GeoCoordinate coordinate = null;
        if (this.location != null) {
            coordinate = new GeoCoordinate(this.location.getLatitude(),
                    this.location.getLongitude());
        }

        // The cast throws ClassCastException if the context is not an Activity; without this
        // panel, run skips all display and petrol work.
        FrameLayout routeInfoLayout = (FrameLayout) ((Activity) this.context)
                .findViewById(R.id.show_route_info);
        if (routeInfoLayout != null) {
            View routeInfosView = routeInfoLayout.findViewById(R.id.route_infos);
            FrameLayout routeUpdateView = (FrameLayout) routeInfoLayout.findViewById(R.id.route_infos_update);
            FrameLayout chooseDestinationView = (FrameLayout) routeInfoLayout.findViewById(R.id.route_choosedestination);
            ImageView visualRouteImage = (ImageView) routeInfoLayout.findViewById(R.id.image_visualroute);
            RouteGroup activeRg = RouteManager.activeRoute;
            // No route: both info views drop to alpha 0 and the destination chooser appears; the
            // main activity type colours the whole panel, other screens only the image.
            if (activeRg == null
                    || activeRg.mapRoute == null
                    || activeRg.mapRoute.getRoute() == null) {
                routeInfosView.setAlpha(0.0f);
                routeUpdateView.setAlpha(0.0f);
                if (chooseDestinationView != null) chooseDestinationView.setVisibility(View.VISIBLE);

                if (this.context instanceof POIbaseMainActivity) {
                    routeInfoLayout.setBackground(this.context.getResources()
                            .getDrawable(R.drawable.visualrouteinfo_green));
                } else {
                    if (visualRouteImage != null)
                        visualRouteImage.setImageDrawable(this.context.getResources()
                                .getDrawable(R.drawable.visualrouteinfo_green));
                }
                // This branch ends run, because the petrol refresh sits inside the route branch.
                RouteManager2.hideRouteInfo(this.context);
            } else {
                if (chooseDestinationView != null) chooseDestinationView.setVisibility(View.GONE);

                if (this.context instanceof POIbaseMainActivity) {
                    routeInfoLayout.setBackground(this.context.getResources()
                            .getDrawable(R.drawable.visualrouteinfo));
                } else {
                    if (visualRouteImage != null)
                        visualRouteImage.setImageDrawable(this.context.getResources()
                                .getDrawable(R.drawable.visualrouteinfo));
                }
                TextView routeKmView   = (TextView) routeInfoLayout.findViewById(R.id.routeKm);
                TextView kmOrMetreView = (TextView) routeInfoLayout.findViewById(R.id.km_or_meter);
                TextView routeTimeView = (TextView) routeInfoLayout.findViewById(R.id.routeTime);
                routeInfosView.setAlpha(1.0f);

                boolean maneuverReached = false;
                // On-route case; if the route or the matched road element is gone, run returns
                // here and skips the distance text, the trip total and the petrol refresh for this
                // update.
                if (this.holder != null && coordinate != null) {
                    if (RouteManager.hasActiveRoute() && this.holder.match.getRoadElement() != null) {
                        // Storing the point resets the reference that later updates without a
                        // holder measure their distance from.
                        RouteManager.lastRoutePoint = new GeoPoint(coordinate);
                        routeUpdateView.setAlpha(0.0f);
                        routeInfosView.setAlpha(1.0f);
                    } else {
                        return;
                    }
                } else {
                    if (RouteManager.lastRoutePoint != null
                            && RouteManager.lastRoutePoint.getCoordinate() != null && coordinate != null) {
                        double distance = RouteManager.lastRoutePoint.getCoordinate().distanceTo(coordinate);
                        int distanceInt = (int) distance;
                        // When calcCount returns true, the announcement indices go back to -1 and
                        // maneuverReached blocks the petrol refresh below; otherwise the panel
                        // fades.
                        if (RouteManager.calcCount(this.context, this.location, distanceInt,
                                        RouteManager.lastRoutePoint)) {
                            PoiwarnerService.currentAnnouncedIndex = -1;
                            PoiwarnerService.lastAnnouncedIndex    = -1;
                            maneuverReached = true;
                        } else {
                            // fade from the route info to the update view over the first 500 m
                            float ratio = distanceInt / 500.0f;
                            // Example: 200 m away gives a ratio of 0.4, info alpha 0.6 and update
                            // alpha 0.4; at 500 m or more, info is at 0 and update at 1.
                            float infoAlpha = 1.0f - (ratio > 1.0f ? 1.0f : ratio);
                            routeInfosView.setAlpha(infoAlpha);
                            routeUpdateView.setAlpha(1.0f - infoAlpha);
                        }
                    } else {
                        if (RouteManager.lastRoutePoint == null
                                || RouteManager.lastRoutePoint.getCoordinate() == null) {
                            // The first position with no stored point becomes the reference, and
                            // no fade is applied this time.
                            RouteManager.lastRoutePoint = new GeoPoint(coordinate);
                        }
                    }
                }

                // Computed here when the petrol check at the top of run did not produce a summary.
                if (summary == null) {
                    summary = RouteManager.summarizeRoute(this.holder, this.location);
                }

                if (summary != null) {
                    String distanceText = "";
                    // Unit 1 shows whole metres, unit 3 shows kilometres with one decimal and a
                    // German decimal comma, unit 2 shows whole kilometres; any other unit leaves
                    // the number empty.
                    if (summary.unitType == 1) {
                        distanceText = Integer.toString((int) summary.displayValue);
                        kmOrMetreView.setText("m");
                    } else if (summary.unitType == 3) {
                        distanceText = String.format(Locale.GERMANY, "%.1f", (float) summary.displayValue);
                        kmOrMetreView.setText("km");
                    } else if (summary.unitType == 2) {
                        distanceText = Integer.toString((int) summary.displayValue);
                        kmOrMetreView.setText("km");
                    }
                    routeKmView.setText(distanceText);

                    // Hours and leftover minutes: 5430 s gives 1 hour and 90 − 60 = 30 minutes,
                    // shown as 1:30; the hours field can grow past one digit.
                    String timeText = String.format(Locale.GERMANY, "%01d:%02d",
                            TimeUnit.SECONDS.toHours(summary.durationSeconds),
                            TimeUnit.SECONDS.toMinutes(summary.durationSeconds)
                                    - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(summary.durationSeconds)));
                    routeTimeView.setText(timeText);
                    routeInfoLayout.setVisibility(View.VISIBLE);

                    PoiCategoryList categoryList = RouteManager2.categoryIds;
                    ItemList2 retryCache = IconCaches.retryCache;
                    // The trip total is shown only when the cache holds more than two entries;
                    // otherwise hideRouteInfo is called instead.
                    if (retryCache.size() > 2) {
                        Context checkContext = this.context;
                        if (checkContext == null)
                            checkContext = RouteManager.getMainActivity();
                        if (checkContext instanceof Activity) {
                            FrameLayout completeLayout = (FrameLayout) ((Activity) checkContext)
                                    .findViewById(R.id.complete_show_route_info);
                            if (completeLayout != null) {
                                TextView completeKm   = (TextView) completeLayout.findViewById(R.id.complete_routeKm);
                                TextView completeUnit = (TextView) completeLayout.findViewById(R.id.complete_km_or_meter);
                                TextView completeTime = (TextView) completeLayout.findViewById(R.id.complete_routeTime);
                                View    completeInfo  = completeLayout.findViewById(R.id.complete_route_infos);
                                completeInfo.setAlpha(1.0f);

                                int totalDistance = 0;
                                int totalDuration = 0;
                                RouteManager.RouteSummary pendingSum;

                                if (RouteManager.getActiveMapRoute() != null) {
                                    // sum up the legs that follow the currently driven one
                                    boolean passedCurrent = false;
                                    // Example: legs A, B, C (3000 m, 240 s) and D (2000 m, 180 s)
                                    // with B matching the active route give 5000 m and 420 s. The
                                    // matching leg itself is skipped, and summary is added to
                                    // these totals below. If no leg matches, both totals stay 0.
                                    for (RouteSegment seg : (ArrayList<RouteSegment>) retryCache.collectLinks()) {
                                        if (seg.route == null || RouteManager.getActiveMapRoute() == null) continue;
                                        if (!passedCurrent) {
                                            if (RouteManager2.routesMatch(seg.route,
                                                    RouteManager.getActiveMapRoute().getRoute())) {
                                                passedCurrent = true;
                                            }
                                        } else {
                                            totalDistance += seg.length;
                                            totalDuration += seg.getDuration();
                                        }
                                    }
                                    pendingSum = new RouteManager.RouteSummary();
                                    pendingSum.durationSeconds = totalDuration;
                                    pendingSum.distanceMeters  = totalDistance;
                                } else {
                                    pendingSum = null;
                                }

                                RouteManager.RouteSummary completeSum = null;
                                if (pendingSum != null) {
                                    completeSum = new RouteManager.RouteSummary();
                                    completeSum.distanceMeters   = pendingSum.distanceMeters
                                            + summary.distanceMeters;
                                    completeSum.durationSeconds  = pendingSum.durationSeconds
                                            + summary.durationSeconds;
                                    // Same unit scheme as read above: 800 m is unit 1, 4300 m
                                    // becomes 4.3 in unit 3, and 12500 m is unit 2, shown as 12.
                                    if (completeSum.distanceMeters < 1000) {
                                        completeSum.displayValue = completeSum.distanceMeters;
                                        completeSum.unitType     = 1;
                                    } else if (completeSum.distanceMeters < 10000) {
                                        completeSum.displayValue = completeSum.distanceMeters / 1000.0f;
                                        completeSum.unitType     = 3;
                                    } else {
                                        completeSum.displayValue = completeSum.distanceMeters / 1000;
                                        completeSum.unitType     = 2;
                                    }
                                }

                                // completeSum is null only when there is no active map route; the
                                // complete panel then keeps its previous content and visibility.
                                if (completeSum != null) {
                                    String completeDistText = "";
                                    if (completeSum.unitType == 1) {
                                        completeDistText = Integer.toString((int) completeSum.displayValue);
                                        completeUnit.setText("m");
                                    } else if (completeSum.unitType == 3) {
                                        completeDistText = String.format(Locale.GERMANY, "%.1f",
                                                (float) completeSum.displayValue);
                                        completeUnit.setText("km");
                                    } else if (completeSum.unitType == 2) {
                                        completeDistText = Integer.toString((int) completeSum.displayValue);
                                        completeUnit.setText("km");
                                    }
                                    completeKm.setText(completeDistText);

                                    String completeTimeText = String.format(Locale.GERMANY, "%01d:%02d",
                                            TimeUnit.SECONDS.toHours(completeSum.durationSeconds),
                                            TimeUnit.SECONDS.toMinutes(completeSum.durationSeconds)
                                                    - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(completeSum.durationSeconds)));
                                    completeTime.setText(completeTimeText);
                                    completeLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        RouteManager2.hideRouteInfo(this.context);
                    }
                }

                // Petrol data is refreshed only when no maneuver point was just reached, and only
                // with online POIs or the camping version.
                if (!maneuverReached && (!OnlineOffline.getInstance().isOfflinePois()
                        || AppUtils.isCampingVersion())) {
                    Context loadContext = this.context;
                    PetrolRouteSelector selector = RouteManager.petrolSelector;
                    if (selector != null) {
                        // Holding the selector's lock keeps the timestamp checks and updates
                        // atomic with respect to other code synchronised on the same selector.
                        synchronized (selector) {
                            if (PriceHolder.getCurrentPrice() != null) {
                                long nowSec = System.currentTimeMillis() / 1000;
                                // The reload interval is added to epoch seconds, so it counts in
                                // seconds. The timestamp is set before the fetch thread starts, so
                                // a later update within the interval starts no second fetch.
                                if (selector.lastUpdateTime + (long) (Integer) UpdateIntervalReload.getInstance().getValue() <= nowSec) {
                                    selector.lastUpdateTime = nowSec;
                                    if (PriceHolder.getCurrentPrice() != null) {
                                        new Thread(
                                                new PetrolPriceFetcher(selector, loadContext)).start();
                                    }
                                }
                                if (coordinate != null) {
                                    // && binds tighter than ||: the first search always runs.
                                    // Later searches need auto mode or a move of at least the
                                    // configured kilometres, and the configured minutes must have
                                    // passed. Example: 5 km and 10 min require 5000 m and 600 s
                                    // since the last request.
                                    if (selector.lastCoordinate == null
                                            || (selector.autoMode
                                            || selector.lastCoordinate.distanceTo(coordinate) >= (double) (1000 * (Integer) RefreshBestPetrolStationsKm.getInstance().getValue()))
                                            && selector.lastRequestTime + (long) (Integer) RefreshBestPetrolStationsMinutes.getInstance().getValue() * 60 <= nowSec) {
                                        // Recording the time and place before loading sets the
                                        // baseline that the next update compares against.
                                        selector.lastRequestTime = nowSec;
                                        selector.lastCoordinate  = coordinate;
                                        selector.searchPosition  = coordinate;
                                        selector.currentRoadElement = this.element;
                                        RouteManager.petrolSelector.startLoading(
                                                loadContext, true, true, true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stores its arguments; all work happens in run, which touches views and so belongs on
     * the UI thread.
     */
    public RouteInfoUpdater(Context context, Location location, RoadElement element, RouteManager.RouteElementRef routeElementRef) {
        this.holder   = routeElementRef;
        this.location = location;
        this.context  = context;
        this.element  = element;
    }
}
