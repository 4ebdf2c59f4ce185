/*
 * Keeps one static, shared list of route groups, each holding one or more alternative routes of
 * the same kind, and draws them on the map. addRoute merges incoming groups by kind.
 * showRoutesOverview clears the map, draws each group's selected route into one shared
 * road-overlay container, builds an info circle per group and zooms to the union of their bounding
 * boxes. showRouteInfo fills a circle with length and delay-adjusted duration and attaches a click
 * handler that either cycles a group's alternatives or passes the chosen route back to
 * RouteManager. clearMap and clearRoutes undo the drawing.
 */
package app.routing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.car.app.CarContext;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteElements;

import graphics.ColorUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.settings.values.routing.RouteMaxSpeed;
import app.ui2.InfoCircleRoutingOverlay;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * an own overlay for route visualization of multiple routes
 */
public final class RouteOverlay
{

	/**
	 * Three fully opaque colors (alpha 255).
	 */
	public static final int[] ROUTE_COLORS = { Color.argb(255, 22, 82, 180),
		Color.argb(255, 80, 200, 80),
		Color.argb(255, 255, 130, 130) };

	/**
	 * Pairs one calculated route with the map container holding its extra map objects, such as
	 * markers.
	 */
	public static final class RouteSegment
	{
		public final com.here.android.mpa.routing.Route route;
		public final MapContainer container;
		/**
		 * Extra travel time in whole seconds caused by the max-speed setting; -1 means delayFactor
		 * has not yet computed it for this segment.
		 */
		public int delay = -1;

		public RouteSegment(final com.here.android.mpa.routing.Route route, final MapContainer container)
		{
			super();
			this.route = route;
			this.container = container;
		}

	}

	/**
	 * Alternatives of one route kind; selectedIndex picks the segment that is drawn, described and
	 * clicked.
	 */
	public static final class RouteGroup
	{
		public ArrayList<RouteSegment> routes = null;
		/**
		 * Builds a new list on each call, so changing it does not touch the group; empty when
		 * routes is null.
		 */
		public final ArrayList<com.here.android.mpa.routing.Route> getRoutes()
		{
			final ArrayList<com.here.android.mpa.routing.Route> result = new ArrayList<Route>(3);
			if (this.routes != null)
			{
				for (final RouteSegment routeSeg : this.routes)
				{
					result.add(routeSeg.route);
				}
			}
			return result;
		}

		public int selectedIndex = 0;
		public final int kind;
		public final int color;
		/**
		 * Id of this group's info circle view, -1 until showRouteInfo inflates one; kept so later
		 * inflateInfoCircle calls reuse the same circle.
		 */
		public int infoViewId = -1;
		public int selectedDelay = -1;
		public MapPolyline polyline = null;
		public MapRoute mapRoute = null;
		public int baseTime = -1;

		public RouteGroup(final com.here.android.mpa.routing.Route initialRoute, final MapContainer initialRouteContainer, final int kind, final int color)
		{
			super();
			this.routes = new ArrayList<>(6);
			this.routes.add(new RouteSegment(initialRoute, initialRouteContainer));
			this.kind = kind;
			this.color = color;
		}

