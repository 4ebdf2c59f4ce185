// Stand-in for the HERE SDK's internal GeoCoordinateImpl (not served): a coordinate as native code hands it over.
package com.nokia.maps;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

public class GeoCoordinateImpl {
    private final double latitude, longitude, altitude;

    public GeoCoordinateImpl(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public GeoCoordinate toGeoCoordinate() {
        return new GeoCoordinate(latitude, longitude, altitude);
    }

    public static List<GeoCoordinate> create(List<GeoCoordinateImpl> impls) {
        List<GeoCoordinate> list = new ArrayList<>(impls.size());
        for (GeoCoordinateImpl impl : impls) {
            list.add(impl.toGeoCoordinate());
        }
        return list;
    }
}
