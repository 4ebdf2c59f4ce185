// Stand-in for the HERE SDK's search Address (not served): a postal address (country code as ISO 3166 alpha-3, e.g. DEU).
package com.here.android.mpa.search;

public class Address {
    private final String street;
    private final String houseNumber;
    private final String postalCode;
    private final String city;
    private final String countryCode;
    private final String countryName;

    /** Stand-in constructor. */
    public Address(String street, String houseNumber, String postalCode, String city, String countryCode, String countryName) {
        this.street = nonNull(street);
        this.houseNumber = nonNull(houseNumber);
        this.postalCode = nonNull(postalCode);
        this.city = nonNull(city);
        this.countryCode = nonNull(countryCode);
        this.countryName = nonNull(countryName);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    public String getStreet() { return street; }
    public String getHouseNumber() { return houseNumber; }
    public String getPostalCode() { return postalCode; }
    public String getCity() { return city; }
    public String getCountryCode() { return countryCode; }
    public String getCountryName() { return countryName; }

    /** The address as lines: street and number, postal code and city, country. */
    String[] lines() {
        return new String[]{(street + " " + houseNumber).trim(), (postalCode + " " + city).trim(), countryName};
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (String line : lines()) {
            if (!line.isEmpty()) {
                b.append(b.length() > 0 ? ", " : "").append(line);
            }
        }
        return b.toString();
    }
}
