/*
 * Orders POIs by ascending distance from a fixed origin, using only the sign of the distance
 * difference; equal distances compare as 0.
 */
package app.routing;

import app.poi.data.CampingPoi;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.Comparator;

public final class DistanceComparator3 implements Comparator<CampingPoi> {

    public final GeoCoordinate origin;

    @Override
    public final int compare(CampingPoi poi1, CampingPoi poi2) {
        double difference = poi1.getCoordinate().distanceTo(origin)
                - poi2.getCoordinate().distanceTo(origin);
        return Double.compare(difference, 0.0);
    }

    public DistanceComparator3(GeoCoordinate geoCoordinate) {
        origin = geoCoordinate;
    }

}
