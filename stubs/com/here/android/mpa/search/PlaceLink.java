// Stand-in for the HERE SDK's PlaceLink (not served): a search hit: title, position and vicinity (address lines joined by <br/>).
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class PlaceLink {
    final PlaceRegistry.Entry entry;

    PlaceLink(PlaceRegistry.Entry entry) {
        this.entry = entry;
    }

    public String getTitle() {
        return entry.title;
    }

    public GeoCoordinate getPosition() {
        return new GeoCoordinate(entry.position);
    }

    public String getVicinity() {
        StringBuilder b = new StringBuilder();
        for (String line : entry.address.lines()) {
            if (!line.isEmpty()) {
                b.append(b.length() > 0 ? "<br/>" : "").append(line);
            }
        }
        return b.toString();
    }
}
