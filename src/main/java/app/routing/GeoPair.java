/*
 * Serializable pair of doubles; the first constructor argument is latitude, the second longitude.
 */
package app.routing;

import java.io.Serializable;

public final class GeoPair implements Serializable {

    public final double latitude;

    public final double longitude;

    public GeoPair(double d, double d2) {
        latitude = d;
        longitude = d2;
    }
}
