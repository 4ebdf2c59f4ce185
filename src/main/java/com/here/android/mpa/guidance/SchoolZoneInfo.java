package com.here.android.mpa.guidance;

import com.nokia.maps.SchoolZoneInfoImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.TypeConverter;

import java.util.Date;

/**
 * Represents an instance of the school zone on the road element and its parameters.
 *
 * <p>
 * SchoolZoneInfo is a container of data used to describe a school zone: its speed limit and
 * the time when it begins and ends.
 *
 * @see SchoolZoneRestrictionsChecker
 *
 */

@HybridPlus
public final class SchoolZoneInfo {
    private final SchoolZoneInfoImpl impl;

    static {

        // Uses the info slot. SchoolZoneNotification wraps the same impl type through
        // setNotificationConverter, so each wrapper needs its own registration.
        SchoolZoneInfoImpl.setInfoConverter(new TypeConverter<SchoolZoneInfo, SchoolZoneInfoImpl>() {

            @Override
            public SchoolZoneInfo convert(SchoolZoneInfoImpl object) {
                return new SchoolZoneInfo(object);
            }

        });

    }

    private SchoolZoneInfo(SchoolZoneInfoImpl impl) {
        this.impl = impl;
    }

    /**
     * Equal when the wrapped impls are equal. hashCode delegates to the same impl, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class match. A null or foreign object is never equal.
        if (o == null || getClass() != o.getClass())
            return false;

        return impl.equals(((SchoolZoneInfo) o).impl);
    }

    public float getSpeedLimit() {
        return impl.getSpeedLimit();
    }

    public Date getTimeBegin() {
        return impl.getTimeBegin();
    }

    public Date getTimeEnd() {
        return impl.getTimeEnd();
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

}
