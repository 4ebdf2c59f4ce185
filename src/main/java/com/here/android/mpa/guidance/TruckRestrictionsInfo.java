/*
 * Wraps a TruckRestrictionsInfoImpl that holds the truck restrictions on one road element and the
 * distance to it. TruckRestrictionNotification hands out lists of these. The static block
 * registers an unwrap accessor and a wrap converter with the impl class, and equality and hash
 * code both defer to the impl.
 */
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.TruckRestriction;
import com.nokia.maps.TruckRestrictionsInfoImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.NativeObjectCache;
import com.nokia.maps.TypeConverter;

import java.util.List;

/**
 * Represents a list of truck related restriction objects with regard to its {@link com.here.android.mpa.common.RoadElement}
 * and the distance to it.
 * */

@HybridPlus
public final class TruckRestrictionsInfo {
    private final TruckRestrictionsInfoImpl impl;

    static {

        // Lets impl code recover the impl behind a public object, for example when a caller passes
        // one back in.
        TruckRestrictionsInfoImpl.setAccessors(new NativeObjectCache<TruckRestrictionsInfo, TruckRestrictionsInfoImpl>() {

            @Override
            public TruckRestrictionsInfoImpl get(TruckRestrictionsInfo object) {
                return getImpl(object);
            }

        }, new TypeConverter<TruckRestrictionsInfo, TruckRestrictionsInfoImpl>() {

            @Override
            public TruckRestrictionsInfo convert(TruckRestrictionsInfoImpl object) {
                // Null maps to null, so every wrapper built here has an impl for equals and
                // hashCode.
                if (null != object)
                    return new TruckRestrictionsInfo(object);
                else
                    return null;
            }

        });

    }

    private TruckRestrictionsInfo(TruckRestrictionsInfoImpl impl) {
        this.impl = impl;
    }

    /**
     * Throws NullPointerException for a null obj, since it reads the field directly.
     */
    public static TruckRestrictionsInfoImpl getImpl(TruckRestrictionsInfo obj) {
        return obj.impl;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and other types in one test. The class is final, so no subclass
        // can make this comparison asymmetric.
        return o instanceof TruckRestrictionsInfo && impl.equals(((TruckRestrictionsInfo) o).impl);
    }

    @HybridPlus
    public int getDistance() {

        return impl.getDistance();
    }

    @HybridPlus
    public RoadElement getRoadElement() {

        return impl.getRoadElement();
    }

    /**
     * Get truck restrictions
     *
     * @return TruckRestriction {@link com.here.android.mpa.routing.TruckRestriction}s
     */
    @HybridPlus
    public List<TruckRestriction> getTruckRestrictions() {

        return impl.getTruckRestrictions();
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
