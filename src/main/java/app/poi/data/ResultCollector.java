/*
 * Visitor that appends each POI to the caller's list, not a copy, and returns true from both
 * callbacks, ignoring page details.
 */
package app.poi.data;

import java.util.ArrayList;

// Collects every visited POI into the given list
public final class ResultCollector implements PoiApiClient.PoiVisitor
{
	public final ArrayList items;

	public ResultCollector(ArrayList items)
    {
		this.items = items;
	}

	@Override
	public boolean onPoi(CampingPoi poi, Object cookie)
    {
		items.add(poi);
		return true;
	}

	@Override
	public boolean onPage(int index, int offset, int count, String next, Object cookie)
    {
		return true;
	}
}
