// Stand-in for the HERE SDK's AddressFilter (not served): limits a search to one country (ISO 3166 alpha-3 code).
package com.here.android.mpa.search;

public class AddressFilter {
    private String countryCode;

    public AddressFilter() {
    }

    public AddressFilter setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
