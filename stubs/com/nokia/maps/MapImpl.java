// Stand-in for the HERE SDK's internal MapImpl (not served): the internal side of a Map, with a handle that names it.
package com.nokia.maps;

import com.here.android.mpa.mapping.Map;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MapImpl {
    private static final WeakHashMap<Map, MapImpl> IMPLS = new WeakHashMap<>();
    private static final ConcurrentHashMap<Long, WeakReference<Map>> BY_HANDLE = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private final long handle;

    private MapImpl(Map map) {
        handle = NEXT_HANDLE.getAndIncrement();
        BY_HANDLE.put(handle, new WeakReference<>(map));
    }

    /** The internal side of map, or null for null. */
    public static synchronized MapImpl get(Map map) {
        if (map == null) {
            return null;
        }
        MapImpl impl = IMPLS.get(map);
        if (impl == null) {
            impl = new MapImpl(map);
            IMPLS.put(map, impl);
        }
        return impl;
    }

    public long getMapHandle() {
        return handle;
    }

    static Map forHandle(long handle) {
        WeakReference<Map> ref = BY_HANDLE.get(handle);
        return ref != null ? ref.get() : null;
    }
}
