/*
 * Copies the de, en, fr, it and es entries of a JSON name object into translations, keyed by
 * language code. id, price and google_play_store.id are read first only as checks; if any is
 * missing, the exception leaves translations empty.
 */
package app.poi.data;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalizedNames
{
	public final HashMap translations = new HashMap();

	public static LocalizedNames fromJson(JSONObject details)
	{
		LocalizedNames instance = new LocalizedNames();

		try
        {
			details.getString("id");
			details.getDouble("price");
			details.getJSONObject("google_play_store").getString("id");
			JSONObject name = details.getJSONObject("name");

			HashMap translations = instance.translations;
			// optString stores "" for a language absent from name.
			translations.put("de", name.optString("de"));
			translations.put("en", name.optString("en"));
			translations.put("fr", name.optString("fr"));
			translations.put("it", name.optString("it"));
			translations.put("es", name.optString("es"));
		}
        catch (JSONException e)
        {
			e.printStackTrace();
		}

		return instance;
	}
}
