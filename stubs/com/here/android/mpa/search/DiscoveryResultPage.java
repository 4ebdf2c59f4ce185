// Stand-in for the HERE SDK's DiscoveryResultPage (not served): one page of search hits.
package com.here.android.mpa.search;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryResultPage {
    private final List<PlaceLink> placeLinks;

    DiscoveryResultPage(List<PlaceLink> placeLinks) {
        this.placeLinks = new ArrayList<>(placeLinks);
    }

    public List<PlaceLink> getPlaceLinks() {
        return new ArrayList<>(placeLinks);
    }
}
