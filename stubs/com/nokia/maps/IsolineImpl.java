// Stand-in for the HERE SDK's internal IsolineImpl (not served): the polygons of one isoline and the connections between them.
package com.nokia.maps;

import com.here.android.mpa.common.GeoPolygon;
import com.here.android.mpa.isoline.Isoline;


import java.util.ArrayList;
import java.util.List;

public class IsolineImpl {
    static NativeObjectCache<Isoline, IsolineImpl> cache;
    static TypeConverter<Isoline, IsolineImpl> converter;

    private final List<GeoPolygon> components;
    private final List<Isoline.IsolineComponentConnection> connections;

    public IsolineImpl(List<GeoPolygon> components, List<Isoline.IsolineComponentConnection> connections) {
        this.components = new ArrayList<>(components);
        this.connections = new ArrayList<>(connections);
    }

    public static void setAccessors(NativeObjectCache<Isoline, IsolineImpl> c, TypeConverter<Isoline, IsolineImpl> t) {
        cache = c;
        converter = t;
    }

    public List<GeoPolygon> getComponents() {
        return new ArrayList<>(components);
    }

    public List<Isoline.IsolineComponentConnection> getComponentConnections() {
        return new ArrayList<>(connections);
    }
}