		/**
		 * Returns the factor by which the selected route's duration is stretched by the max-speed
		 * setting, caching the computed delay on the segment and updating selectedDelay and
		 * baseTime as side effects.
		 */
		public final double delayFactor()
		{
			final int maxSpeedSetting = RouteMaxSpeed.getInstance().getValue();
			final ArrayList<RouteSegment> routes = this.routes;
			// A setting of 254 skips the calculation and leaves selectedDelay at 0.
			if (maxSpeedSetting != 254 && routes != null && routes.size() > 0 && routes.get(selectedIndex) != null)
			{
				// The delay is computed once per segment; later calls reuse the cached value.
				if (routes.get(selectedIndex).delay == -1)
				{
					// update delay:
					final double maxSpeedAllowed = GeoUtils.kmhToMs(RouteMaxSpeed.getInstance().getValue().intValue()), defaultMaxSpeed = GeoUtils.kmhToMs(130);
					double delaySeconds = 0.0;

					final RouteElements elements = routes.get(selectedIndex).route.getRouteElements();
					if (elements != null)
					{
						for (final RouteElement element : elements.getElements())
						{
							final RoadElement roadElement = element.getRoadElement();
							if (roadElement != null)
							{
								// Road speed is capped at 130 km/h before comparing, so roads
								// above that cap add no more delay than a 130 km/h road.
								final double speed = Math.min(roadElement.getDefaultSpeed(), defaultMaxSpeed);
								if (speed > maxSpeedAllowed)
								{
									// calculate time for speed and ...
									final double length = roadElement.getGeometryLength();
									final double timeAtReducedSpeed = length / maxSpeedAllowed;
									// Adds the extra time of driving this element at the allowed
									// speed instead of its own speed. With a 100 km/h setting
									// (about 27.8 m/s), a 1000 m element at 36.1 m/s adds
									// 1000/27.8 - 1000/36.1, about 36 - 27.7 = 8.3 seconds.
									delaySeconds += timeAtReducedSpeed - length / speed;
								}
							}
						}
					}

					// Truncated to whole seconds when stored.
					routes.get(selectedIndex).delay = (int) (delaySeconds);
				}
				this.selectedDelay = routes.get(selectedIndex).delay;
			} else
			{
				this.selectedDelay = 0;
			}
			if (routes != null && routes.size() > 0 && routes.get(selectedIndex) != null)
			{
				this.baseTime = RouteManager.routeDurationSeconds(routes.get(selectedIndex).route);
			}
			final int base = Math.max(this.baseTime, 0);
			// For example, a 300 second delay on a 3000 second route gives 1.1; a zero or unknown
			// base time gives 1.0 so nothing is divided by zero.
			return base > 0 ? 1.0 + (this.selectedDelay / (double) base) : 1.0;
		}
	}

	public static ArrayList<RouteGroup> routeGroups;
	public static MapContainer routeOverlay;

	/**
	 * add this route to the current set of routes (independent from the selected route id of the group)...
	 * 
	 * @param routeGroup
	 */
	public static void addRoute(final RouteGroup routeGroup)
	{
		if (routeGroups == null)
		{
			// Created lazily on the first added route.
			routeGroups = new ArrayList<>(3);
		}
		for (final RouteGroup existingRoute : routeGroups)
		{
			if (existingRoute.kind == routeGroup.kind)
			{
				existingRoute.routes.add(routeGroup.routes.get(0));
				return;
			}
		}
		routeGroups.add(routeGroup);
	}

	/**
	 * clear and remove all overlays and marker points on map
	 * 
	 * @param context
	 */
	public static void clearRoutes(final Context context)
	{
		RouteManager2.refreshRoutePois(false);
		clearMap(context);
		if (routeGroups != null)
		{
			for (final RouteGroup r : routeGroups)
			{
				if (r.routes.get(r.selectedIndex).container != null)
				{
					// Only the selected segment's container of each group is emptied here.
					r.routes.get(r.selectedIndex).container.removeAllMapObjects();
				}
			}
			routeGroups.clear();
		}
	}

	/**
	 * shows the route on the map
	 * 
	 * @param context
	 * @param groupToShow
	 */
	public static void showRoute(final Context context, final RouteGroup groupToShow)
	{
		final com.here.android.mpa.routing.Route route = groupToShow.routes.get(groupToShow.selectedIndex).route;

		final GeoPolyline routePolyline = new GeoPolyline();
		routePolyline.add(route.getRouteGeometry());
		final MapPolyline mapPoly = new MapPolyline();
		mapPoly.setGeoPolyline(routePolyline);
		mapPoly.setLineColor(groupToShow.color);
		// Kind 4 routes are drawn at width 10, all others at width 20.
		if (groupToShow.kind == 4) // blocked route kind
		{
			mapPoly.setLineWidth(10);
		} else
		{
			mapPoly.setLineWidth(20);
		}
		// Stored so the click handler can later remove exactly this polyline from the overlay.
		groupToShow.polyline = mapPoly;
		if (routeOverlay == null)
		{
			// Created once as a road overlay and reused for all groups.
			routeOverlay = new MapContainer();
			routeOverlay.setOverlayType(MapOverlayType.ROAD_OVERLAY);
		}
		routeOverlay.addMapObject(mapPoly);
		if (groupToShow.routes.get(groupToShow.selectedIndex).container != null)
		{
			// show container contents on map:
			BaseActivity.getMapFor(context, false).addMapObject(groupToShow.routes.get(groupToShow.selectedIndex).container);
		}
	}

