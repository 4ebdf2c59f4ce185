package com.nokia.maps;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.ftcr.FTCRManeuver;
import com.here.android.mpa.ftcr.FTCRRoute;
import com.here.android.mpa.ftcr.FTCRRouteWarning;
import com.here.android.mpa.ftcr.FTCRRouteWaypoint;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.annotation.HybridPlusNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Java peer of a native route. wrapRoute and getRouteImpl need setFactories to have run; until
 * then the converter and cache are null.
 */
@HybridPlus
public class FTCRRouteImpl extends BaseNativeObject {

    static TypeConverter<FTCRRoute, FTCRRouteImpl> routeConverter;
    static NativeObjectCache<FTCRRoute, FTCRRouteImpl> routeCache;

    /**
     * Sets the factory converter, used internally for creating java API wrappers.
     *
     * @param cache the new cache
     */
    static public void setFactories(TypeConverter<FTCRRoute, FTCRRouteImpl> converter,
                                    NativeObjectCache<FTCRRoute, FTCRRouteImpl> cache)  {
        routeConverter = converter;
        routeCache = cache;
    }

    static {
        // Registers the public FTCRRoute type when this class is loaded.
        NativeClassRegistrar.register(FTCRRoute.class);
    }

    /**
     * Instantiates a new FTCR route impl.
     *
     * @param nativeptr the nativeptr
     */
    @HybridPlusNative
    public FTCRRouteImpl(long nativeptr) {
        // The pointer belongs to this object and is released in finalize.
        this.nativeptr = nativeptr;
    }

    private native void destroyNative();

    /**
     * Finalizer helper method which needs to call destroyNative function.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        destroyNative();
    }

    private native List<FTCRRouteWaypointImpl> getWaypointsNative();

    /**
     * Gets the ordered list of waypoints of this route.
     *
     * @return the waypoints
     */
    public List<FTCRRouteWaypoint> getWaypoints() {
        return FTCRRouteWaypointImpl.create(getWaypointsNative());
    }

    /**
     * Gets the base time in seconds for the whole route.
     *
     * @return Base time in seconds.
     */
    public native long getBaseTimeNative();

    /**
     * Gets the traffic time in seconds for the whole route.
     *
     * @return Traffic time in seconds.
     */
    public native long getTrafficTimeNative();

    /**
     * Gets the travel time in seconds for the whole route.
     *
     * @return Travel time in seconds.
     */
    public native long getTravelTimeNative();

    /**
     * Gets the total length of the route in meters.
     *
     * @return Route length in meters.
     */
    public native long getLengthNative();

    private native List<FTCRManeuverImpl> getManeuversNative();

    private native GeoCoordinateImpl[] getGeometryNative();

    /**
     * Gets the shape of this route as a <code>GeoCoordinate</code> list.
     *
     * @return the route geometry
     */
    public List<GeoCoordinate> getGeometry() {
        return GeoCoordinateImpl.create(Arrays.asList(getGeometryNative()));
    }

    private native List<FTCRRouteLinkImpl> getRouteLinksNative();

    private native List<FTCRRouteWarningImpl> getWarningsNative();

    /**
     * Gets the maneuvers associated with this route.
     *
     * @return the maneuvers
     */
    public List<FTCRManeuver> getManeuvers() {
        final List<FTCRManeuverImpl> nativeManeuvers = getManeuversNative();
        // The list is sized to the native list and filled in the same order, one converted
        // maneuver per native one.
        final List<FTCRManeuver> maneuvers = new ArrayList<FTCRManeuver>(nativeManeuvers.size());

        for (final FTCRManeuverImpl nativeManeuver : nativeManeuvers) {
            maneuvers.add(FTCRManeuverImpl.maneuverConverter.convert(nativeManeuver));
        }

        return maneuvers;
    }

    /**
     * Gets the list of links that describe this route.
     *
     * @return A list containing the links that describe this route.
     */
    public List<FTCRRoute.FTCRRouteLink> getRouteLinks() {
        final List<FTCRRouteLinkImpl> nativeLinks = getRouteLinksNative();
        // The list keeps the native link order; each link goes through linkConverter, which must
        // have been set on FTCRRouteLinkImpl.
        final List<FTCRRoute.FTCRRouteLink> routeLinks = new ArrayList<FTCRRoute.FTCRRouteLink>(nativeLinks.size());

        for (final FTCRRouteLinkImpl nativeLink : nativeLinks) {
            routeLinks.add(FTCRRouteLinkImpl.linkConverter.convert(nativeLink));
        }
        return routeLinks;
    }

    /**
     * Gets the route warnings.
     *
     * @return the route warnings
     */
    public List<FTCRRouteWarning> getWarnings() {
        return FTCRRouteWarningImpl.create(getWarningsNative());
    }

    /**
     * Gets the language that was used to create this route.
     *
     * @return the language
     */
    public native String getLanguageNative();

    /**
     * Gets the bounding box containing the route.
     *
     * @return the bounding box
     */
    public GeoBoundingBox getBoundingBox() {
        return GeoBoundingBoxImpl.create(getBoundingBoxNative());
    }

    private native GeoBoundingBoxImpl getBoundingBoxNative();

    public static FTCRRoute wrapRoute(FTCRRouteImpl routeImpl) {
        // Null stays null instead of going through the converter.
        return routeImpl != null ? routeConverter.convert(routeImpl) : null;
    }

    public static FTCRRouteImpl getRouteImpl(FTCRRoute route) {
        return routeCache.get(route);
    }

    public static List<FTCRRoute> wrapRoutes(FTCRRouteImpl[] routeImpls) {
        // Null or empty input yields an immutable empty list. A null element becomes a null entry,
        // since wrapRoute passes it through.
        if (routeImpls == null || routeImpls.length == 0) {
            return Collections.emptyList();
        }
        ArrayList<FTCRRoute> routes = new ArrayList<FTCRRoute>(routeImpls.length);
        for (FTCRRouteImpl routeImpl : routeImpls) {
            routes.add(FTCRRouteImpl.wrapRoute(routeImpl));
        }
        return routes;
    }

}
