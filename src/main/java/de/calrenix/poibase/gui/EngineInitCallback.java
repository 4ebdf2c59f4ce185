/*
 * Finishes map setup once the HERE map engine reports its start. On success it first stores the
 * map in the activity, since every later step reads activity.map. It then sets fleet features and
 * traffic according to purchases, settings and route profile, and creates the info bubble. Next it
 * starts GPS and network positioning, shows the position indicator, marks the search center and
 * resets the detail view and route overlay. Finally it empties the marker lookups, starts
 * SearchBoundsRunnable with the poi ids on a new thread and registers MarkerTapListener for taps
 * on markers.
 */
package de.calrenix.poibase.gui;

import android.graphics.Bitmap;
import android.util.Log;

import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.TrafficEvent;

import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.pois.TruckBlockingsVisible;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

import app.routing.AppUtils;
import app.routing.InfoBubble;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EngineInitCallback implements OnEngineInitListener {
    public final SearchResultActivity activity;
    public final List poiIds;

    public EngineInitCallback(SearchResultActivity activity,
                              ArrayList poiids) {
        this.activity = activity;
        poiIds = poiids;
    }

    @Override
    public void onEngineInitializationCompleted(Error error) {
        // All setup runs only for Error.NONE. On any other result, only an error is logged and
        // activity.map is not assigned.
        if (error == Error.NONE) {
            /* remember the map handle */
            activity.map = activity.mapFragment.getMap();

            // Fleet features are set only with a purchase. Route profile values 3 or 4 use the
            // branch below; otherwise environment zone class 4 shows environmental and congestion
            // zones. With neither condition met, fleet features are left unchanged.
            try {
                /* show fleet features depending on the route profile */
                if (AppUtils.hasPurchase() &&
                        (RouteProfile.getInstance().getValue().intValue() == 4 ||
                                RouteProfile.getInstance().getValue().intValue() == 3)) {
                    // Truck restrictions are included only when the TruckBlockingsVisible value is
                    // 0 or 2. Any other value shows environmental and congestion zones alone.
                    if (TruckBlockingsVisible.getInstance().getValue().intValue() != 0 &&
                            TruckBlockingsVisible.getInstance().getValue().intValue() != 2) {
                        activity.map.setFleetFeaturesVisible(
                                EnumSet.of(
                                        Map.FleetFeature.ENVIRONMENTAL_ZONES,
                                        Map.FleetFeature.CONGESTION_ZONES));
                    } else {
                        activity.map.setFleetFeaturesVisible(
                                EnumSet.of(
                                        Map.FleetFeature.TRUCK_RESTRICTIONS,
                                        Map.FleetFeature.ENVIRONMENTAL_ZONES,
                                        Map.FleetFeature.CONGESTION_ZONES));
                    }
                } else if (AppUtils.hasPurchase() &&
                        EnvironmentZonesClass.getInstance().getValue().intValue() == 4) {
                    activity.map.setFleetFeaturesVisible(
                            EnumSet.of(
                                    Map.FleetFeature.ENVIRONMENTAL_ZONES,
                                    Map.FleetFeature.CONGESTION_ZONES));
                }
            } catch (AccessControlException ace) {
                // An AccessControlException from these calls is printed and setup continues, so
                // the remaining map setup still runs.
                ace.printStackTrace();
            }

            /* set up for bubble support */
            activity.infoBubble =
                    new InfoBubble(activity.map, activity);

            // Without pro access the traffic layer is not touched. With it, the showTraffic flag
            // either turns traffic on, filtered to HIGH severity events, or turns it off.
            if (AppUtils.hasProAccess()) {
                if (AppSettings.showTraffic.isFlagSet()) {
                    activity.map.setTrafficInfoVisible(true);
                    activity.map.getMapTrafficLayer().setDisplayFilter(
                            TrafficEvent.Severity.HIGH
                    );
                } else {
                    activity.map.setTrafficInfoVisible(false);
                }
            }

            /* start positioning service */
            PositioningManager.getInstance().start(
                    PositioningManager.LocationMethod.GPS_NETWORK);

            /* enable own position indicator */
            if (null != activity.mapFragment.getPositionIndicator()) {
                activity.mapFragment.getPositionIndicator().
                        setVisible(true);
                activity.mapFragment.getPositionIndicator().
                        setAccuracyIndicatorVisible(false);
            }

            // The circle bitmap created here becomes the marker image for the search center below.
            Bitmap mapHighlightedPoiIcon =
                    AppUtils.createCircleBitmap(16);

            Image mapHightlightedPoi = new Image();
            mapHightlightedPoi.setBitmap(mapHighlightedPoiIcon);

            /* show a small circle as highlight for the location
               which the POIs had been searched for */
            if (null != activity.resultListFragment) {
                // No marker is added when the list fragment has no center or the center has no
                // coordinate.
                if (null != activity.resultListFragment.center &&
                        null != activity.resultListFragment.center.getCoordinate()) {
                    MapMarker searchCenterIndicator = new MapMarker(
                            activity.resultListFragment.center.getCoordinate(),
                            mapHightlightedPoi);

                    activity.map.addMapObject(searchCenterIndicator);
                }
            }

            // clearSelection shows the search bar and list and hides the detail pager. It returns
            // without changes while any of those fragments is still missing.
            activity.clearSelection();

            activity.refreshRouteOverlay();

            /* initialize tracking of user interaction on pois */
            activity.poiIdByMarker.clear();
            // Both lookups are emptied before the thread that receives the poi ids starts, so it
            // begins with no marker entries.
            activity.markerByPoiId.clear();

            /* fix bounds, attach pois and center map */
            new Thread(new SearchBoundsRunnable(activity, poiIds)).start();

            /* listener to handle screen taps on markers */
            if (null != activity.mapFragment.getMapGesture())
                activity.mapFragment.getMapGesture().addOnGestureListener(
                        new MarkerTapListener(this), 1, false);
        } else {
            // The error name is logged; the activity keeps a null map, and its handlers check for
            // that.
            Log.e("EngineInitCallback", "Map engine initialisation failed: " + error.name());
        }
    }
}
