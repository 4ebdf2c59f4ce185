// Stand-in for the HERE SDK's FTCRRoute (not served): a fleet-routing route and its links; wraps the project's FTCRRouteImpl and
// FTCRRouteLinkImpl and registers the converters those use.
package com.here.android.mpa.ftcr;

import com.nokia.maps.FTCRRouteImpl;
import com.nokia.maps.FTCRRouteLinkImpl;
import com.nokia.maps.NativeObjectCache;
import com.nokia.maps.TypeConverter;

public class FTCRRoute {
    private final FTCRRouteImpl impl;

    static {
        FTCRRouteImpl.setFactories(new TypeConverter<FTCRRoute, FTCRRouteImpl>() {
            @Override
            public FTCRRoute convert(FTCRRouteImpl object) {
                return new FTCRRoute(object);
            }
        }, new NativeObjectCache<FTCRRoute, FTCRRouteImpl>() {
            @Override
            public FTCRRouteImpl get(FTCRRoute object) {
                return object.impl;
            }
        });
        FTCRRouteLinkImpl.setConverter(new TypeConverter<FTCRRouteLink, FTCRRouteLinkImpl>() {
            @Override
            public FTCRRouteLink convert(FTCRRouteLinkImpl object) {
                return new FTCRRouteLink(object);
            }
        });
    }

    private FTCRRoute(FTCRRouteImpl impl) {
        this.impl = impl;
    }

    public static class FTCRRouteLink {
        private final FTCRRouteLinkImpl impl;

        private FTCRRouteLink(FTCRRouteLinkImpl impl) {
            this.impl = impl;
        }
    }
}
