/*
 * Reacts to the user expanding a result entry. It sets up the route buttons for the current route
 * edit mode, keeps only one group expanded and records it in activity.selectedGroup. Once the map
 * exists, it highlights the entry. An entry with a computed route has that route drawn with its
 * transit markers, then framed, or the poi is centered. An entry without a route centers the map
 * on the poi and starts ShowMarkerTask to compute routes in the background. The highlight lives in
 * static fields of SearchResultActivity, so the previous one is removed first.
 */
package de.calrenix.poibase.gui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;
import app.poi.data.CampingPoi;
import app.routing.RouteManager;
import iconcache.IconCaches;

public final class GroupExpandListener
        implements ExpandableListView.OnGroupExpandListener {
    public final SearchResultActivity activity;
    public final ExpandableListView routeList;

    public GroupExpandListener(SearchResultActivity activity,
                               ExpandableListView routeList) {
        this.activity = activity;
        this.routeList = routeList;
    }

    @Override
    public void onGroupExpand(final int groupPosition) {
        /* enable as destination/insert as waypoint button */
        {
            // On every expand this button is made visible. Its initial click handler from onCreate
            // only asks the user to select an entry first.
            final Button routeEndpointButton = (Button) activity.
                    findViewById(R.id.asDestination);
            routeEndpointButton.setVisibility(View.VISIBLE);

            {
                final Button showInMapButton = (Button) activity.
                        findViewById(R.id.showInMap);
                // In route edit mode, show-in-map is hidden and the button text depends on
                // fromRouteWaypoint: 0 gives start, lastRouteWaypointsOrderPos gives destination,
                // otherwise waypoint.
                if (SearchMenuActivity.isFromRouteWaypoint()) {
                    showInMapButton.setVisibility(View.GONE);
                    if (SearchMenuActivity.fromRouteWaypoint == 0) {
                        routeEndpointButton.setText(R.string.routeDestStartTitle);
                    } else if (SearchMenuActivity.fromRouteWaypoint ==
                            SearchMenuActivity.lastRouteWaypointsOrderPos) {
                        routeEndpointButton.setText(R.string.routeDestDestTitle);
                    } else {
                        routeEndpointButton.setText(R.string.routeDestInsertWaypointTitle);
                    }
                } else {
                    showInMapButton.setVisibility(View.VISIBLE);
                }
            }
        }

        {
            /* collapse all others except the selected one */
            if (activity.selectedGroup != -1 &&
                    activity.selectedGroup != groupPosition) {
                // Only one group stays expanded: the previously selected one is collapsed before
                // selectedGroup is overwritten. Expanding the same group again collapses nothing.
                routeList.collapseGroup(activity.selectedGroup);
            }

            /* remember expanded group */
            activity.selectedGroup = groupPosition;
        }

        // For any adapter other than SearchResultAdapter, handling stops here, after the buttons
        // and selection have been updated.
        if (null != routeList.getExpandableListAdapter() &&
                routeList.getExpandableListAdapter()
                        instanceof SearchResultAdapter) {
            // The group value is the poi id as an Integer, which is unboxed here.
            int poiId = (Integer) (
                    (SearchResultAdapter) routeList.getExpandableListAdapter())
                    .getGroup(groupPosition);

            /* highlight selected poi on map */
            final CampingPoi poi = IconCaches.bitmapCache.getPoi(poiId);
            if (null != poi) {
                // No map changes are made until EngineInitCallback has stored the map.
                if (null != activity.map) {
                    /* retrieve route API object from adapter */
                    SearchResultAdapter.RouteEntry route =
                            ((SearchResultAdapter) routeList.
                                    getExpandableListAdapter()).items.
                                    get(groupPosition);

                    // selectedRoute and routeContainer are static fields also used by
                    // refreshRouteOverlay. The previous highlight is removed and the container
                    // emptied, or created, before a new route is drawn.
                    if (null != SearchResultActivity.selectedRoute) {
                        activity.map.removeMapObject(
                                SearchResultActivity.selectedRoute);
                    }

                    if (null != SearchResultActivity.routeContainer) {
                        SearchResultActivity.routeContainer.removeAllMapObjects();
                    } else {
                        SearchResultActivity.routeContainer = new MapContainer();
                    }

                    // An entry that already holds a route is drawn at once. Without one, the map
                    // centers on the poi and routes are computed on a background thread.
                    if (null != route.route) {
                        SearchResultActivity.selectedRoute = new MapRoute(
                                route.route);
                        // An alpha of 200 out of 255 leaves the highlighted route partly
                        // see-through.
                        SearchResultActivity.selectedRoute.setColor(
                                Color.argb(200,
                                245, 124, 0));

                        /* fill in begin, destination and waypoints markers */
                        activity.map.addMapObject(
                                SearchResultActivity.selectedRoute);

                        RouteManager.addTransitMarkers(route.route, activity.map,
                                SearchResultActivity.routeContainer);

                        // When centerOnPoi is unset, the map zooms to fit the whole route; when it
                        // is set, the map centers on the poi instead. In the HERE SDK, -1 keeps
                        // the current zoom level, orientation and tilt.
                        if (!AppSettings.centerOnPoi.isFlagSet()) {
                            GeoBoundingBox routeBounds = route.route.getBoundingBox();
                            if (null != routeBounds) {
                                /* set screen bounds for calculated route */
                                activity.map.zoomTo(
                                        routeBounds,
                                        Map.Animation.LINEAR,
                                        (float) -1);
                            }
                        } else {
                            /* center map at poi */
                            activity.map.setCenter(
                                    new GeoCoordinate(
                                            poi.latitude, poi.longitude),
                                    Map.Animation.LINEAR,
                                    (double) -1,
                                    (float) -1,
                                    (float) -1);
                        }

                        /* also update infobubble */
                        MapMarker selectedMarker =
                                activity.markerByPoiId.get(poiId);
                        // The bubble is reopened only when it shows a different marker, so
                        // expanding the same entry again leaves it untouched.
                        if (null != selectedMarker) {
                            if (null != activity.infoBubble) {
                                if (activity.infoBubble.isSameMarker(selectedMarker)) {
                                    /* don't need to update it */
                                } else {
                                    activity.infoBubble.showBubble(selectedMarker);
                                }
                            }
                        }
                    } else {
                        /* center map at poi */
                        activity.map.setCenter(
                                new GeoCoordinate(
                                        poi.latitude, poi.longitude),
                                Map.Animation.LINEAR,
                                (double) -1,
                                (float) -1,
                                (float) -1);

                        /* calculate the route in the background */
                        if (!RouteListAdapter2.hasPendingWaypoint()) {
                            // Skipped while a waypoint is pending. ShowMarkerTask computes routes
                            // for this poi id and then shows its bubble.
                            new Thread(new ShowMarkerTask(GroupExpandListener.this,
                                    poiId)).start();
                        }
                    }
                }
            }
        }
    }
}
