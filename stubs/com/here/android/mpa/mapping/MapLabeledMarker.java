// Stand-in for the HERE SDK's MapLabeledMarker (not served): a marker that keeps a label text per language and a font scale.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

import java.util.HashMap;

public class MapLabeledMarker extends MapMarker {
    private final HashMap<String, String> labels = new HashMap<>();
    private float fontScalingFactor = 1f;

    public MapLabeledMarker(GeoCoordinate coordinate) {
        super(coordinate, null);
    }

    public MapLabeledMarker(GeoCoordinate coordinate, Image icon) {
        super(coordinate, icon);
    }

    public void setLabelText(String language, String text) {
        labels.put(language, text);
    }

    public String getLabelText(String language) {
        return labels.get(language);
    }

    public void setFontScalingFactor(float factor) {
        this.fontScalingFactor = factor;
    }

    public float getFontScalingFactor() {
        return fontScalingFactor;
    }
}
