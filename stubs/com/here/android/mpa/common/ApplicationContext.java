// Stand-in for the HERE SDK's ApplicationContext (not served): keeps the Android context, app id/token, licence key and initial map centre.
package com.here.android.mpa.common;

import android.content.Context;

public class ApplicationContext {
    private final Context context;
    private String appId;
    private String appToken;
    private String licenseKey;
    private GeoCoordinate mapCenter;

    public ApplicationContext(Context context) {
        this.context = context;
    }

    public void setAppIdCode(String appId, String appToken) {
        this.appId = appId;
        this.appToken = appToken;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setMapCenter(double latitude, double longitude) {
        this.mapCenter = new GeoCoordinate(latitude, longitude);
    }

    public Context getContext() { return context; }
    public String getAppId() { return appId; }
    public String getAppToken() { return appToken; }
    public String getLicenseKey() { return licenseKey; }
    /** The centre set by setMapCenter, or null. */
    public GeoCoordinate getMapCenter() { return mapCenter; }
}
