// Stand-in for the HERE SDK's ReverseGeocodeRequest (not served): answers with the location of the held place nearest to the
// coordinate within 500 m, or null when there is none.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class ReverseGeocodeRequest extends Request<Location> {
    private final GeoCoordinate coordinate;

    public ReverseGeocodeRequest(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    Location answer() {
        PlaceRegistry.Entry e = PlaceRegistry.nearest(coordinate, 500);
        return e != null ? new Location(new GeoCoordinate(e.position), e.address) : null;
    }
}
