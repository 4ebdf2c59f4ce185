/*
 * Turns a JSON object's pictures array into Serializable Picture entries, each with its URL,
 * localized description and thumbnail list; null input gives null.
 */
package app.poi.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.routing.AppUtils;

public final class PictureList implements Serializable
{
	public ArrayList<Picture> pictures;

	public static PictureList parsePictures(JSONObject json)
	{
		if (json == null) return null;

		PictureList pictureList = new PictureList();

		try
		{
			JSONArray jsonArray = json.getJSONArray("pictures");

			// An empty array leaves pictures null, not an empty list. A missing pictures key
			// throws, and the catch likewise returns a list whose pictures is null.
			if (jsonArray != null && jsonArray.length() > 0)
			{
				pictureList.pictures = new ArrayList<>(jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject item = jsonArray.getJSONObject(i);

					if (item != null)
					{
						Picture picture = new Picture();
						// id and name are read only so that a missing key throws. Any such missing
						// required key stops parsing, keeping the pictures already added and
						// dropping the rest.
						item.getString("id");
						picture.url = item.getString("url");
						item.getString("name");
						picture.description = AppUtils.getLocalizedText(item.getJSONObject("description"));

						JSONObject owner = item.getJSONObject("owner");
						owner.optString("name");
						owner.optString("website");

						JSONArray thumbs = item.getJSONArray("thumbnails");

						if (thumbs != null && thumbs.length() > 0)
						{
							picture.thumbnails = new ArrayList<>(thumbs.length());

							for (int j = 0; j < thumbs.length(); j++)
							{
								JSONObject thumbItem = thumbs.getJSONObject(j);

								if (thumbItem != null)
								{
									Thumbnail thumb = new Thumbnail();
									thumb.url = thumbItem.getString("url");
									thumbItem.getString("key");
									thumbItem.getString("max_height");
									thumb.width = thumbItem.getString("max_width");
									// Only cropped equal to 1 counts as true; width holds
									// max_width as a string.
									thumb.cropped = (thumbItem.getInt("cropped") == 1);
									picture.thumbnails.add(thumb);
								}
							}
						}

						pictureList.pictures.add(picture);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return pictureList;
	}

	public static final class Picture implements Serializable
	{
		public String url;
		public String description;
		public ArrayList<Thumbnail> thumbnails;
	}

	public static final class Thumbnail implements Serializable
	{
		public String url;
		public String width;
		public boolean cropped;
	}
}
