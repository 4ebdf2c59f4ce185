// Stand-in for the HERE radio map services' GeoArea (not served): a rectangle given by its centre and its extent in kilometres.
package com.here.services.radiomap.common;

public class GeoArea {
    private final double latitude;
    private final double longitude;
    private final double widthKm;
    private final double heightKm;

    public GeoArea(double latitude, double longitude, double widthKm, double heightKm) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.widthKm = widthKm;
        this.heightKm = heightKm;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getWidthKm() { return widthKm; }
    public double getHeightKm() { return heightKm; }
}
