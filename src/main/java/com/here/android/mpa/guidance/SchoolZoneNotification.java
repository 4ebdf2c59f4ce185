package com.here.android.mpa.guidance;

import com.here.android.mpa.common.RoadElement;
import com.nokia.maps.SchoolZoneInfoImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.TypeConverter;

/**
 * SchoolZoneNotification for a road element that contains a school zone.
 * {@link com.here.android.mpa.guidance.SchoolZoneNotification#getSchoolZoneInfo}
 * returns a container with the speed limit and the time description of the zone.
 */

@HybridPlus
public final class SchoolZoneNotification {
    /**
     * Same impl type as SchoolZoneInfo, so one impl backs both this notification and the info it
     * hands out.
     */
    private final SchoolZoneInfoImpl impl;

    static {

        SchoolZoneInfoImpl.setNotificationConverter(new TypeConverter<SchoolZoneNotification, SchoolZoneInfoImpl>() {

            @Override
            public SchoolZoneNotification convert(SchoolZoneInfoImpl object) {
                return new SchoolZoneNotification(object);
            }

        });

    }

    private SchoolZoneNotification(SchoolZoneInfoImpl impl) {
        this.impl = impl;
    }

    /**
     * Equality and hashCode both delegate to the impl, so two wrappers of equal impls are
     * interchangeable as map keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        return impl.equals(((SchoolZoneNotification) o).impl);
    }

    /**
     * Get the distance to the school zone.
     */
    @HybridPlus

    public int getDistance() {
        return impl.getDistance();
    }

    public RoadElement getRoadElement() {
        return impl.getRoadElement();
    }

    /**
     * The info is derived from this notification's own impl, not held as a separate field.
     */
    public SchoolZoneInfo getSchoolZoneInfo() {
        return SchoolZoneInfoImpl.toSchoolZoneInfo(impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @HybridPlus

    public boolean isOnRoute() {
        return impl.isOnRoute();
    }
}
