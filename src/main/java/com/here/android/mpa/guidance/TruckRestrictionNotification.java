/*
 * Public wrapper around a TruckRestrictionNotificationImpl that exposes its list of truck
 * restriction infos and its on-route flag. The static block gives the impl class two callbacks,
 * one to unwrap a public object to its impl and one to wrap an impl, so the impl side can move
 * between both types. Equality and hash code defer to the wrapped impl, so wrappers over equal
 * impls are equal and hash alike.
 */
package com.here.android.mpa.guidance;

import com.nokia.maps.TruckRestrictionNotificationImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.NativeObjectCache;
import com.nokia.maps.TypeConverter;

import java.util.List;

/**
 * TruckRestrictionNotification for road elements that contain road
 * restriction information that applies to trucks.
 */
@HybridPlus
public final class TruckRestrictionNotification {
    private final TruckRestrictionNotificationImpl impl;

    static {

        // The first callback unwraps through getImpl, so it reaches the private impl field without
        // exposing it as an instance method.
        TruckRestrictionNotificationImpl.setAccessors(new NativeObjectCache<TruckRestrictionNotification, TruckRestrictionNotificationImpl>() {

            @Override
            public TruckRestrictionNotificationImpl get(TruckRestrictionNotification object) {
                return getImpl(object);
            }

        }, new TypeConverter<TruckRestrictionNotification, TruckRestrictionNotificationImpl>() {

            @Override
            public TruckRestrictionNotification convert(TruckRestrictionNotificationImpl object) {
                // A null impl converts to null rather than to a wrapper holding null, so objects
                // made here always carry an impl.
                if (null != object)
                    return new TruckRestrictionNotification(object);
                else
                    return null;
            }

        });

    }

    private TruckRestrictionNotification(TruckRestrictionNotificationImpl impl) {
        this.impl = impl;
    }

    /**
     * Reads the field directly, so a null obj throws NullPointerException.
     */
    public static TruckRestrictionNotificationImpl getImpl(TruckRestrictionNotification obj) {
        return obj.impl;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        return o instanceof TruckRestrictionNotification && impl.equals(((TruckRestrictionNotification) o).impl);
    }

    @HybridPlus
    public List<TruckRestrictionsInfo> getTruckRestrictionsInfos() {

        return impl.getTruckRestrictionsInfos();
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    /**
     * @return isOnRoute flag
     */
    @HybridPlus
    public boolean isOnRoute() {

        return impl.isOnRoute();
    }

}
