// Stand-in for the HERE SDK's PositionIndicator (not served): keeps the own-position marker's image and display flags.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

/**
 * Stores the marker image, flags and z-index only and draws nothing, unlike the HERE SDK, whose
 * indicator marks the position on the map.
 */
public class PositionIndicator {
    private boolean visible;
    private boolean accuracyIndicatorVisible;
    private boolean smoothPositionChange;
    private Image marker;
    private int zIndex;

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isAccuracyIndicatorVisible() { return accuracyIndicatorVisible; }
    public void setAccuracyIndicatorVisible(boolean visible) { this.accuracyIndicatorVisible = visible; }
    public boolean isSmoothPositionChange() { return smoothPositionChange; }
    public void setSmoothPositionChange(boolean smooth) { this.smoothPositionChange = smooth; }
    public Image getMarker() { return marker; }
    public void setMarker(Image marker) { this.marker = marker; }
    public int getZIndex() { return zIndex; }
    public void setZIndex(int zIndex) { this.zIndex = zIndex; }
}
