// Stand-in for the HERE SDK's internal GeoPositionImpl (not served): a position fix as native code takes and gives it.
package com.nokia.maps;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;

public class GeoPositionImpl {
    private final GeoPosition position;

    private GeoPositionImpl(GeoPosition position) {
        this.position = position;
    }

    public static GeoPositionImpl fromGeoPosition(GeoPosition position) {
        return position == null ? null : new GeoPositionImpl(position);
    }

    public static GeoPosition toGeoPosition(GeoPositionImpl impl) {
        return impl == null ? null : impl.position;
    }

    public GeoCoordinate toGeoCoordinate() {
        return new GeoCoordinate(position.getCoordinate());
    }
}
