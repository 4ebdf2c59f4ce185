// Stand-in for the HERE SDK's internal RoutingZoneNotificationImpl (not served): a notice of routing zones ahead.
package com.nokia.maps;

import com.here.android.mpa.guidance.RoutingZoneNotification;
import com.here.android.mpa.guidance.RoutingZonesInfo;

import java.util.ArrayList;
import java.util.List;

public class RoutingZoneNotificationImpl {
    static TypeConverter<RoutingZoneNotification, RoutingZoneNotificationImpl> converter;

    private final List<RoutingZonesInfoImpl> infos;
    private final boolean onRoute;

    public RoutingZoneNotificationImpl(List<RoutingZonesInfoImpl> infos, boolean onRoute) {
        this.infos = new ArrayList<>(infos);
        this.onRoute = onRoute;
    }

    public static void setConverter(TypeConverter<RoutingZoneNotification, RoutingZoneNotificationImpl> c) {
        converter = c;
    }

    public List<RoutingZonesInfo> getRoutingZonesInfo() {
        List<RoutingZonesInfo> list = new ArrayList<>(infos.size());
        for (RoutingZonesInfoImpl info : infos) {
            list.add(RoutingZonesInfoImpl.converter.convert(info));
        }
        return list;
    }

    public boolean isOnRoute() { return onRoute; }
}
