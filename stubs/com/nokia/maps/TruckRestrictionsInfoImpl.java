// Stand-in for the HERE SDK's internal TruckRestrictionsInfoImpl (not served): the truck restrictions on a road ahead.
package com.nokia.maps;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.TruckRestrictionsInfo;
import com.here.android.mpa.routing.TruckRestriction;

import java.util.ArrayList;
import java.util.List;

public class TruckRestrictionsInfoImpl {
    static NativeObjectCache<TruckRestrictionsInfo, TruckRestrictionsInfoImpl> cache;
    static TypeConverter<TruckRestrictionsInfo, TruckRestrictionsInfoImpl> converter;

    private final int distance;
    private final RoadElement roadElement;
    private final List<TruckRestriction> restrictions;

    public TruckRestrictionsInfoImpl(int distance, RoadElement roadElement, List<TruckRestriction> restrictions) {
        this.distance = distance;
        this.roadElement = roadElement;
        this.restrictions = new ArrayList<>(restrictions);
    }

    public static void setAccessors(NativeObjectCache<TruckRestrictionsInfo, TruckRestrictionsInfoImpl> c,
                                    TypeConverter<TruckRestrictionsInfo, TruckRestrictionsInfoImpl> t) {
        cache = c;
        converter = t;
    }

    public int getDistance() { return distance; }
    public RoadElement getRoadElement() { return roadElement; }
    public List<TruckRestriction> getTruckRestrictions() { return new ArrayList<>(restrictions); }
}
