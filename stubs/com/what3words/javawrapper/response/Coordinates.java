// Stand-in for com.what3words.javawrapper.response.Coordinates (what3words Java wrapper, not
// served): a latitude/longitude pair as the API's JSON carries it.
package com.what3words.javawrapper.response;

public class Coordinates {
    private double lat;
    private double lng;

    public Coordinates() {
    }

    public Coordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