	// clear plain map elements...
	public static void clearMap(final Context context)
	{
		// Reads the map even when no groups exist, since the info circle views and overlay
		// polylines below are cleared anyway.
		final Map map = BaseActivity.getMapFor(context, false); // needed to remove map markers and other overlays in all the cases
		if (routeGroups != null)
		{
			for (final RouteGroup r : routeGroups)
			{
				if (r.routes.get(r.selectedIndex).container != null && map != null)
				{
					map.removeMapObject(r.routes.get(r.selectedIndex).container);
				}
			}
		}
		final InfoCircleRoutingOverlay infoCircleRoutingOverlay;
		if (context instanceof POIbaseMainActivity)
		{
			final POIbaseMainActivity activity = (POIbaseMainActivity) context;
			if (activity.circleAreaHelper == null)
			{
				// Created lazily; showRouteInfo uses the same lazy setup so both work on one
				// helper per activity.
				activity.circleAreaHelper = new InfoCircleRoutingOverlay();
			}
			infoCircleRoutingOverlay = activity.circleAreaHelper;
		} else
		{
			infoCircleRoutingOverlay = null;
		}
		if (infoCircleRoutingOverlay != null && context instanceof Activity)
		{
			// Removes every info circle view, not only those of the current groups.
			final LinearLayout circleArea = (LinearLayout) ((Activity) context).findViewById(R.id.circleAreaRouteInfos);
			if (circleArea != null)
			{
				circleArea.removeAllViews();
			}
		}
		if (routeOverlay != null)
		{
			// clear only own shown route overlays, no need to delete every item after another...
			routeOverlay.removeAllMapObjects();
		}
	}

