// Stand-in for the HERE SDK's MapObject (not served): base of user objects on a map; keeps z-index, visibility (also per zoom level), overlay type and a tag.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapObject extends ViewObject {
    static final int LEVELS = 21;

    private int zIndex;
    private boolean visible = true;
    private long visibleLevels = (1L << LEVELS) - 1;
    private MapOverlayType overlayType;
    private Object tag;

    @Override
    public Type getBaseType() {
        return Type.USER_OBJECT;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Shows the object at zoom levels from..to (inclusive). */
    public void setVisibleMask(int from, int to) {
        for (int level = Math.max(0, from); level <= Math.min(LEVELS - 1, to); level++) {
            visibleLevels |= 1L << level;
        }
    }

    /** Hides the object at zoom levels from..to (inclusive). */
    public void unsetVisibleMask(int from, int to) {
        for (int level = Math.max(0, from); level <= Math.min(LEVELS - 1, to); level++) {
            visibleLevels &= ~(1L << level);
        }
    }

    /** Shows (true) or hides (false) the object at every zoom level. */
    public void resetVisibleMask(boolean visible) {
        visibleLevels = visible ? (1L << LEVELS) - 1 : 0;
    }

    /** Whether the object shows at the given zoom level. */
    public boolean isVisibleAt(double zoomLevel) {
        int level = (int) Math.max(0, Math.min(LEVELS - 1, Math.floor(zoomLevel)));
        return visible && (visibleLevels & (1L << level)) != 0;
    }

    public void setOverlayType(MapOverlayType overlayType) {
        this.overlayType = overlayType;
    }

    public MapOverlayType getOverlayType() {
        return overlayType;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
