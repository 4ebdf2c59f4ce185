// Stand-in for the HERE SDK's MatchedGeoPosition (not served): with no road data the matched position is the fix itself.
package com.here.android.mpa.common;

public class MatchedGeoPosition extends GeoPosition {
    public MatchedGeoPosition(GeoPosition position) {
        super(position);
    }
}
