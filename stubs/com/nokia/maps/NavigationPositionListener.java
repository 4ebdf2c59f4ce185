// Stand-in for the HERE SDK's internal NavigationPositionListener (not served): lets guidance adjust the position a map follows.
package com.nokia.maps;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;

public interface NavigationPositionListener {
    void onNavigationEvent(NavigationEventData data);

    GeoCoordinate getAdjustedCoordinate(GeoPosition rawPosition);

    boolean isMapReady(GeoPosition rawPosition);
}
