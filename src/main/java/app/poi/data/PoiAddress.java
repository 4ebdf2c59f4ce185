/*
 * Holds the postal address of a point of interest and builds it from an API JSON object. The
 * nested JsonParser reads country first, then zip, street and house number through
 * AppUtils.nullIfNullString, and the city through AppUtils.getLocalizedText. An exception keeps
 * whatever fields were set before it. Every field starts as an empty string except city, which
 * stays null unless the JSON holds a city object, so equals and hashCode treat city as nullable.
 */
package app.poi.data;

import java.io.Serializable;

import org.json.JSONObject;

import app.routing.AppUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Poi Api Address
 */
public final class PoiAddress implements Serializable {
  public String street = "";
  public String zip = "";
  public String houseNo = "";
  public String country = "";
  public String city = null;

  /**
   * The int argument is ignored, so both constructors leave the field defaults.
   */
  public PoiAddress(int i) {
  }

  public PoiAddress() {
    this(0);
  }

  public final String getStreet() {
    return this.street;
  }

  public final String getZip() {
    return this.zip;
  }

  public final String getHouseNo() {
    return this.houseNo;
  }

  public final String getCountry() {
    return this.country;
  }

  public final String getCity() {
    return this.city;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PoiAddress)) {
      return false;
    }
    PoiAddress r = (PoiAddress) o;
    if (!Intrinsics.areEqual(this.street, r.street)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.zip, r.zip)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.houseNo, r.houseNo)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.country, r.country)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.city, r.city)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Standard factor-31 combination of all five fields, in which a null city contributes 0.
    int result = (((this.street.hashCode() * 31 + this.zip.hashCode()) * 31 + this.houseNo.hashCode()) * 31 + this.country.hashCode()) * 31 + (this.city == null ? 0 : this.city.hashCode());
    return result;
  }

  @Override
  public final String toString() {
    return "PoiApiAddress(mStreet=" + this.street + ", mZip=" + this.zip + ", mHouse_No=" + this.houseNo + ", mCountry=" + this.country + ", city=" + this.city + ')';
  }

  public static final class JsonParser {
    public static PoiAddress fromJson(JSONObject jsonObject) {
      PoiAddress address = null;
      if (jsonObject == null) {
        return null;
      }
      address = new PoiAddress(0);
      try {
        // getString throws for a missing key, so JSON without a country returns an address with
        // every field still at its default.
        String s = AppUtils.nullIfNullString(jsonObject.getString("country"));
        // Kotlin null check: a null value throws here, so parsing stops with country still empty.
        Intrinsics.checkNotNullExpressionValue(s, "getStr(jsonObject.getString(\"country\"))");
        address.country = s;
        // isNull is true for a missing key and for an explicit JSON null, so in either case the
        // field keeps its empty default.
        if (!jsonObject.isNull("zip")) {
          String s2 = AppUtils.nullIfNullString(jsonObject.optString("zip"));
          Intrinsics.checkNotNullExpressionValue(s2, "getStr(jsonObject.optString(\"zip\"))");
          address.zip = s2;
        }
        if (!jsonObject.isNull("street")) {
          String s3 = AppUtils.nullIfNullString(jsonObject.optString("street"));
          Intrinsics.checkNotNullExpressionValue(s3, "getStr(jsonObject.optString(\"street\"))");
          address.street = s3;
        }
        if (!jsonObject.isNull("house_no")) {
          String s4 = AppUtils.nullIfNullString(jsonObject.optString("house_no"));
          Intrinsics.checkNotNullExpressionValue(s4, "getStr(jsonObject.optString(\"house_no\"))");
          address.houseNo = s4;
        }
        // The city arrives as a nested object and is reduced to a single localized text.
        if (!jsonObject.isNull("city")) {
          JSONObject cityObject = jsonObject.getJSONObject("city");
          address.city = AppUtils.getLocalizedText(cityObject);
        }
      }
      catch (Exception e) {
        // keep the fields parsed so far
      }
      return address;
    }
  }
}
