/*
 * Java-side handle to one link of a native route: it holds a native pointer, reads all link data
 * from native code on demand, and releases the native object in finalize. linkConverter is set
 * through setConverter and is used by FTCRRouteImpl to wrap each of these objects as a public
 * FTCRRouteLink.
 */
package com.nokia.maps;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.ftcr.FTCRRoute;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.annotation.HybridPlusNative;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@HybridPlus
public class FTCRRouteLinkImpl extends BaseNativeObject {
    static TypeConverter<FTCRRoute.FTCRRouteLink, FTCRRouteLinkImpl> linkConverter;

    static {
        NativeClassRegistrar.register(FTCRRoute.FTCRRouteLink.class);
    }

    /**
     * Instantiates a new FTCR route link impl.
     *
     * @param nativeptr the native pointer
     */
    @HybridPlusNative
    public FTCRRouteLinkImpl(long nativeptr) {
        this.nativeptr = nativeptr;
    }

    private native void destroyNative();

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        destroyNative();
    }

    public static void setConverter(TypeConverter<FTCRRoute.FTCRRouteLink, FTCRRouteLinkImpl> converter) {
        linkConverter = converter;
    }

    public native String getLinkIdNative();

    public native int getFunctionalClassNative();

    public native long getLengthNative();

    public native long getRemainTimeNative();

    public native long getRemainDistanceNative();

    private native GeoCoordinateImpl[] getGeometryNative();

    /**
     * The native coordinate array is converted to public GeoCoordinate objects and returned
     * read-only, so callers cannot change the list.
     */
    public List<GeoCoordinate> getGeometry() {
        final List<GeoCoordinate> geometryList = GeoCoordinateImpl.create(Arrays.asList(getGeometryNative()));
        return Collections.unmodifiableList(geometryList);
    }
}
