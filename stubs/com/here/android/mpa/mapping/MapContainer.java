// Stand-in for the HERE SDK's MapContainer (not served): a map object that holds other map objects.
package com.here.android.mpa.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds child map objects in a synchronized list, refusing null, itself and duplicates;
 * getAllMapObjects returns a copy.
 */
public class MapContainer extends MapObject {
    private final List<MapObject> objects = new ArrayList<>();

    public MapContainer() {
    }

    public synchronized boolean addMapObject(MapObject object) {
        if (object == null || object == this || objects.contains(object)) {
            return false;
        }
        return objects.add(object);
    }

    public synchronized boolean removeMapObject(MapObject object) {
        return objects.remove(object);
    }

    public synchronized boolean removeAllMapObjects() {
        objects.clear();
        return true;
    }

    public synchronized List<MapObject> getAllMapObjects() {
        return new ArrayList<>(objects);
    }
}
