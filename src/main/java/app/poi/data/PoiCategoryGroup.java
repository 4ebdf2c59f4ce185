/*
 * Parses a tree of category groups from JSON and can copy it. parseGroups reads list.groups and
 * hands each entry to parseGroup, which calls itself for nested "groups". Each group keeps its id,
 * a map of names in six languages, the URL and modified stamp of its standard icon, and one
 * setting per category.
 */
package app.poi.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiCategoryGroup {
    public ArrayList<CategorySetting> categories;
    public final HashMap names;
    public String id;
    public String iconUrl;
    public String modified;
    public ArrayList<PoiCategoryGroup> groups;

    /**
     * Returns null when any step throws, for example when "list" or "total" is missing. It also
     * returns null when the groups array is empty, because the list is then never created.
     */
    public static ArrayList<PoiCategoryGroup> parseGroups(JSONObject json) {

        ArrayList<PoiCategoryGroup> groups = null;
        try {
            final JSONObject list = json.getJSONObject("list");
            final JSONArray jGroups = list.getJSONArray("groups");

            if (jGroups != null && jGroups.length() > 0) {
                // The value of "total" is used only as the initial capacity of the list.
                groups = new ArrayList<>(list.getInt("total"));
                for (int g = 0; g < jGroups.length(); g++) {
                    groups.add(PoiCategoryGroup.parseGroup(jGroups.getJSONObject(g)));
                }
            }

        } catch (Exception ex) {
          ex.toString();
          return null;
        }
        return groups;
    }

    /**
     * Always returns a group object. Null input gives an empty group. When a JSONException stops
     * parsing partway, the fields set up to that point are kept; for example, a missing "fr" name
     * leaves only "de" and "en" in names, with no icon, categories or subgroups.
     */
    public static PoiCategoryGroup parseGroup(JSONObject jGroup) {

        final PoiCategoryGroup group = new PoiCategoryGroup();
        if (jGroup != null) {
            try {
                group.id = jGroup.getString("id");

                final JSONObject groupName = jGroup.getJSONObject("name");
                group.names.put("de", groupName.getString("de"));
                group.names.put("en", groupName.getString("en"));
                group.names.put("fr", groupName.getString("fr"));
                group.names.put("es", groupName.getString("es"));
                group.names.put("it", groupName.getString("it"));
                group.names.put("nl", groupName.getString("nl"));

                final JSONObject groupIcons = jGroup.getJSONObject("icons");
                final JSONObject standardIcon = groupIcons.getJSONObject("standard");
                group.iconUrl = standardIcon.getString("url");
                group.modified = standardIcon.getString("modified");

                final JSONArray jCategories = jGroup.getJSONArray("categories");
                for (int c = 0; c < jCategories.length(); c++) {
                    final JSONObject jCategory = jCategories.getJSONObject(c);
                    final CategorySetting setting = new CategorySetting();
                    setting.id = jCategory.getInt("id");

                    // Settings are optional. When they are absent, readable stays null, meaning
                    // unknown; when present, it is true only if rights.readable equals 1.
                    final JSONObject jSettings = jCategory.optJSONObject("settings");
                    if (jSettings != null) {
                        final JSONObject jPois = jSettings.getJSONObject("pois");
                        final JSONObject jRights = jPois.getJSONObject("rights");
                        setting.readable = jRights.getInt("readable") == 1;
                        // read but not stored
                        jRights.getInt("editable");
                    } else {
                        setting.readable = null;
                    }

                    group.categories.add(setting);
                }

                // Subgroups are parsed recursively. groups stays null when the key is missing or
                // the array is empty.
                if (jGroup.has("groups")) {
                    final JSONArray jGroups = jGroup.getJSONArray("groups");
                    if (jGroups != null && jGroups.length() > 0) {
                        final ArrayList<PoiCategoryGroup> list = new ArrayList<>(jGroups.length());
                        for (int g = 0; g < jGroups.length(); g++) {
                            list.add(PoiCategoryGroup.parseGroup(jGroups.getJSONObject(g)));
                        }
                        group.groups = list;
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return group;
    }

    /**
     * Categories and names start out empty, while groups starts out null.
     */
    public PoiCategoryGroup() {
        categories = new ArrayList<>();
        names = new HashMap();
    }

    /**
     * Builds new category and subgroup lists and a new names map, and copies subgroups
     * recursively. The CategorySetting objects themselves are shared, so changing a setting in the
     * copy also changes it in the original.
     */
    public final PoiCategoryGroup copy() {

        final PoiCategoryGroup category = new PoiCategoryGroup();
        category.categories = new ArrayList<>(categories);
        category.names.putAll(names);
        category.id = id;
        category.iconUrl = iconUrl;
        category.modified = modified;
        if (groups != null) {
            category.groups = new ArrayList<>(groups.size());
            for (final PoiCategoryGroup g : groups) {
                category.groups.add(g.copy());
            }
        }

        return category;
    }

    public static final class CategorySetting {
        public Integer id;
        public Boolean readable;

        public CategorySetting() {
        }

    }

}
