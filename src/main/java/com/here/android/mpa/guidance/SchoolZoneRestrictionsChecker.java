package com.here.android.mpa.guidance;

import com.here.android.mpa.common.RoadElement;
import com.nokia.maps.RoadRestrictionsCheckerImpl;
import com.nokia.maps.annotation.HybridPlus;

import java.util.Date;

/**
 * Provides APIs that can be used to check school zone info.
 * <p>
 * By using the methods provided by this class it is possible to extract the school zone info
 * of a specific road element, either without a date or, with
 * getSchoolZoneInfo(RoadElement, Date), for the time defined by a specific date.
 * </p>
 */
@HybridPlus
public class SchoolZoneRestrictionsChecker {
    private SchoolZoneRestrictionsChecker() {

    }

    /**
     * Get the school zone status of a road element.
     *
     * @param roadElement to check the school zones on.
     * @return {@link SchoolZoneInfo} that contains maximum speed and applicable time.
     */
    @HybridPlus
    public static SchoolZoneInfo getSchoolZoneInfo(RoadElement roadElement) {

        // Passes new Date(0), the epoch instant, instead of null or the current time. Using new
        // Date() here would change which time is queried.
        return RoadRestrictionsCheckerImpl.getSchoolZoneInfo(roadElement, new Date(0));
    }

    /**
     * Get the school zone status depending on date.
     *
     * @param roadElement to check the school zones on.
     * @param date        to check the school zones for.
     * @return {@link SchoolZoneInfo} that contains maximum speed and applicable time.
     */
    @HybridPlus
    public static SchoolZoneInfo getSchoolZoneInfo(RoadElement roadElement, Date date) {
        // The date is forwarded unchecked. Whether null is accepted is decided by
        // RoadRestrictionsCheckerImpl.
        return RoadRestrictionsCheckerImpl.getSchoolZoneInfo(roadElement, date);
    }
}
