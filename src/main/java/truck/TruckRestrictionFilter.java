/*
 * Classifies a truck restriction of a road element by comparing its getType() with one
 * TruckRestriction.Type constant per predicate. A restriction therefore answers true to at most
 * one of the seven checks. Callers must pass a non-null restriction, because every method calls
 * getType() on it directly.
 */
package truck;

import com.here.android.mpa.routing.TruckRestriction;

/**
 * Tells which kind of limit a truck restriction of a road element sets.
 */
public final class TruckRestrictionFilter {
    /**
     * There are no instances; the class only groups static predicates.
     */
    private TruckRestrictionFilter() {
    }

    public static boolean isWeightRestriction(TruckRestriction restriction) {
        return restriction.getType() == TruckRestriction.Type.WEIGHT;
    }

    public static boolean isHeightRestriction(TruckRestriction restriction) {
        return restriction.getType() == TruckRestriction.Type.HEIGHT;
    }

    public static boolean isWidthRestriction(TruckRestriction restriction) {
        return restriction.getType() == TruckRestriction.Type.WIDTH;
    }

    public static boolean isLengthRestriction(TruckRestriction restriction) {
        return restriction.getType() == TruckRestriction.Type.LENGTH;
    }

    public static boolean isAxleRestriction(TruckRestriction restriction) {
        return restriction.getType() == TruckRestriction.Type.AXLE;
    }

    public static boolean isHazmatRestriction(TruckRestriction restriction) {
        return restriction.getType() == TruckRestriction.Type.HAZARDOUS_GOODS;
    }

    public static boolean isTimeRestriction(TruckRestriction restriction) {
        return restriction.getType() == TruckRestriction.Type.TIME;
    }
}
