// Stand-in for the HERE SDK's MapGesture (not served): keeps gesture listeners by priority; tap and longPress (stand-in hooks, there is no
// touch rendering) hand a screen point to them as the map's gesture handling does, with the markers found at that point.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapGesture {
    public interface OnGestureListener {
        boolean onTapEvent(PointF point);

        boolean onLongPressEvent(PointF point);

        boolean onMapObjectsSelected(List<ViewObject> objects);

        void onPanStart();

        void onMultiFingerManipulationStart();

        void onMultiFingerManipulationEnd();

        class OnGestureListenerAdapter implements OnGestureListener {
            public OnGestureListenerAdapter() {
            }

            @Override
            public boolean onTapEvent(PointF point) {
                return false;
            }

            @Override
            public boolean onLongPressEvent(PointF point) {
                return false;
            }

            @Override
            public boolean onMapObjectsSelected(List<ViewObject> objects) {
                return false;
            }

            @Override
            public void onPanStart() {
            }

            @Override
            public void onMultiFingerManipulationStart() {
            }

            @Override
            public void onMultiFingerManipulationEnd() {
            }
        }
    }

    /** Distance in pixels within which a tap selects a marker. */
    private static final float HIT_RADIUS = 24f;

    private static final class Entry {
        final OnGestureListener listener;
        final int priority;

        Entry(OnGestureListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    private final List<Entry> entries = new CopyOnWriteArrayList<>();
    private Map map;

    void setMap(Map map) {
        this.map = map;
    }

    /** Adds a listener; listeners with a higher priority hear of a gesture first. */
    public synchronized void addOnGestureListener(OnGestureListener listener, int priority, boolean allowDefaultHandling) {
        int i = 0;
        while (i < entries.size() && entries.get(i).priority >= priority) {
            i++;
        }
        entries.add(i, new Entry(listener, priority));
    }

    /** Stand-in hook: a tap at a screen point. Returns whether a listener consumed it. */
    public boolean tap(PointF point) {
        // The objects under the finger when it tapped, before the tap listeners change the map.
        List<ViewObject> hit = objectsAt(point);
        for (Entry e : entries) {
            if (e.listener.onTapEvent(point)) {
                return true;
            }
        }
        if (!hit.isEmpty()) {
            for (Entry e : entries) {
                if (e.listener.onMapObjectsSelected(hit)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stand-in hook: a long press at a screen point. Returns whether a listener consumed it. */
    public boolean longPress(PointF point) {
        for (Entry e : entries) {
            if (e.listener.onLongPressEvent(point)) {
                return true;
            }
        }
        return false;
    }

    private List<ViewObject> objectsAt(PointF point) {
        List<ViewObject> hit = new ArrayList<>();
        if (map != null) {
            collect(map.getMapObjects(), point, hit);
        }
        return hit;
    }

    private void collect(List<MapObject> objects, PointF point, List<ViewObject> hit) {
        for (MapObject object : objects) {
            if (!object.isVisibleAt(map.getZoomLevel())) {
                continue;
            }
            if (object instanceof MapContainer) {
                collect(((MapContainer) object).getAllMapObjects(), point, hit);
            } else if (object instanceof MapMarker && ((MapMarker) object).getCoordinate() != null) {
                PointF p = map.geoToPixel(((MapMarker) object).getCoordinate());
                if (Math.hypot(p.x - point.x, p.y - point.y) <= HIT_RADIUS) {
                    hit.add(object);
                }
            }
        }
    }
}
