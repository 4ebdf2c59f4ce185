// Stand-in for the HERE SDK's AutoSuggestPlace (not served): a suggested place whose details can be requested.
package com.here.android.mpa.search;

public class AutoSuggestPlace extends AutoSuggest {
    private final PlaceRegistry.Entry entry;

    AutoSuggestPlace(PlaceRegistry.Entry entry) {
        super(entry.title);
        this.entry = entry;
    }

    public PlaceRequest getPlaceDetailsRequest() {
        return new PlaceRequest(entry);
    }
}
