// Stand-in for the HERE SDK's SearchRequest (not served): a text search over the places the stand-in holds: every word of the query
// must occur in a place's title or address; hits nearest the search centre first, at most the collection size, optionally one country.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class SearchRequest extends DiscoveryRequest {
    private final String query;
    private GeoCoordinate searchCenter;
    private AddressFilter addressFilter;

    public SearchRequest(String query) {
        this.query = query;
    }

    public SearchRequest setSearchCenter(GeoCoordinate center) {
        searchCenter = center;
        return this;
    }

    public SearchRequest setAddressFilter(AddressFilter filter) {
        addressFilter = filter;
        return this;
    }

    @Override
    DiscoveryResultPage answer() {
        String country = addressFilter != null ? addressFilter.getCountryCode() : null;
        return new DiscoveryResultPage(PlaceRegistry.search(query, searchCenter, country, getCollectionSize()));
    }
}
