/*
 * Per-POI bundle of map objects: a marker, an optional label marker and optional extra objects,
 * plus a flag saying whether they are currently on the map.
 */
package app.markers;

import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import java.util.ArrayList;

public final class MarkerGroup {
    public boolean onMap;
    public ArrayList<MapObject> objects;
    public final int id;
    public MapMarker marker;
    public MapMarker labelMarker;
    
    public MarkerGroup(int id) {
        this.onMap = false;
        this.marker = null;
        this.labelMarker = null;
        this.objects = null;
        this.id = id;
    }
    
    /**
     * Returns false when objects is null or empty.
     */
    public final boolean hasObjects(){
        ArrayList<MapObject> objects = this.objects;
        return objects != null && !objects.isEmpty();
    }
}