	/**
	 * indicate the complete route range on the map
	 * 
	 * @return bounding box of all found routes
	 */
	public static GeoBoundingBox showRoutesOverview(final Context context)
	{

		// Map and view work must run on the main thread; other callers get null at once and the
		// overview is built later from a posted task.
		if (Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showRoutesOverview(context);
				}
			});
			return null;
		}
		GeoBoundingBox result = null;
		clearMap(context);
		final Map map = BaseActivity.getMapFor(context, false);
		if (map != null)
		{
			if (routeGroups != null)
			{
				if (routeOverlay != null)
				{
					// Taken off the map while its contents are rebuilt and added back after all
					// routes are drawn.
					map.removeMapObject(routeOverlay);
				}
				// rotate routes of kind 4 away from the first position:
				for (int i = 1; i < routeGroups.size(); i++)
				{
					if (routeGroups.get(0).kind == 4)
					{
						for (int j = 0; j < routeGroups.size() - 1; j++)
						{
							final RouteGroup swap = routeGroups.get(j);
							routeGroups.set(j, routeGroups.get(j + 1));
							routeGroups.set(j + 1, swap);
						}
					} else
					{
						break;
					}
				}

				// Iterating backwards adds the group at index 0 to the overlay last.
				for (int i = routeGroups.size() - 1; i >= 0; i--) // draw the routes in reverse order
				{
					final RouteGroup routeGroup = routeGroups.get(i);
					// Each group is reset to its first alternative before drawing.
					routeGroup.selectedIndex = 0;
					showRoute(context, routeGroup);
				}

				for (int i = 0; i < routeGroups.size(); i++) // show the info boxes
				{
					final RouteGroup routeGroup = routeGroups.get(i);
					showRouteInfo(context, routeGroup, 0);

					// get bounds around all routes ...
					final GeoBoundingBox bbox = routeGroup.routes.get(routeGroup.selectedIndex).route.getBoundingBox();

					if (bbox != null)
					{
						if (result == null)
						{
							// The first box found becomes the result and is widened in place by
							// each later box.
							result = bbox;
						} else
						{
							if (bbox.getTopLeft().getLatitude() > result.getTopLeft().getLatitude())
							{
								// north
								result.setTopLeft(new GeoCoordinate(bbox.getTopLeft().getLatitude(), result.getTopLeft().getLongitude()));
							}
							if (bbox.getTopLeft().getLongitude() < result.getTopLeft().getLongitude())
							{
								// west
								result.setTopLeft(new GeoCoordinate(result.getTopLeft().getLatitude(), bbox.getTopLeft().getLongitude()));
							}
							if (bbox.getBottomRight().getLatitude() < result.getBottomRight().getLatitude())
							{
								// south
								result.setBottomRight(new GeoCoordinate(bbox.getBottomRight().getLatitude(), result.getBottomRight().getLongitude()));
							}
							if (bbox.getBottomRight().getLongitude() > result.getBottomRight().getLongitude())
							{
								// east
								result.setBottomRight(new GeoCoordinate(result.getBottomRight().getLatitude(), bbox.getBottomRight().getLongitude()));
							}
						}
					}
				}

				if (routeOverlay != null)
				{
					map.addMapObject(routeOverlay);
				}
				// A car screen zooms to the full box; otherwise a 150 pixel margin is kept on each
				// side, so a 1080 pixel wide map gets a 780 pixel wide target rectangle.
				if (routeGroups.size() > 0 && result != null)
				{
					if (context instanceof CarContext)
					{
						map.zoomTo(result, Map.Animation.NONE, -1.0f);
					} else
					{
						map.zoomTo(result, new ViewRect(150, 150, map.getWidth() - 300, map.getHeight() - 300),
								Map.Animation.BOW, -1.0f);
					}
				}
			}
		}

		return result;
	}

	/**
	 * show the info view for a certain route and attach event handler for selecting this route
	 */
	public static void showRouteInfo(final Context context, final RouteGroup route, final int routeIndex)
	{

		final InfoCircleRoutingOverlay infoCircleRoutingOverlay;
		if (context instanceof POIbaseMainActivity)
		{
			final POIbaseMainActivity activity = (POIbaseMainActivity) context;
			if (activity.circleAreaHelper == null)
			{
				activity.circleAreaHelper = new InfoCircleRoutingOverlay();
			}
			infoCircleRoutingOverlay = activity.circleAreaHelper;
		} else
		{
			infoCircleRoutingOverlay = null;
		}
		if (infoCircleRoutingOverlay != null)
		{
			// Selects the shown alternative first, since everything below and the delay factor
			// read selectedIndex.
			route.selectedIndex = routeIndex;

			final int routeLength = route.routes.get(routeIndex).route.getLength();
			final String routeLengthValue;
			final String routeLengthUnit;
			// Formats the length, e.g. 850 gives "850 m", 4321 gives "4,3 km" (German decimal
			// comma) and 43210 gives "43 km", truncated not rounded.
			if (routeLength < 1000)
			{
				routeLengthValue = Integer.toString(routeLength);
				routeLengthUnit = "m";
			} else
			{
				if (routeLength < 10_000)
				{
					routeLengthValue = String.format(Locale.GERMANY, "%.1f", routeLength / 1000f);
				} else
				{
					routeLengthValue = Integer.toString(routeLength / 1000);
				}
				routeLengthUnit = "km";
			}
			// Each inflateInfoCircle call is given the last known id and may return a view with
			// another id, so the id is read back after every call and stored in infoViewId.
			final View routeInfo = infoCircleRoutingOverlay.inflateInfoCircle(context, route.infoViewId);
			int currentInfoId = routeInfo.getId();
			final Drawable routeInfoBg = routeInfo.findViewById(R.id.infoBackground).getBackground();
			// Tints the circle background with the group color at 70 percent of its alpha.
			routeInfoBg.setColorFilter(ColorUtils.scaleAlpha(0.7f, route.color), PorterDuff.Mode.SRC_ATOP);

			route.infoViewId = currentInfoId;

			if (context instanceof Activity)
			{
				final View infoView = infoCircleRoutingOverlay.inflateInfoCircle(context, currentInfoId);
				currentInfoId = infoView.getId();
				((TextView) infoView.findViewById(R.id.infoText)).setText(Html.fromHtml(routeLengthValue));
				((TextView) infoView.findViewById(R.id.infoTextUnit)).setText(Html.fromHtml(routeLengthUnit));
			}
			route.infoViewId = currentInfoId;

			// Kind 4 circles show the blocked icon and, with several alternatives, which
			// alternative of how many is selected (1-based).
			if (route.kind == 4)
			{
				if (context instanceof Activity)
				{
					final View infoView = infoCircleRoutingOverlay.inflateInfoCircle(context, currentInfoId);
					currentInfoId = infoView.getId(); // could be a new id, if layout needed to be created ...
					final View layout = infoView.findViewById(R.id.blockedIcon);
					if (layout != null)
					{
						layout.setVisibility(View.VISIBLE);
					}
				}
				route.infoViewId = currentInfoId;
				if (route.routes.size() > 1)
				{
					route.infoViewId = infoCircleRoutingOverlay.showRoutingInfo(context, route.infoViewId, route.selectedIndex + 1, route.routes.size());
				}
			}

			final int durationSecondsRaw = RouteManager.routeDurationSeconds(route.routes.get(route.selectedIndex).route);
			// Applies the max-speed delay to the raw duration before display.
			final int durationSeconds = (int) (route.delayFactor() * durationSecondsRaw);
			currentInfoId = route.infoViewId;

			// show route time with delay
			final String routeTime = String.format(Locale.GERMANY, "%01d:%02d",
				TimeUnit.SECONDS.toHours(durationSeconds),
				TimeUnit.SECONDS.toMinutes(durationSeconds) -
					TimeUnit.HOURS.toMinutes(
						TimeUnit.SECONDS.toHours(durationSeconds)));

			// hide the second row if no text is displayed
			if (context instanceof Activity)
			{
				final View infoView = infoCircleRoutingOverlay.inflateInfoCircle(context, currentInfoId);
				currentInfoId = infoView.getId();
				final TextView rTime = (TextView) infoView.findViewById(R.id.infoText2ndRow);
				rTime.setText(Html.fromHtml(routeTime));
				rTime.setVisibility(routeTime.length() > 0 ? View.VISIBLE : View.GONE);
				final TextView rTimeUnit = (TextView) infoView.findViewById(R.id.infoTextUnit2ndRow);
				rTimeUnit.setText(Html.fromHtml(("h")));
				rTimeUnit.setVisibility(routeTime.length() > 0 ? View.VISIBLE : View.GONE);
			}
			route.infoViewId = currentInfoId;

			// The listener captures this group and context, so each click works on the group's
			// current state.
			infoCircleRoutingOverlay.inflateInfoCircle(context, currentInfoId).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					if (route.kind == 4)
					{
						// click cycles through the alternatives of this route group
						if (route.routes.size() > 1)
						{
							// more than one possible route
							final int newRouteIndex = route.selectedIndex < route.routes.size() - 1 ? route.selectedIndex + 1 : 0;

							// (re)-select other route:
							if (route.polyline != null)
							{
								// remove other marked route
								routeOverlay.removeMapObject(route.polyline);
							}
							if (route.routes.get(route.selectedIndex).container != null)
							{
								// remove other entities for route from map (marker ...)
								BaseActivity.getMapFor(context, true).removeMapObject(route.routes.get(route.selectedIndex).container);
							}

							// Updates the counter with the old index before showRouteInfo switches
							// to newRouteIndex; showRoute then draws the new selection.
							route.infoViewId = infoCircleRoutingOverlay.showRoutingInfo(context, route.infoViewId, route.selectedIndex + 1, route.routes.size());
							showRouteInfo(context, route, newRouteIndex);
							showRoute(context, route);

						}
					} else
					{
						// show only the selected route
						final ArrayList<Route> singleRoute = new ArrayList<>(1);
						singleRoute.add(route.routes.get(route.selectedIndex).route);
						// Clears every group and shown route before RouteManager displays only the
						// clicked group's selected route.
						clearRoutes(context);
						RouteManager.showRoute(context, singleRoute,
							AppUtils.isVariantEight() ? RouteManager.RerouteMode.YES : RouteManager.RerouteMode.NO, true, route);
					}
				}
			});
		}
	}
}
