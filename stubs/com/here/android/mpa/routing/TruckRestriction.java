// Stand-in for the HERE SDK's TruckRestriction (not served): a truck restriction on a road; the stand-in knows none.
package com.here.android.mpa.routing;

public class TruckRestriction {
    /** What a restriction limits. */
    public enum Type {
        WEIGHT, HEIGHT, WIDTH, LENGTH, AXLE, HAZARDOUS_GOODS, TIME
    }

    private final Type type;

    public TruckRestriction(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
