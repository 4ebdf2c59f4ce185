/*
 * Collects the POIs delivered page by page and sorts them into the owner overlay's polylines,
 * per-category lists in routesById, and the shared pending and selected lists. The first page
 * clears whatever the previous load left. A page that reaches the total count appends true to
 * completions. Both callbacks return false and skip all work while the map engine is not
 * initialized.
 */
package app.routing;

import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.MapEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RouteEventListener implements PoiApiClient.PoiVisitor
{
	public final HashMap routesById;
	public final ArrayList completions;
	public final RouteOverlay2 owner;

	public RouteEventListener(RouteOverlay2 owner, HashMap routesById, ArrayList completions)
	{
		this.owner = owner;
		this.routesById = routesById;
		this.completions = completions;
	}

	@Override
	public final boolean onPoi(CampingPoi poi, Object token)
	{
		if (! MapEngine.isInitialized())
			return false;

		if (! poi.deleted)
		{
			ArrayList<GeoPair> routingPoints = poi.routingPoints;

			if (routingPoints != null)
			{
				try
				{
					List<GeoCoordinate> a = new ArrayList<>(routingPoints.size());
					// The POI's own coordinate starts the line, followed by each routing point in
					// order.
					a.add(poi.getCoordinate());

					for (GeoPair item : routingPoints)
						a.add(new GeoCoordinate(item.longitude, item.latitude));

					// Line or polygon
					GeoPolyline polyline = new GeoPolyline(a);

					RouteManager2.PoiPolyline seg = new RouteManager2.PoiPolyline();
					seg.geometry = polyline;
					seg.poi = poi;

					owner.polylines.add(seg);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if (RouteManager2.isCategoryId(poi.getMainCategoryId()))
			{
				// Each category gets its own list on first use, sized for 500 entries, and later
				// POIs of that category are appended to it.
				if (! routesById.containsKey(poi.getMainCategoryId()))
				{
					ArrayList<CampingPoi> a = new ArrayList<>(500);
					routesById.put(poi.getMainCategoryId(), a);
				}

				List a = (List) routesById.get(poi.getMainCategoryId());

				if (a != null)
					a.add(poi);
			}
			else if (poi.getMainCategoryId() == 141510)
			{
				RouteManager2.pendingPois.add(poi);
			}
			else if (poi.getMainCategoryId() == 141845)
			{
				RouteManager2.selectedPois.add(poi);
			}
		}

		return true;
	}

	@Override
	public final boolean onPage(int totalCount, int number, int limit, String body, Object token)
	{
		if (! MapEngine.isInitialized())
			return false;

		if (number == 0)
		{
			owner.lastUpdate = 0;

			if (body != null)
			{
				long creation = AppUtils.timeOrDefault(AppUtils.parseIsoDate(body), System.currentTimeMillis());
				owner.lastUpdate = creation;
			}

			// Runs before the lists are cleared, because it walks the old polylines and POIs to
			// discard them.
			owner.releaseCoordinates();

			RouteManager2.pendingPois.clear();
			RouteManager2.selectedPois.clear();
			owner.polylines.clear();
		}

		// With number 200, limit 100 and a total of 250, the sum 300 reaches 250, so this is the
		// last page; number 0 gives 100 and is not.
		if (number + limit >= totalCount)
		{
			completions.add(true);
		}

		return true;
	}
}
