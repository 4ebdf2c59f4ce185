// Stand-in for the HERE SDK's Venue (not served): an indoor venue, known by its bounding box.
package com.here.android.mpa.venues3d;

import com.here.android.mpa.common.GeoBoundingBox;

public class Venue {
    private final GeoBoundingBox boundingBox;

    /** Stand-in constructor. */
    public Venue(GeoBoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public GeoBoundingBox getBoundingBox() {
        return boundingBox;
    }
}
