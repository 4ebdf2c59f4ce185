// Stand-in for the HERE SDK's PlaceRequest (not served): answers with the details of one held place.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class PlaceRequest extends Request<Place> {
    private final PlaceRegistry.Entry entry;

    PlaceRequest(PlaceRegistry.Entry entry) {
        this.entry = entry;
    }

    @Override
    Place answer() {
        return new Place(new Location(new GeoCoordinate(entry.position), entry.address));
    }
}
