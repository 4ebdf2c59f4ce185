/*
 * Orders CampingPoi objects by their distance to a fixed origin, nearest first. As a raw
 * Comparator it casts both arguments, so any element of another type fails with
 * ClassCastException.
 */
package app.routing;

import androidx.annotation.NonNull;

import com.here.android.mpa.common.GeoCoordinate;

import app.poi.data.CampingPoi;

import java.util.Comparator;

/**
 * Distanzvergleicher nach absoluter Distanz
 */
public final class DistanceComparator2 implements Comparator {

    @NonNull
    public final GeoCoordinate origin;

    public DistanceComparator2(@NonNull GeoCoordinate origin) {
        this.origin = origin;
    }
    @Override
    public int compare(Object left, Object right) {
        double distLeft = ((CampingPoi)left).getCoordinate().distanceTo(origin);
        double distRight = ((CampingPoi)right).getCoordinate().distanceTo(origin);

        return Double.compare(distLeft, distRight);
    }
}
