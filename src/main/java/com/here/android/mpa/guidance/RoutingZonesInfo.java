/*
 * Read-only wrapper over a RoutingZonesInfoImpl that gives a distance, a road element and that
 * element's routing zones. RoutingZoneNotification returns lists of these, and they are built only
 * by the converter registered in the static block.
 */
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.RoutingZone;
import com.nokia.maps.RoutingZonesInfoImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.TypeConverter;

import java.util.List;

@HybridPlus
public class RoutingZonesInfo {
    private final RoutingZonesInfoImpl impl;

    static {

        // Registered at class load; every conversion creates a new wrapper, and since equals is
        // not overridden, two wrappers over the same impl are not equal.
        RoutingZonesInfoImpl.setConverter(new TypeConverter<RoutingZonesInfo, RoutingZonesInfoImpl>() {

            @Override
            public RoutingZonesInfo convert(RoutingZonesInfoImpl object) {
                return new RoutingZonesInfo(object);
            }

        });

    }

    private RoutingZonesInfo(RoutingZonesInfoImpl impl) {
        this.impl = impl;
    }

    public int getDistance() {
        return impl.getDistance();
    }

    public RoadElement getRoadElement() {
        return impl.getRoadElement();
    }

    public List<RoutingZone> getRoutingZones() {
        return impl.getRoutingZones();
    }
}
