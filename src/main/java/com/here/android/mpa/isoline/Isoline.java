/*
 * Holds one isoline result: the reachable polygons and the polylines that connect them, both read
 * from the wrapped IsolineImpl. Unlike the sibling wrappers, the constructor is public and the
 * impl may be null, and equals and hashCode both handle that case. The static block registers
 * callbacks so the impl side can unwrap and wrap these objects. IsolineComponentConnection is a
 * plain value type that links two component indices with a polyline.
 */
package com.here.android.mpa.isoline;

import com.here.android.mpa.common.GeoPolygon;
import com.here.android.mpa.common.GeoPolyline;
import com.nokia.maps.IsolineImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.NativeObjectCache;
import com.nokia.maps.TypeConverter;

import java.util.List;

/**
 * A container class for the result of the isoline calculation.
 * IsolineRouter calculates isolines based on the IsolinePlan given to the isoline calculation.
 */
@HybridPlus
public class Isoline {
    private final IsolineImpl impl;
    public Isoline(IsolineImpl impl) {
        this.impl = impl;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null )
            return false;
        // An exact class match is used because the class is not final, so a subclass instance
        // never equals a plain Isoline.
        if (Isoline.class != o.getClass())
        {
            return false;
        }
        Isoline anotherObject  = (Isoline)o;
        // Two wrappers with null impls are equal, which matches hashCode returning 0 for both.
        if (this.impl == null){
            return anotherObject.impl == null;
        }

        return this.impl.equals(anotherObject.impl);
    }

    public static IsolineImpl getImpl(Isoline obj) {
        return obj.impl;
    }

    @HybridPlus
    public List<IsolineComponentConnection> getComponentConnections() {
        return impl.getComponentConnections();
    }

    @HybridPlus
    public List<GeoPolygon> getComponents() {
        return impl.getComponents();
    }

    @Override
    public int hashCode() {
        // A null impl hashes to 0, consistent with equals treating two null impls as equal.
        return impl == null ? 0 : impl.hashCode();
    }

    static {
        IsolineImpl.setAccessors(new NativeObjectCache<Isoline, IsolineImpl>() {
            @Override
            public IsolineImpl get(Isoline object) {
                return getImpl(object);
            }
        },new TypeConverter<Isoline, IsolineImpl>() {
            @Override
            public Isoline convert(IsolineImpl object) {
                // A null impl converts to null instead of a wrapper holding null.
                if (null != object)
                    return new Isoline (object);
                else
                    return null;
            }
        });
    }


    /**
     * Its fields are public and mutable, and equals and hashCode read them on each call. Changing
     * a field after storing the object in a hash set therefore changes its hash.
     */
    @HybridPlus
    public static final class IsolineComponentConnection {
        /**
         * The index of the input component where the Polyline starts from
         */
        public int from;

        /**
         * The polyline located between two input GeoPolygon objects
         */
        public GeoPolyline shape;

        /**
         * The index of the input component where the Polyline goes to
         */
        public int to;

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (IsolineComponentConnection.class != obj.getClass()) {
                return false;
            }

            final IsolineComponentConnection other = (IsolineComponentConnection) obj;

            // The int indices are compared first, so a mismatch returns before the shape
            // comparison.
            if (this.from != other.from) {
                return false;
            }

            if (this.to != other.to) {
                return false;
            }

            // Compares shapes null-safely: two null shapes are equal, and a null shape never
            // equals a non-null one.
            return shape == null ? other.shape == null : shape.equals(other.shape);
        }

        @Override
        public int hashCode() {
            // Example: from=1, to=2 and a null shape give 31*1+1=32, then 31*32+2=994, then
            // 31*994+0=30814.
            final int prime = 31;
            int result = 1;
            result = prime * result + from;
            result = prime * result + to;
            return prime * result + (shape == null ? 0 : shape.hashCode());
        }
    }

}
