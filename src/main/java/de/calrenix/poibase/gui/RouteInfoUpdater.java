/*
 * Runnable that writes a route's distance and duration into the route screen's summary fields and
 * makes the summary panel zoom the map to the routes when tapped. The activity and both numbers
 * are fixed at construction. run() looks up each view by id every time and skips any view the
 * current layout lacks. The tap handler joins the bounding boxes of the segments returned by
 * IconCaches.retryCache.collectLinks() and fits that area into the map with a 150-pixel margin.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;

import app.routing.GeoUtils;

import de.calrenix.poibase.R;

import iconcache.IconCaches;

import app.routing.RouteSegment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class RouteInfoUpdater implements Runnable {
    public final int distance;
    /**
     * Duration in seconds; it is split into hours and minutes when displayed.
     */
    public final int duration;
    public final RouteActivity activity;
    @Override
    public final void run() {
        final AppCompatActivity self = activity;
        final TextView distField = self.findViewById(R.id.route_distance);
        final TextView durationField = self.findViewById(R.id.route_duration);
        if (distField != null) {
            distField.setText(GeoUtils.formatDistance(distance));
        }
        if (durationField != null) {
            // Minutes are total minutes minus whole hours, so 5430 s gives 1 h and 90 − 60 = 30
            // min, shown as 01:30h; leftover seconds are dropped, not rounded.
            durationField.setText(String.format(Locale.GERMANY, "%02d:%02d",
                    TimeUnit.SECONDS.toHours(duration),
                    TimeUnit.SECONDS.toMinutes(duration) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(duration))) +
                    "h");
        }

        final LinearLayout currentRouteInfoView =
                self.findViewById(R.id.currentRouteInfo);
        if (currentRouteInfoView != null) {
            // setOnClickListener replaces any earlier listener, so running this task repeatedly
            // does not stack handlers.
            currentRouteInfoView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(final View view) {
                            final ArrayList<RouteSegment> arraylist =
                                    IconCaches.retryCache.collectLinks();
                            // Starts as null so the first segment that has a route seeds the box
                            // and later ones are merged into it; segments without a route are
                            // skipped.
                            GeoBoundingBox boundingBox = null;
                            for (RouteSegment routeSegment : arraylist) {
                                if (routeSegment.route != null) {
                                    if (boundingBox == null) {
                                        boundingBox = routeSegment.route.getBoundingBox();
                                    } else {
                                        GeoBoundingBox otherBounds =
                                                routeSegment.route.getBoundingBox();
                                        // A null box from a later route is ignored rather than
                                        // merged.
                                        if (otherBounds != null) {
                                            boundingBox = boundingBox.merge(otherBounds);
                                        }
                                    }
                                }
                            }
                            // If no segment has a route there is nothing to frame, and the map is
                            // left as it is.
                            if (boundingBox != null) {
                                // Insets the target by 150 pixels on every side: the rect starts
                                // at 150,150 and is 300 pixels narrower and shorter than the map,
                                // so a 1080×1920 map gives a 780×1620 area.
                                final ViewRect mapRect = new ViewRect(150, 150,
                                        activity.hereMap.getWidth() - 300, activity.hereMap.getHeight() - 300);
                                activity.hereMap.zoomTo(boundingBox, mapRect, Map.Animation.LINEAR, -1.0f);
                            }
                        }
                    });
        }
    }

    /**
     * Only stores the values; nothing is read from the activity until run() executes.
     */
    public RouteInfoUpdater(final RouteActivity a, final int d, final int du) {
        super();
        activity = a;
        distance = d;
        duration = du;
    }
}
