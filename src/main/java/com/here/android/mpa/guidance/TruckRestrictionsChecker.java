package com.here.android.mpa.guidance;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.TruckRestriction;
import com.nokia.maps.RoadRestrictionsCheckerImpl;
import com.nokia.maps.annotation.HybridPlus;

import java.util.List;

/**
 * Provides APIs that can be used to check truck related restrictions.
 * <p>
 * By using the methods provided by this class it is possible to extract the restrictions
 * of a specific road element.
 * </p>
 */
@HybridPlus
public class TruckRestrictionsChecker {
    private TruckRestrictionsChecker() {

    }

    /**
     * Get restrictions applying to trucks.
     *
     * @param roadElement to check the truck restrictions on.
     * @return List of {@link com.here.android.mpa.routing.TruckRestriction}s.
     */
    @HybridPlus
    public static List<TruckRestriction> getTruckRestrictions(RoadElement roadElement) {

        // Null route options. The two-argument form below does not reject null, so a null there
        // reaches the same call as this form.
        return RoadRestrictionsCheckerImpl.getTruckRestrictions(roadElement, null);
    }

    /**
     * Get truck restrictions for specified route options.
     *
     * @param roadElement  to get the restrictions for.
     * @param routeOptions with truck properties to get the restrictions for.
     * @return List of {@link com.here.android.mpa.routing.TruckRestriction}s.
     */
    @HybridPlus
    public static List<TruckRestriction> getTruckRestrictions(RoadElement roadElement, RouteOptions routeOptions) {
        // routeOptions is forwarded as given, so passing null matches the one-argument form.
        return RoadRestrictionsCheckerImpl.getTruckRestrictions(roadElement, routeOptions);
    }
}
