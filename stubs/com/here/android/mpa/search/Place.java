// Stand-in for the HERE SDK's Place (not served): the details of a place: its location.
package com.here.android.mpa.search;

public class Place {
    private final Location location;

    Place(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
