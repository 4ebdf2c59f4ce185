// Stand-in for the HERE SDK's MapCircle (not served): keeps centre, radius (metres), colours and line width.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * Only stores its values, and unlike the HERE SDK class it has no setters for radius or centre.
 */
public class MapCircle extends MapObject {
    private double radius;
    private GeoCoordinate center;
    private int fillColor;
    private int lineColor;
    private int lineWidth;

    public MapCircle(double radius, GeoCoordinate center) {
        this.radius = radius;
        this.center = center;
    }

    public double getRadius() { return radius; }
    public GeoCoordinate getCenter() { return center; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { this.lineColor = color; }
    public int getLineWidth() { return lineWidth; }
    public void setLineWidth(int width) { this.lineWidth = width; }
}
