// Stand-in for the HERE SDK's MapOverlayType (not served): the drawing layer of a map object.
package com.here.android.mpa.mapping;

public enum MapOverlayType {
    ROAD_OVERLAY, FOREGROUND_OVERLAY
}
