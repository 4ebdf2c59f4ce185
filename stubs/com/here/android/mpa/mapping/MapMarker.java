// Stand-in for the HERE SDK's MapMarker (not served): keeps coordinate, icon, title, description, anchor point and display flags.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/**
 * Keeps coordinate, icon, title, description, anchor point, decluttering flag and transparency as
 * plain fields that setters store unchecked; transparency starts at 1 and the two-argument
 * constructor keeps a null icon as given.
 */
public class MapMarker extends MapObject {
    private GeoCoordinate coordinate;
    private Image icon;
    private String title;
    private String description;
    private PointF anchorPoint;
    private boolean declutteringEnabled;
    private float transparency = 1f;

    /** A marker with the SDK's default icon (an empty image here: the stand-in draws nothing). */
    public MapMarker() {
        this.icon = new Image();
    }

    public MapMarker(GeoCoordinate coordinate, Image icon) {
        this.coordinate = coordinate;
        this.icon = icon;
    }

    public GeoCoordinate getCoordinate() { return coordinate; }
    public void setCoordinate(GeoCoordinate coordinate) { this.coordinate = coordinate; }
    public Image getIcon() { return icon; }
    public void setIcon(Image icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public PointF getAnchorPoint() { return anchorPoint; }
    public void setAnchorPoint(PointF anchorPoint) { this.anchorPoint = anchorPoint; }
    public boolean isDeclutteringEnabled() { return declutteringEnabled; }
    public void setDeclutteringEnabled(boolean enabled) { this.declutteringEnabled = enabled; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }
}
