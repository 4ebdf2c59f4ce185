/*
 * Wraps a RoutingZoneNotificationImpl and passes its routing zone list and on-route flag straight
 * through. Instances come only from the converter that the static block registers, because the
 * constructor is private.
 */
package com.here.android.mpa.guidance;

import com.nokia.maps.RoutingZoneNotificationImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.TypeConverter;

import java.util.List;

@HybridPlus
public class RoutingZoneNotification {
    private final RoutingZoneNotificationImpl impl;

    static {

        // Runs once at class load so the impl side can turn its objects into this public type.
        // Each conversion builds a fresh wrapper, and equals is not overridden, so wrappers
        // compare by identity.
        RoutingZoneNotificationImpl.setConverter(new TypeConverter<RoutingZoneNotification, RoutingZoneNotificationImpl>() {

            @Override
            public RoutingZoneNotification convert(RoutingZoneNotificationImpl object) {
                return new RoutingZoneNotification(object);
            }

        });

    }

    private RoutingZoneNotification(RoutingZoneNotificationImpl impl) {
        this.impl = impl;
    }

    public List<RoutingZonesInfo> getRoutingZonesInfo() {
        return impl.getRoutingZonesInfo();
    }


    @HybridPlus
    public boolean isOnRoute() {
        return impl.isOnRoute();
    }
}
