// Stand-in for the HERE SDK's MapPolyline (not served): keeps its polyline, line colour and width.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoPolyline;

public class MapPolyline extends MapObject {
    private GeoPolyline polyline;
    private int lineColor;
    private int lineWidth;

    public MapPolyline() {
    }

    public MapPolyline(GeoPolyline polyline) {
        this.polyline = polyline;
    }

    public GeoPolyline getPolyline() { return polyline; }
    public void setGeoPolyline(GeoPolyline polyline) { this.polyline = polyline; }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { this.lineColor = color; }
    public int getLineWidth() { return lineWidth; }
    public void setLineWidth(int width) { this.lineWidth = width; }
}
