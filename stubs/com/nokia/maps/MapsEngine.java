// Stand-in for the HERE SDK's internal MapsEngine (not served): holds the application context and initial map centre that MapEngine.init
// was given.
package com.nokia.maps;

import android.content.Context;

import com.here.android.mpa.common.GeoCoordinate;

public class MapsEngine {
    private static volatile Context appContext;
    private static volatile GeoCoordinate initialCenter;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static GeoCoordinate getInitialCenter() {
        return initialCenter;
    }

    public static void setInitialCenter(GeoCoordinate center) {
        initialCenter = center;
    }
}
