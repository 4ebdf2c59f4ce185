/*
 * Holds one set of route geometries with their POIs and draws them on the current HERE map, while
 * also registering their points with bearings in SpeedCamUpdateThread. RouteEventListener fills
 * polylines and the shared pending and selected lists. computeBearings registers every point,
 * redrawOverlay rebuilds the map objects, and releaseCoordinates discards the registrations before
 * those lists are replaced. polylines is a copy-on-write list, so the loops here run over a
 * snapshot even if another thread adds or clears entries meanwhile.
 */
package app.routing;

import android.graphics.Color;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapPolygon;
import com.here.android.mpa.mapping.MapPolyline;

import app.poi.data.CampingPoi;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCamUpdateThread;
import iconcache.IconCaches;
import ui.style.BearingUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RouteOverlay2
{
	public final CopyOnWriteArrayList<RouteManager2.PoiPolyline> polylines;
	public MapContainer container;
	public int color = Color.argb(80, 255, 0, 0);
	public int lineWidth = AppUtils.dpToPx(PoibaseApp.getInstance(), 20);
	/**
	 * Packs alpha 120, red 0, green 0 and blue 80 into one ARGB int.
	 */
	public final int outlineColor = (((120) << 24) | ((0) << 16) | ((0) << 8) | (80));
	public final int outlineWidth = AppUtils.dpToPx(PoibaseApp.getInstance(), 5);
	public final ArrayList<Integer> ids;
	public String name = null;
	public long lastUpdate = 0;
	public boolean visible = false;
	public boolean dirty = false;
	public boolean highlighted = false;
	public boolean attached = false;

	public RouteOverlay2(ArrayList<Integer> ids, String name, int color, int lineWidth, boolean dirty)
	{
		container = null;
		polylines = new CopyOnWriteArrayList<>();
		this.ids = ids;
		this.name = name;
		this.color = color;
		this.lineWidth = lineWidth;
		this.dirty = dirty;
	}

	public final ArrayList<Integer> getIds() {
		return ids;
	}

	public final void computeBearings()
	{
		((SparseArray) IconCaches.bitmapCache.pois).size();
		SpeedCamUpdateThread.poiCache.entries.size();

		for (RouteManager2.PoiPolyline seg : polylines)
		{
			// Only POIs outside the category ids get a bearing registered for each route point.
			if ((! RouteManager2.isCategoryId(seg.poi.getMainCategoryId())))
			{
				// Each point gets the bearing from the previous point; two-way POIs also the opposite direction
				GeoCoordinate last = seg.poi.getCoordinate();

				GeoPolyline g = seg.geometry;
				int n = g.getNumberOfPoints();

				for (int inv = 0; inv < n; inv++)
				{
					GeoCoordinate geo = g.getPoint(inv);

					if (geo != null)
					{
						// A heading of -90 becomes 270 here; for a two-way POI, 270 minus 180 adds
						// 90, while a heading of 30 gives -150, which wraps to 210.
						int dir = (int) BearingUtils.computeHeading(new LatLng(last.getLatitude(), last.getLongitude()), new LatLng(geo.getLatitude(), geo.getLongitude()));

						if (dir < 0)
							dir += 360;

						ArrayList<Integer> dirs = new ArrayList<>(2);
						dirs.add(dir);

						if (seg.poi.getDirectionCount() >= 2)
						{
							dir -= 180;

							if (dir < 0)
								dir += 360;

							dirs.add(dir);
						}

						SpeedCamUpdateThread.updatePoi(geo.getLongitude(), geo.getLatitude(), seg.poi, dirs);
						// The first bearing starts at the POI's own coordinate, and null points
						// are skipped without moving last.
						last = geo;
					}
				}
			}
		}

		for (CampingPoi poi : RouteManager2.pendingPois)
		{
			SpeedCamUpdateThread.updatePoi(poi.longitude, poi.latitude, poi, poi.directionIds);
		}

		for (CampingPoi poi : RouteManager2.selectedPois)
		{
			SpeedCamUpdateThread.updatePoi(poi.longitude, poi.latitude, poi, poi.directionIds);
		}

		((SparseArray) IconCaches.bitmapCache.pois).size();
		SpeedCamUpdateThread.poiCache.entries.size();
	}

	public final void redrawOverlay()
	{
		if (! MapEngine.isInitialized())
			return;

		// The map comes from the app's current map holder; without a holder, a POI or a map,
		// nothing is drawn and the old container stays as it is.
		Map m = PoibaseApp.getInstance().mapHolder != null && PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null ? PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap() : null;

		if (m != null)
		{
			if (container == null)
				container = new MapContainer();

			// Empties the previous container's objects and detaches it, then starts a fresh
			// container for this pass.
			container.removeAllMapObjects();
			m.removeMapObject(container);

			// A new container is created on every pass, so objects from earlier redraws do not
			// pile up on the map.
			container = new MapContainer();
			m.addMapObject(container);

			for (RouteManager2.PoiPolyline seg : polylines)
			{
				// Category geometries become filled polygons with the outline color only under
				// these two settings; otherwise they are drawn as lines like the rest.
				if (RouteManager2.isCategoryId(seg.poi.getMainCategoryId()) && (AppUtils.isVariantSix() || AppSettings.euroDiesel > 0))
				{
					final GeoPolygon g2 = new GeoPolygon(seg.geometry.getAllPoints());
					MapPolygon a = new MapPolygon(g2);
					a.setLineColor(outlineColor);
					a.setLineWidth(outlineWidth);

					a.setFillColor(color);
					container.addMapObject(a);
				}
				else
				{
					MapPolyline a = new MapPolyline(seg.geometry);
					a.setLineColor(color);
					a.setLineWidth(lineWidth);

					// Lines are only shown at the ten highest zoom levels
					int zoomMin = (int) m.getMaxZoomLevel() - 10;
					int zoomMax = (int) m.getMaxZoomLevel();

					// With a maximum zoom of 20 and a minimum of 0, the mask is set for 10 to 20
					// and then cleared from 0 to 10.
					a.setVisibleMask(zoomMin, zoomMax);
					a.unsetVisibleMask((int) m.getMinZoomLevel(), zoomMin);

					container.addMapObject(a);
				}

				// Looked up by poiId in the shared icon cache; POIs missing from the cache are
				// left alone.
				CampingPoi cached = IconCaches.bitmapCache.getPoi(seg.poi.poiId);

				// A cached POI without direction takes the bearing towards the second route point
				if (cached != null &&
						cached.hasNoDirections())
				{
					LatLng here = new LatLng(seg.poi.getCoordinate().getLatitude(), seg.poi.getCoordinate().getLongitude());
					// Index 1 is the first routing point after the POI's own coordinate when the
					// geometry came from RouteEventListener; a null point adds no direction.
					GeoCoordinate geo = seg.geometry.getPoint(1);

					if (geo != null)
					{
						int dir = (int) BearingUtils.computeHeading(here, new LatLng(geo.getLatitude(), geo.getLongitude()));

						if (dir < 0)
							dir += 360;

						cached.addDirection(dir);
					}
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first polyline whose POI has this id, or null if none does.
	 */
	public final RouteManager2.PoiPolyline findByRouteId(int poiId)
	{
		RouteManager2.PoiPolyline result = null;

		for (RouteManager2.PoiPolyline seg : polylines)
		{
			if (seg.poi.poiId == poiId)
			{
				result = seg;
				break;
			}
		}

		return result;
	}

	/**
	 * Must run while polylines and the shared lists still hold the entries registered by
	 * computeBearings, since it walks them to discard each point.
	 */
	public final void releaseCoordinates()
	{
		// Removes the POIs registered for the route points
		for (RouteManager2.PoiPolyline seg : polylines)
		{
			GeoPolyline g = seg.geometry;

			for (int i = 0; i < g.getNumberOfPoints(); i ++)
			{
				GeoCoordinate geo = g.getPoint(i);

				if (geo != null)
				{
					SpeedCamUpdateThread.discardPoi(geo.getLongitude());
				}
			}
		}

		for (CampingPoi poi : RouteManager2.pendingPois)
		{
			SpeedCamUpdateThread.discardPoi(poi.longitude);
		}

		for (CampingPoi poi : RouteManager2.selectedPois)
		{
			SpeedCamUpdateThread.discardPoi(poi.longitude);
		}
	}
}
