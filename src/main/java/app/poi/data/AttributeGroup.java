/*
 * Turns one attribute group JSON object into an AttributeGroup with its name and an ordered list
 * of ReviewAttribute entries, including each entry's nested settings. fromJson walks the
 * attributes array, fills one ReviewAttribute per element and appends it to the group. Any
 * exception during parsing discards the whole group and yields null, so a caller gets either a
 * fully parsed group or nothing.
 */
package app.poi.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AttributeGroup {
  public String name;
  public ArrayList<ReviewAttribute> attributes;

  public static AttributeGroup fromJson(JSONObject attributeGroupJson) {
    if(attributeGroupJson == null) {
      return null;
    }

    AttributeGroup group = new AttributeGroup();

    try {
      int id = attributeGroupJson.getInt("id");
      String idName = attributeGroupJson.getString("id_name");
      group.name = attributeGroupJson.getString("name");

      // A literal "null" in any letter case becomes an empty name, e.g. "NULL" gives "".
      if (group.name.compareToIgnoreCase("null") == 0) {
        group.name = "";
      }

      JSONArray attributesJson = attributeGroupJson.getJSONArray("attributes");

      if (attributesJson != null) {
        group.attributes = new ArrayList<>(attributesJson.length());

        for (int i = 0; i < attributesJson.length(); i++) {

          ReviewAttribute attribute = new ReviewAttribute();
          JSONObject attributeJson = attributesJson.getJSONObject(i);

          if (attributeJson != null) {

            attribute.id = attributeJson.getInt("id");
            String id_name = attributeJson.getString("id_name");
            attribute.poiNode = attributeJson.getString("poi_node");
            String desc = attributeJson.getString("description");

            attribute.name = attributeJson.getString("name");
            if (attribute.name.compareToIgnoreCase("null") == 0) {
              attribute.name = "";
            }

            JSONObject attSettingsJson = attributeJson.getJSONObject("settings");

            if (attSettingsJson != null) {
              attribute.settings.type = attSettingsJson.getString("type");
              // Settings flags arrive as integers and only the value 1 counts as true, so 0 and 2
              // both give false.
              attribute.settings.wordWrapSupported = (attSettingsJson.getInt("word_wrap_supported") == 1);
              attribute.settings.inputRequired = (attSettingsJson.getInt("input_required") == 1);
            }
            group.attributes.add(attribute);
          }
        }
        return group;
      }
    }
    catch (Exception error) {
    }
    return null;
  }
}
