// Stand-in for the HERE SDK's internal GeoBoundingBoxImpl (not served): a bounding box as native code hands it over.
package com.nokia.maps;

import com.here.android.mpa.common.GeoBoundingBox;

public class GeoBoundingBoxImpl {
    private final GeoCoordinateImpl topLeft, bottomRight;

    public GeoBoundingBoxImpl(GeoCoordinateImpl topLeft, GeoCoordinateImpl bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    /** The public box, or null for null. */
    public static GeoBoundingBox create(GeoBoundingBoxImpl impl) {
        return impl == null ? null : new GeoBoundingBox(impl.topLeft.toGeoCoordinate(), impl.bottomRight.toGeoCoordinate());
    }
}
