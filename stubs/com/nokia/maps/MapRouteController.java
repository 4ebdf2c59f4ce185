// Stand-in for the HERE SDK's internal MapRouteController (not served): keeps a map centred on the positions guidance hands it
// (adjusted by its position listener).
package com.nokia.maps;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.Map;

public class MapRouteController {
    private final long mapHandle;
    private NavigationPositionListener positionListener;

    private MapRouteController(long mapHandle) {
        this.mapHandle = mapHandle;
    }

    public static MapRouteController forMap(long mapHandle) {
        return new MapRouteController(mapHandle);
    }

    public void setPositionListener(NavigationPositionListener listener) {
        this.positionListener = listener;
    }

    public boolean isReady() {
        return MapImpl.forHandle(mapHandle) != null;
    }

    public void onPositionUpdated(PositioningManager.LocationMethod method, GeoPosition position, boolean isMapMatched) {
        Map map = MapImpl.forHandle(mapHandle);
        if (map == null || position == null || !position.isValid()) {
            return;
        }
        NavigationPositionListener listener = positionListener;
        GeoCoordinate c = listener != null ? listener.getAdjustedCoordinate(position) : position.getCoordinate();
        if (c != null) {
            map.setCenter(new GeoCoordinate(c.getLatitude(), c.getLongitude()), Map.Animation.NONE);
        }
    }
}
