// Stand-in for the HERE SDK's internal SchoolZoneInfoImpl (not served): a school zone (speed limit, times, road, distance).
package com.nokia.maps;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.SchoolZoneInfo;
import com.here.android.mpa.guidance.SchoolZoneNotification;

import java.util.Date;
import java.util.Objects;

public class SchoolZoneInfoImpl {
    static TypeConverter<SchoolZoneInfo, SchoolZoneInfoImpl> infoConverter;
    static TypeConverter<SchoolZoneNotification, SchoolZoneInfoImpl> notificationConverter;

    private final float speedLimit;
    private final Date timeBegin;
    private final Date timeEnd;
    private final RoadElement roadElement;
    private final int distance;
    private final boolean onRoute;

    public SchoolZoneInfoImpl(float speedLimit, Date timeBegin, Date timeEnd, RoadElement roadElement, int distance, boolean onRoute) {
        this.speedLimit = speedLimit;
        this.timeBegin = timeBegin;
        this.timeEnd = timeEnd;
        this.roadElement = roadElement;
        this.distance = distance;
        this.onRoute = onRoute;
    }

    public static void setInfoConverter(TypeConverter<SchoolZoneInfo, SchoolZoneInfoImpl> converter) {
        infoConverter = converter;
    }

    public static void setNotificationConverter(TypeConverter<SchoolZoneNotification, SchoolZoneInfoImpl> converter) {
        notificationConverter = converter;
    }

    /** The public info of impl, or null for null. */
    public static SchoolZoneInfo toSchoolZoneInfo(SchoolZoneInfoImpl impl) {
        return impl != null ? infoConverter.convert(impl) : null;
    }

    public float getSpeedLimit() { return speedLimit; }
    public Date getTimeBegin() { return timeBegin; }
    public Date getTimeEnd() { return timeEnd; }
    public RoadElement getRoadElement() { return roadElement; }
    public int getDistance() { return distance; }
    public boolean isOnRoute() { return onRoute; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SchoolZoneInfoImpl)) return false;
        SchoolZoneInfoImpl other = (SchoolZoneInfoImpl) o;
        return speedLimit == other.speedLimit && Objects.equals(timeBegin, other.timeBegin) && Objects.equals(timeEnd, other.timeEnd)
                && roadElement == other.roadElement && distance == other.distance && onRoute == other.onRoute;
    }

    @Override
    public int hashCode() {
        return Objects.hash(speedLimit, timeBegin, timeEnd, distance, onRoute);
    }
}
