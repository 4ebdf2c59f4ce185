/*
 * Draws a route as a wide, translucent red line at the lowest z-index of a map container.
 */
package app.routing;

import android.graphics.Color;

import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapPolyline;

public final class RoutePolylineDrawer {

    public static void drawRoutePolyline(final MapContainer container, final GeoPolyline geoPolyline)
    {
        final MapPolyline routePolyline = new MapPolyline();
        routePolyline.setGeoPolyline(geoPolyline);
        // An alpha of 40 out of 255 gives about 16 percent opacity, so map details stay visible
        // beneath the 60-pixel line.
        routePolyline.setLineColor(Color.argb(40, 255, 0, 0));
        routePolyline.setLineWidth(60);
        routePolyline.setZIndex(0);

        container.addMapObject(routePolyline);
    }
}
