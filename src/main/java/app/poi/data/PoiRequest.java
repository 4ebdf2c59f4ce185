/*
 * Collects the values for a POI query and turns them into an ordered list of name/value pairs.
 */
package app.poi.data;

import java.util.ArrayList;

public final class PoiRequest {
    public String attributes;
    public String catId;
    public String groupId;
    public String since;
    public String limit = "0";
    public String externalSource;
    public String extraKey;
    public String extraValue;

    public void selectAll() {
        attributes = "all";
    }

    public void resetLimit() {
        limit = "0";
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    /**
     * Always emits the fixed keys in the same order, with search, poitype, poismerged and offset
     * passed with null values. since is added only when set, and the extra pair only when extraKey
     * is set, even if extraValue is null.
     */
    public ArrayList<NameValue> buildParams() {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("attributes", attributes));
        params.add(new NameValue("catid", catId));
        params.add(new NameValue("search[value]", null));
        params.add(new NameValue("search[lang]", null));
        params.add(new NameValue("poitype", null));
        params.add(new NameValue("poismerged", null));
        params.add(new NameValue("groupid", groupId));
        params.add(new NameValue("offset", null));
        if (since != null)
            params.add(new NameValue("since", since));
        params.add(new NameValue("limit", limit));
        params.add(new NameValue("external_id[source]", externalSource));
        if (extraKey != null) {
            params.add(new NameValue(extraKey, extraValue));
        }
        return params;
    }
}
