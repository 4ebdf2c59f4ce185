// Stand-in for the HERE SDK's MapPolygon (not served): keeps its polygon, colours and line width.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoPolygon;

/**
 * Holds a polygon fixed at construction; fill colour, line colour and line width start at zero.
 */
public class MapPolygon extends MapObject {
    private final GeoPolygon polygon;
    private int fillColor;
    private int lineColor;
    private int lineWidth;

    public MapPolygon(GeoPolygon polygon) {
        this.polygon = polygon;
    }

    public GeoPolygon getGeoPolygon() { return polygon; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { this.lineColor = color; }
    public int getLineWidth() { return lineWidth; }
    public void setLineWidth(int width) { this.lineWidth = width; }
}
