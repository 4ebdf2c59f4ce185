// Stand-in for the HERE SDK's internal TruckRestrictionNotificationImpl (not served): a notice of truck restrictions ahead.
package com.nokia.maps;

import com.here.android.mpa.guidance.TruckRestrictionNotification;
import com.here.android.mpa.guidance.TruckRestrictionsInfo;

import java.util.ArrayList;
import java.util.List;

public class TruckRestrictionNotificationImpl {
    static NativeObjectCache<TruckRestrictionNotification, TruckRestrictionNotificationImpl> cache;
    static TypeConverter<TruckRestrictionNotification, TruckRestrictionNotificationImpl> converter;

    private final List<TruckRestrictionsInfoImpl> infos;
    private final boolean onRoute;

    public TruckRestrictionNotificationImpl(List<TruckRestrictionsInfoImpl> infos, boolean onRoute) {
        this.infos = new ArrayList<>(infos);
        this.onRoute = onRoute;
    }

    public static void setAccessors(NativeObjectCache<TruckRestrictionNotification, TruckRestrictionNotificationImpl> c,
                                    TypeConverter<TruckRestrictionNotification, TruckRestrictionNotificationImpl> t) {
        cache = c;
        converter = t;
    }

    public List<TruckRestrictionsInfo> getTruckRestrictionsInfos() {
        List<TruckRestrictionsInfo> list = new ArrayList<>(infos.size());
        for (TruckRestrictionsInfoImpl info : infos) {
            list.add(TruckRestrictionsInfoImpl.converter.convert(info));
        }
        return list;
    }

    public boolean isOnRoute() { return onRoute; }
}
