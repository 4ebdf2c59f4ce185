// Stand-in for the HERE radio map services' RadioMapManagerProvider (not served): makes the area list of a refresh.
package com.here.services.radiomap.manager;

import com.here.services.radiomap.common.GeoArea;

import java.util.ArrayList;
import java.util.List;

public class RadioMapManagerProvider {
    /** One area centred on latitude/longitude, widthKm by heightKm. */
    public static List<GeoArea> makeGeoArea(double latitude, double longitude, double widthKm, double heightKm) {
        List<GeoArea> areas = new ArrayList<>();
        areas.add(new GeoArea(latitude, longitude, widthKm, heightKm));
        return areas;
    }
}
