/*
 * Keeps the route's waypoint list in step with the routing calls of RouteManager; that list holds
 * the PoiEditState items in IconCaches.retryCache, linked by RouteSegment legs. Static methods
 * find the next or nearest leg from the live location, insert leaving waypoints (state 2) and POI
 * waypoints (state 3), and mark waypoints passed through passedTime. They also recalculate legs
 * and persist route 0 through RouteStore when the list state is 2. Stored routes are loaded one
 * after another into that same shared list, so loads must not overlap. The instance's route groups
 * are filled with POI paths queried page by page and turned into polylines, which then drive alert
 * progress bars.
 */
package app.routing;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.car.app.CarContext;
import androidx.car.app.Session;

import app.poi.data.CampingPoi;
import app.poi.data.PoiQuery;
import app.poi.data.PriceParser;
import app.poi.data.RouteStore;
import app.alerts.SpeedCamAlert;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.RouteListAdapter;
import de.calrenix.poibase.services.SpeedCamUpdateThread;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.RouteCalculationSettings;

import geo.GeoPoint;

import iconcache.IconCaches;
import iconcache.ItemList2;

import petrol.routing.PriceHolder;


import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RouteManager2 {

	/**
	 * Category ids matched by isCategoryId; the list is filled once by its constructor.
	 */
	public static final PoiCategoryList categoryIds = new PoiCategoryList();

	public static final CopyOnWriteArrayList<CampingPoi> pendingPois = new CopyOnWriteArrayList<>();
	public static final CopyOnWriteArrayList<CampingPoi> selectedPois = new CopyOnWriteArrayList<>();
	/**
	 * Shared instance returned by getInstance; routeGroups is its only state, while the waypoint
	 * list lives in IconCaches.retryCache.
	 */
	public static final RouteManager2 INSTANCE = new RouteManager2();

	/**
	 * Route overlays whose ids sets are matched against POI main category ids, and whose visible,
	 * dirty and attached flags and polylines are read or set by the lookup and loading methods
	 * below.
	 */
	public final ArrayList<RouteOverlay2> routeGroups = new ArrayList<>();

	public interface RouteMarker {
	}

	/**
	 * Receives the leg whose route was just set, or a null leg when routing reported an error.
	 */
	public interface RouteResultCallback {
		void onRouteResult(RouteSegment route, List<RouteResult> results);
	}

	public interface RouteListCallback {
		void onRouteList(ArrayList<RouteListAdapter.RouteGroup> groups);
	}

	public interface RouteInfoCallback {
		void onRouteInfo(RouteListAdapter.RouteGroup group);
	}

	/**
	 * One path of a route group: loadRoutePois fills geometry with the ordered path points and poi
	 * with the path's first POI.
	 */
	public static final class PoiPolyline {
		public GeoPolyline geometry;
		public CampingPoi poi;
	}

	/**
	 * A null context falls back to the main activity; nothing happens unless the context is an
	 * Activity and the route info frame exists in its layout.
	 */
	public static void hideRouteInfo(final Context context) {
		final Context act = (context != null ? context : RouteManager.getMainActivity());
		if (act instanceof Activity) {
			final View showRouteInfo = ((FrameLayout) ((Activity) act).findViewById(R.id.complete_show_route_info));
			if (showRouteInfo != null) {
				showRouteInfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs only with an active route and at least two waypoints. The current waypoint, the end of
	 * the first unpassed leg, is removed and its marker refreshed, then the active route is
	 * recalculated towards the waypoint after it.
	 */
	public static void recalculateRoute(final Context context) {
		final MapRoute activeRoute = RouteManager.getActiveMapRoute();
		if ((activeRoute != null ? RouteManager.getActiveMapRoute().getRoute() : null) != null && IconCaches.retryCache.size() > 1) {
			final PoiEditState curWp = findCurrentWaypoint();
			if (curWp != null) {
				// Read before removeItem, so the leg and the next waypoint still reflect the list
				// as it was.
				final RouteSegment segment = curWp.nextLeg;
				final PoiEditState nextWp = (segment == null ? null : segment.end);

				IconCaches.retryCache.removeItem(curWp);
				curWp.refresh(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), false);

				if (nextWp != null) {
					final List<RouteWaypoint> waypoints = RouteManager
							.getCurrentRoute()
							.getRouteWaypoints();
					// Index 1 of the current route's waypoints is dropped and the next waypoint
					// appended, so the request keeps the route's start and targets the new
					// waypoint.
					waypoints.remove(1);
					waypoints.add(new RouteWaypoint(nextWp.point.getCoordinate()));

					RouteManager.setRerouteCooldown(true);
					// 65535 is the same heading calculateRouteFromLocation sends when it has no
					// usable bearing.
					RouteManager.calculateRoute(
							context,
							waypoints,
							65535,
							RouteManager.RerouteMode.NO,
							true,
							new RouteManager.RouteCallback() {
								@Override
								public void onResult(Context context, List<RouteResult> results, RoutingError error, RouteManager.RerouteMode mode) {
									if (results != null) {
										ArrayList<Route> routes = new ArrayList<>(results.size());
										for (RouteResult result : results) {
											routes.add(result.getRoute());
											// Only the first result fills the leg, and only when
											// the leg had no route yet; all result routes are
											// still collected for display.
											if (segment.route == null) {
												segment.setRoute(result.getRoute());
												segment.duration = result.getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
												segment.length = result.getRoute().getLength();
											}
										}
										// The routes are shown by RouteCompletionCallback once
										// route 0 is saved, or at once when no save is pending.
										runRouteCalculation(new RouteCompletionCallback(context, routes, error, mode));
									} else {
										// A failed calculation still calls showRoute, with a null
										// route list.
										RouteManager.showRoute(context, null, mode, true, null);
									}
								}

								@Override
								public void onProgress(int progressInPercent) {

								}
							}
					);
				}
			}
		}
	}

	/**
	 * Refreshes the marker of each waypoint that has an icon, passing !clear. With clear set, the
	 * list is emptied only after every marker was refreshed, which is why the loop runs over a
	 * copy.
	 */
	public static void refreshRoutePois(boolean clear) {
		final MapPoiController poiMarkers = PoibaseApp.getInstance().mapHolder.getCurrentPoi();
		for (PoiEditState wp : IconCaches.retryCache.copyItems()) {
			if (wp.iconId != -1) {
				wp.refresh(poiMarkers, !clear);
			}
		}
		if (clear) {
			IconCaches.retryCache.clear();
		}
	}

	/**
	 * Only list state 2 triggers a save of route 0. The state is set to 4 first, the old route 0
	 * is deleted and the list saved with the callback, and the settings save runs even if that
	 * failed. In any other state the callback, if given, runs immediately.
	 */
	public static void runRouteCalculation(final RouteStore.SaveCallback saveCallback) {
		final ItemList2 wpList = IconCaches.retryCache;
		if (wpList.state == 2) {
			final RouteStore routeStore = new RouteStore();
			try {
				wpList.state = 4;
				RouteStore.deleteRoute(0, false);
				routeStore.saveRoute(0, saveCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			RouteCalculationSettings.saveRouteAsync(0, null);
		} else if (saveCallback != null) {
			saveCallback.onFinished();
		}
	}

	public static void initWaypointsFromActiveRoute() {
		if (RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute() != null) {
			final ItemList2 wpList = IconCaches.retryCache;
			// Also true for a single waypoint, which is cleared and replaced by the two built
			// here; lists with two or more waypoints are left untouched.
			if (!(wpList.size() > 1)) {
				wpList.clear();
				final PoiEditState startWp = new PoiEditState(new GeoPoint(RouteManager.getActiveMapRoute().getRoute().getStart()));
				// Each waypoint takes a fresh icon id from the bitmap cache, as
				// insertLeavingWaypoint and insertPoiWaypoint also do.
				startWp.iconId = IconCaches.bitmapCache.nextId();
				startWp.description = "";
				startWp.name = PoibaseApp.getInstance().getString(R.string.waypoint);
				wpList.insertItem(0, startWp);

				final PoiEditState endWp = new PoiEditState(new GeoPoint(RouteManager.getActiveMapRoute().getRoute().getDestination()));
				endWp.iconId = IconCaches.bitmapCache.nextId();
				endWp.description = "";
				endWp.name = PoibaseApp.getInstance().getString(R.string.waypoint);
				endWp.point.getCoordinate().getLatitude();
				wpList.insertItem(1, endWp);

				// The end waypoint's previous leg is the one that ends at it, so it gets the
				// active route's geometry, length and duration without traffic.
				final RouteSegment leg = endWp.previousLeg;
				leg.name = "";
				leg.description = "";
				leg.setRoute(RouteManager.getActiveMapRoute().getRoute());
				leg.length = RouteManager.getActiveMapRoute().getRoute().getLength();
				leg.duration = RouteManager.getActiveMapRoute().getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
				// Saves the rebuilt list as route 0 when the list state asks for it; no callback
				// is needed.
				runRouteCalculation(null);
			}
		}
	}

	/**
	 * Sets the bar's max to a segment length and its progress to how far along that segment the
	 * POI lies. The first group whose ids contain the POI's main category is used; if none
	 * matches, the fallback below runs. Values start from alert.heading and alert.sortKey and are
	 * replaced by distances from the group's polyline when one is found.
	 */
	public final void updateProgressBar(final ProgressBar bar, CampingPoi poi, SpeedCamAlert alert) {
		if (poi == null || poi.getMainCategory() == null) {
			return;
		}
		final int cat = poi.getMainCategoryId();
		boolean found = false;
		for (RouteOverlay2 groupIter : routeGroups) {
			if (!groupIter.ids.contains(cat)) {
				continue;
			}
			int distance = alert.heading;
			int remaining = alert.sortKey;
			if (poi.getMainCategory() != null && groupIter.ids.contains(poi.getMainCategoryId())) {
				// A POI with lastIndex -1 is its own segment start; otherwise the start POI is
				// fetched from the bitmap cache by that index. If it is missing, the bar is left
				// as it was, but the group still counts as found.
				final CampingPoi segPoi = (poi.lastIndex == -1 ? poi : IconCaches.bitmapCache.getPoi(poi.lastIndex));
				if (segPoi != null) {
					final PoiPolyline routeSegment = groupIter.findByRouteId(segPoi.poiId);
					if (routeSegment != null) {
						// The polyline's last point leads to the POI at the other end of the
						// segment, looked up by its longitude.
						final GeoCoordinate routeEnd = routeSegment.geometry.getPoint(routeSegment.geometry.getNumberOfPoints() - 1);
						if (routeEnd != null) {
							final CampingPoi endPoi = SpeedCamUpdateThread.findPoi(routeEnd.getLongitude());
							CampingPoi from = segPoi;
							CampingPoi to = endPoi;
							// Only segments with two or more directions can be driven in reverse,
							// so only they compare the driving bearing with the polyline.
							if (segPoi.getDirectionCount() >= 2) {
								int matchIdx = -1;
								for (int i = 0; i < routeSegment.geometry.getNumberOfPoints(); ++i) {
									final GeoCoordinate c = routeSegment.geometry.getPoint(i);
									// Coordinates must match exactly; with no match, or a match at
									// the first point, from and to keep their default order.
									if (c != null && c.getLatitude() == poi.getCoordinate().getLatitude() && c.getLongitude() == poi.getCoordinate().getLongitude()) {
										matchIdx = i;
										break;
									}
								}
								if (matchIdx > 0) {
									final GeoCoordinate c1 = routeSegment.geometry.getPoint(matchIdx - 1);
									final GeoCoordinate c2 = routeSegment.geometry.getPoint(matchIdx);
									// Maps the difference between the segment heading and the
									// bearing into -180..180. Example: heading 10 and bearing 200
									// give (10-200+540)%360-180 = 170, which is above 135, so the
									// car is treated as driving against the segment.
									if (c1 != null && c2 != null && Math.abs(((int) c1.getHeading(c2) - PoiwarnerService.lastLocation.getBearing() + 540.0F) % 360.0F - 180.0F) > 135.0F) {
										// driving against the segment direction
										from = endPoi;
										to = segPoi;
									}
								}
							}
							if (from != null && to != null) {
								distance = (int) from.getCoordinate().distanceTo(to.getCoordinate());
								// Example: from and to 1000 m apart, the POI 300 m from from, and
								// sortKey 100 give remaining 200 and progress 800 of 1000.
								remaining = (int) (poi.getCoordinate().distanceTo(from.getCoordinate()) - alert.sortKey);
							}
						}
					}
					bar.setMax(distance);
					bar.setProgress(distance - remaining);
				}
			} else {
				bar.setMax(distance);
				bar.setProgress(distance - remaining);
			}
			// Only the first matching group is used.
			found = true;
			break;
		}
		// Outside any group, only category 116930 looks up its segment in ListenerRegistry.
		if (!found) {
			// Without a matching group the bar is always set, from the alert's values unless the
			// category and segment lookup below replaces them.
			int max = alert.heading;
			int remaining = alert.sortKey;
			if (poi.getMainCategory() != null && poi.getMainCategoryId() == 116930) {
				final CampingPoi segPoi = (poi.lastIndex == -1 ? poi : IconCaches.bitmapCache.getPoi(poi.lastIndex));
				if (segPoi == null) return;
				PoiPolyline routeSegment = null;
				// Linear search for the registered polyline whose POI id equals the start POI's
				// id.
				for (PoiPolyline routeSegmentIter : ListenerRegistry.listeners) {
					if (routeSegmentIter.poi.poiId == segPoi.poiId) {
						routeSegment = routeSegmentIter;
						break;
					}
				}
				if (routeSegment != null) {
					final GeoCoordinate routeEnd = routeSegment.geometry.getPoint(routeSegment.geometry.getNumberOfPoints() - 1);
					if (routeEnd != null) {
						final CampingPoi endPoi = SpeedCamUpdateThread.findPoi(routeEnd.getLongitude());
						CampingPoi from = segPoi;
						CampingPoi to = endPoi;
						if (segPoi.getDirectionCount() >= 2) {
							int matchIdx = -1;
							for (int i = 0; i < routeSegment.geometry.getNumberOfPoints(); ++i) {
								final GeoCoordinate c = routeSegment.geometry.getPoint(i);
								if (c != null && c.getLatitude() == poi.getCoordinate().getLatitude() && c.getLongitude() == poi.getCoordinate().getLongitude()) {
									matchIdx = i;
									break;
								}
							}
							if (matchIdx > 0) {
								final GeoCoordinate c1 = routeSegment.geometry.getPoint(matchIdx - 1);
								final GeoCoordinate c2 = routeSegment.geometry.getPoint(matchIdx);
								if (c1 != null && c2 != null && Math.abs(((int) c1.getHeading(c2) - PoiwarnerService.lastLocation.getBearing() + 540.0F) % 360.0F - 180.0F) > 135.0F) {
									// driving against the segment direction
									from = endPoi;
									to = segPoi;
								}
							}
						}
						if (from != null && to != null) {
							max = (int) from.getCoordinate().distanceTo(to.getCoordinate());
							remaining = (int) (poi.getCoordinate().distanceTo(from.getCoordinate()) - alert.sortKey);
						}
					}
				}
			}
			bar.setMax(max);
			bar.setProgress(max - remaining);
		}
	}

	/**
	 * True when any group's ids set holds the value, whether or not the group is dirty.
	 */
	public final boolean containsPoi(int poiId) {
		for (RouteOverlay2 group : routeGroups) {
			if (group.ids.contains(poiId)) {
				return true;
			}
		}
		return false;
	}

	public final void updateAllGroups() {
		for (RouteOverlay2 group : routeGroups) {
			group.redrawOverlay();
		}
	}

	/**
	 * Returns the first group whose dirty flag is false, or null; isPoiOnRoute checks only this
	 * group.
	 */
	public final RouteOverlay2 findFirstUnloadedGroup() {
		for (RouteOverlay2 group : routeGroups) {
			if (!group.dirty) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Like containsPoi, but only groups with dirty set count.
	 */
	public final boolean containsLoadedPoi(int poiId) {
		for (RouteOverlay2 group : routeGroups) {
			if (group.dirty && group.ids.contains(poiId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The two special ids always count as on the route; any other id counts only when the first
	 * non-dirty group contains it, and later groups are not checked.
	 */
	public final boolean isPoiOnRoute(int poiId) {
		final RouteOverlay2 group;
		return (isSpecialRouteId(poiId) || ((group = findFirstUnloadedGroup()) != null && group.ids.contains(Integer.valueOf(poiId))));
	}

	/**
	 * Loads the POIs of each group not already being loaded and turns them into polylines. visible
	 * guards the group during the load and is reset in finally, even when the query or parsing
	 * throws.
	 */
	public final void loadRoutePois() {
		for (RouteOverlay2 group : routeGroups) {
			if (!group.visible) {
				group.visible = true;
				// Maps a path key to the POIs of that path; RouteEventListener fills it, together
				// with firstPois, while the query runs.
				final HashMap<String, List<CampingPoi>> paths = new HashMap<>(20);
				try {
					ArrayList<CampingPoi> firstPois = new ArrayList<>(1);
					int index = 0;

					do {
						// query the route POIs page by page
						final PoiQuery query = new PoiQuery();
						query.attributes = "text/description/de,settings";
						final String name = group.name;
						if (name != null) {
							query.label = name;
						}
						query.categoryId = AppUtils.formatIntRanges(group.ids);
						query.limit = "1500";
						// Pages hold 5000 POIs, so page index 0 starts at offset 0, index 1 at
						// offset 5000, and so on.
						query.limit = Integer.toString(5000);
						query.offset = Integer.toString(index * 5000);

						RouteEventListener listener = new RouteEventListener(group, paths, firstPois);
						final boolean appQueryRkResult = PoibaseApp.getInstance().settings.queryPois(query, listener, null);
						++index;

						// Paging stops when queryPois returns false or when the listener has put
						// anything into firstPois.
						if (!appQueryRkResult || firstPois.size() > 0) {
							break;
						}
					} while (true);
					// compose into polyline
					for (List<CampingPoi> routeElements : paths.values()) {
						// Fixed-size list as long as the path, so each point can be placed at the
						// index stored in its name.
						List<GeoCoordinate> coordArray = Arrays.asList(new GeoCoordinate[routeElements.size()]);
						for (CampingPoi routePoint : routeElements) {
							// the name of each route point holds its index in the polyline
							int index1;
							try {
								index1 = Integer.parseInt(routePoint.getNameOrEmpty());
							} catch (Exception e) {
								e.printStackTrace();
								index1 = -1;
							}
							// Points whose names don't parse get -1 and are skipped, and their
							// slots stay null.
							if (index1 > -1) {
								coordArray.set(index1, routePoint.getCoordinate());
							}
						}

						// Null slots are dropped: a three-point path whose parseable names are "0"
						// and "2" yields a two-point polyline.
						ArrayList<GeoCoordinate> cleared = new ArrayList<>(coordArray.size());
						for (int i = 0; i < coordArray.size(); ++i) {
							if (coordArray.get(i) != null) {
								cleared.add(coordArray.get(i));
							}
						}

						final GeoPolyline polyline = new GeoPolyline(cleared);
						final PoiPolyline segment = new PoiPolyline();
						segment.geometry = polyline;
						// The first POI of each path identifies the polyline in findByRouteId and
						// ListenerRegistry lookups.
						segment.poi = routeElements.get(0);
						group.polylines.add(segment);
					}
					// Bearings are computed and the overlay redrawn only after every path was
					// added.
					group.computeBearings();
					group.redrawOverlay();
					group.attached = true;
				} finally {
					group.visible = false;
				}
			}
		}
	}

	public static RouteManager2 getInstance() {
		return INSTANCE;
	}

	/**
	 * True when a leg after the last passed waypoint lies within 75 m of the best known location.
	 */
	public static boolean hasRoute() {
		return (findNearestLeg(PoiwarnerService.getBestLocation(), true, true) != null);
	}

	/**
	 * True only for -30 through -1: -1 and -30 pass, 0 and -31 do not.
	 */
	public static boolean isValidRange(int value) {
		if (value > -1) return false;
		return value >= -30;
	}

	public static boolean isSpecialRouteId(int routeId) {
		return routeId == 141845 || routeId == 141510;
	}

	public static boolean isCategoryId(int poiId) {
		return categoryIds.contains(poiId);
	}

	/**
	 * Distance from p3 to the segment p1-p2, computed on raw longitude and latitude as plane
	 * coordinates, so the result is in degrees, not metres. Example: p1 (0,0), p2 (lon 2, lat 0)
	 * and p3 (lon 1, lat 1) give U = 2/4 = 0.5, closest point (1,0) and distance 1. When p1 equals
	 * p2 the division is 0/0, so U and the result are NaN.
	 */
	public static double distanceToSegment(GeoCoordinate p1, GeoCoordinate p2, GeoCoordinate p3) {
		/*
		   Point (XF, YF); find the shortest distance D from here to the segment with coordinates (X1, Y1) and (X2, Y2).
			 Find U using the formula U = (((XF - X1) * (X2 - X1)) + ((YF - Y1) * (Y2 - Y1))) / (((X2 - X1) ^ 2) + ((Y2 - Y1) ^ 2))
			 If U < 0, U = 0. If U > 1, U = 1.
				The coordinates of the closest point, (X, Y), on the line are (X1 + (U * (X2 - X1)), Y1 + (U * (Y2 - Y1)))
			 The distance is then D = SQUAREROOT( ((X - XF) ^ 2) + ((Y - YF) ^ 2))
		*/
		double U, XF, YF, X, Y;
		double X1 = p1.getLongitude();
		double Y1 = p1.getLatitude();
		double X2 = p2.getLongitude();
		double Y2 = p2.getLatitude();
		XF = p3.getLongitude();
		YF = p3.getLatitude();
		U = (((XF - X1) * (X2 - X1)) + ((YF - Y1) * (Y2 - Y1))) / (((X2 - X1) * (X2 - X1)) + ((Y2 - Y1) * (Y2 - Y1)));
		if (U > 1) {
			U = 1;
		} else if (U < 0) {
			U = 0;
		}
		X = X1 + U * (X2 - X1);
		Y = Y1 + U * (Y2 - Y1);
		XF -= X;
		YF -= Y;
		return Math.sqrt(YF * YF + XF * XF);
	}

	/**
	 * Shows the given leg, or without one the nearest leg within 75 m after the last passed
	 * waypoint, and does nothing when neither exists.
	 */
	public static void showRoute(final Context from, final RouteSegment shownLeg) {
		final RouteSegment leg =
				(shownLeg != null ? shownLeg : findNearestLeg(PoiwarnerService.getBestLocation(), true, true));
		if (leg == null) {
			return;
		}
		// mark all waypoints before leg as passed
		markWaypointPassed(leg.start);

		// Only the leg's own route is shown; a leg without a route yields an empty list.
		final ArrayList<Route> shownRoutes = new ArrayList<>(1);
		if (leg.route != null) {
			shownRoutes.add(leg.route);
		}
		RouteManager.showRoute(from,
				shownRoutes,
				(AppUtils.isVariantEight() ? RouteManager.RerouteMode.YES : RouteManager.RerouteMode.NO),
				true, null
		);

		final Session currentSession = PoibaseCarAppService.session;
		// The car screen is refreshed when a car session exists and the display mode is 2.
		// Otherwise the context held by BaseActivity.activityRef is refreshed, and its get() may
		// return null once the referent is cleared.
		if (currentSession != null && NavigationHelper.displayMode == 2) {
			final CarContext carContext = currentSession.getCarContext();
			Objects.requireNonNull(carContext);
			RouteManager.refresh(carContext);
		} else {
			final Reference reference = BaseActivity.activityRef;
			if (reference != null) {
				RouteManager.refresh((Context) reference.get());
			}
		}
	}

	/**
	 * Routes from the leg's start to its end, or through initialWaypoints when given. On success
	 * it stores the first result's route, length and duration without traffic in leg.
	 */
	public static void calculateRouteFromLocation(Context context, final RouteSegment leg, Location location, List<RouteWaypoint> initialWaypoints, final RouteResultCallback callback) {
		// 65535 is sent unless the location has both speed and bearing and its converted speed
		// exceeds 10.0; only then is the bearing used as heading.
		int heading = 65535;
		if (location != null) {
			final double speedKmh = GeoUtils.msToKmh(location.getSpeed());
			if (location.hasSpeed() && location.hasBearing() && speedKmh > 10.0) {
				heading = (int) location.getBearing();
			}
		}
		List<RouteWaypoint> waypoints;
		if (initialWaypoints == null) {
			waypoints = new ArrayList<>(2);
			waypoints.add(0, new RouteWaypoint(leg.start.point.getCoordinate()));
			waypoints.add(1, new RouteWaypoint(leg.end.point.getCoordinate()));
		} else {
			waypoints = initialWaypoints;
		}
		RouteManager.calculateRoute(context, waypoints, heading, RouteManager.RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE, true, new RouteManager.RouteCallback() {
			@Override
			public void onResult(Context context, List<RouteResult> results, RoutingError error, RouteManager.RerouteMode reroutePrevious) {
				if (error == RoutingError.NONE) {
					leg.setRoute(results.get(0).getRoute());
					leg.length = results.get(0).getRoute().getLength();
					leg.duration = results.get(0).getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();

					callback.onRouteResult(leg, results);
				} else {
					// Any routing error passes a null leg and leaves the leg unchanged.
					callback.onRouteResult(null, results);
				}
			}

			@Override
			public void onProgress(int progressInPercent) {
				// not used
			}
		});
	}

	/**
	 * Checks arrival at the active route's second waypoint. Returns true only when that waypoint
	 * is the route's destination and was reached; exceptions are printed and the flag returned as
	 * it stood.
	 */
	public static boolean checkArrival(final GeoCoordinate currentPos, final int bearing, final Context context) {
		boolean markerReached = false;

		try {
			if (RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute() != null) {
				final PriceParser.PriceEntry price = PriceHolder.getCurrentPrice();
				// Being near the current price entry, within the larger of the estimate and 50 m,
				// switches POI updates on.
				if (price != null && currentPos.distanceTo(price.getPosition()) < Math.max(GeoUtils.estimateDistance(bearing, 3), 50)) {
					RouteManager.setPoiUpdatesEnabled(true);
				}

				if (RouteManager.getActiveMapRoute().getRoute().getRouteWaypoints().size() > 1) {
					final GeoCoordinate wayPoint = RouteManager.getActiveMapRoute().getRoute().getRouteWaypoints().get(1).getNavigablePosition();
					// reached next waypoint
					if (isWithinDistance(currentPos, new GeoPoint(wayPoint), bearing)) {
						// With exactly two waypoints the reached point ends the active route, so
						// the waypoint list advances; with more, the reached intermediate point is
						// just removed from the route's waypoints.
						if (RouteManager.getActiveMapRoute().getRoute().getRouteWaypoints().size() == 2) {
							final PoiEditState curWp = findCurrentWaypoint();
							if (curWp != null) {
								markWaypointPassed(curWp);
							}
							removeWaypointsWithState(2);	// leaving waypoints
							final RouteSegment nextLeg = (curWp == null ? null : curWp.nextLeg);
							// A following leg is shown without rerouting. Otherwise the session is
							// reset only within the tighter radius of at least 30 m, and if
							// farther away the current waypoint is marked unpassed again.
							if (nextLeg != null) {
								ArrayList<Route> shownRoutes = new ArrayList<>(1);
								if (nextLeg.route != null) {
									shownRoutes.add(nextLeg.route);
								}
								RouteManager.showRoute(context,
										shownRoutes,
										RouteManager.RerouteMode.NO,	// no reroute
										true, null
								);
							} else {
								final GeoPoint target = new GeoPoint(wayPoint);
								if (currentPos != null && target.getCoordinate() != null
										&& currentPos.distanceTo(target.getCoordinate()) < Math.max(GeoUtils.estimateDistance(bearing, 1), 30)) {
									RouteManager.resetSession(context, true, true, true, null);
								} else if (curWp != null) {
									curWp.setPassedTime(0L);
								}
							}
							markerReached = true;
						} else RouteManager.getActiveMapRoute().getRoute().getRouteWaypoints().remove(1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return markerReached;
	}

	/**
	 * With requireValidTimestamp false, returns the first leg whose end is neither passed nor a
	 * leaving waypoint. With true, that search runs only when the first leg is missing or starts
	 * at a leaving or passed waypoint; otherwise it returns null.
	 */
	public static RouteSegment findNextLeg(boolean requireValidTimestamp) {
		final ItemList2 wpList = IconCaches.retryCache;
		final RouteSegment nextLeg = wpList.firstLink();
		if (!requireValidTimestamp ||
				nextLeg == null ||
				nextLeg.start.state == 2 ||
				nextLeg.start.passedTime != 0L) {
			// first leg whose end waypoint is neither passed nor a leaving waypoint
			for (RouteSegment leg : wpList.collectLinks()) {
				if (leg.end.passedTime == 0L &&
						leg.end.state != 2) {
					return leg;
				}
			}
		}
		return null;
	}

	/**
	 * Walks the legs from the last one backwards and returns the one closest to liveLoc. With
	 * ignoreSoftWps the walk stops at the first leg whose end is passed or leaving, so only legs
	 * after that point count. With requireValidTimestamp only legs within 75 m qualify, so a leg
	 * 90 m away is skipped even when it is the only one.
	 */
	public static RouteSegment findNearestLeg(Location liveLoc, boolean requireValidTimestamp, boolean ignoreSoftWps) {
		RouteSegment nearestSeg = null;
		if (liveLoc == null) {
			return null;
		}
		final GeoCoordinate liveCoords = GeoUtils.toGeoCoordinate(liveLoc);
		final ItemList2 wpList = IconCaches.retryCache;
		if (liveCoords == null || wpList.size() <= 0) {
			return null;
		}
		// walk the legs backwards, starting with the last one
		RouteSegment nextLeg;
		// The last waypoint is read under the list's lock; the legs themselves are walked without
		// it.
		synchronized (wpList.lock) {
			if (wpList.items.size() > 0) {
				nextLeg = wpList.items.get(wpList.items.size() - 1).previousLeg;
			} else {
				nextLeg = null;
			}
		}
		double nearestDistance = Double.MAX_VALUE;
		while (nextLeg != null) {
			if (ignoreSoftWps && (nextLeg.end.passedTime != 0L ||
					nextLeg.end.state == 2)) {
				return nearestSeg;
			}

			// get cached geometry or two-marker-geometry
			final GeoPolyline coords;
			// Legs without a calculated route fall back to a straight two-point line between their
			// waypoints.
			if (nextLeg.route != null) {
				coords = new GeoPolyline(nextLeg.route.getRouteGeometry());
			} else {
				coords = new GeoPolyline();
				coords.add(nextLeg.start.point.getCoordinate());
				coords.add(nextLeg.end.point.getCoordinate());
			}

			final GeoCoordinate matched = coords.getPoint(coords.getNearestIndex(liveCoords));
			final double distanceToRoute = (matched == null ? Double.MAX_VALUE : matched.distanceTo(liveCoords));
			if (requireValidTimestamp) {
				// Strict < keeps the leg met first, the later one along the route, when two are
				// equally close.
				if (distanceToRoute <= 75 && distanceToRoute < nearestDistance) {
					nearestSeg = nextLeg;
					nearestDistance = distanceToRoute;
				}
			} else if (distanceToRoute < nearestDistance) {
				nearestSeg = nextLeg;
				nearestDistance = distanceToRoute;
			}
			// A waypoint's previousLeg ends at it, so start.previousLeg is the leg before; the
			// walk stops at the first waypoint without one.
			nextLeg = nextLeg.start.previousLeg;
		}
		return nearestSeg;
	}

	/**
	 * The end waypoint of the first leg that is neither passed nor leaving, or null.
	 */
	public static PoiEditState findCurrentWaypoint() {
		final RouteSegment nextLeg = findNextLeg(false);
		return (nextLeg != null ? nextLeg.end : null);
	}

	/**
	 * Finds the first leg whose route matches route and returns the next leg after it that has a
	 * route. Returns null when no leg matches or no later leg has a route.
	 */
	public static RouteSegment findLegForRoute(Route route) {
		if (route != null) {
			boolean ok = false;
			for (RouteSegment nextLeg : IconCaches.retryCache.collectLinks()) {
				if (ok) {
					if (nextLeg.route != null) return nextLeg;
				} else {
					if (nextLeg.route != null && routesMatch(nextLeg.route, route)) {
						ok = true;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Routes from the live location to the first waypoint that is not a leaving one. A leaving
	 * waypoint is inserted at index 0, and its next leg receives the result. Without such a
	 * waypoint or a location, the callback gets null for both arguments.
	 */
	public static void recalculateFromCurrentLocation(final Context mainActivity, final RouteResultCallback callback) {
		// recalculate to the first non-leaving waypoint from the current location
		final Location liveLocation = PoiwarnerService.getBestLocation();
		PoiEditState curWp = null;
		for (PoiEditState wp : IconCaches.retryCache.copyItems()) {
			if (wp.state != 2) {
				curWp = wp;
				break;
			}
		}
		if (curWp != null && liveLocation != null) {
			final GeoCoordinate end = new GeoCoordinate(curWp.point.getCoordinate());
			ArrayList<RouteWaypoint> leaveWaypoints = new ArrayList<>(3);
			leaveWaypoints.add(new RouteWaypoint(new GeoCoordinate(liveLocation.getLatitude(), liveLocation.getLongitude())));
			leaveWaypoints.add(new RouteWaypoint(new GeoCoordinate(end)));
			calculateRouteFromLocation(mainActivity, insertLeavingWaypoint(0, new GeoPoint(GeoUtils.toGeoCoordinate(liveLocation))), liveLocation, leaveWaypoints, new RouteResultCallback() {
				@Override
				public void onRouteResult(RouteSegment leg, List<RouteResult> results) {
					callback.onRouteResult(leg, results);
				}
			});
		} else {
			callback.onRouteResult(null, null);
		}
	}

	/**
	 * Inserts a leaving waypoint (state 2, passed now) at onIndex after removing existing leaving
	 * waypoints, and returns its next leg.
	 */
	public static RouteSegment insertLeavingWaypoint(int onIndex, final GeoPoint liveCoords) {
		final ItemList2 wpList = IconCaches.retryCache;
		PoiEditState nextWp = null;
		// If the item at onIndex is itself a leaving waypoint, which is about to be removed, a
		// neighbour is kept as the anchor instead: the start of its previous leg, else the end of
		// its next leg.
		if (onIndex < wpList.size()) {
			nextWp = wpList.getItem(onIndex);
			if (nextWp.state == 2) {
				if (nextWp.previousLeg != null) {
					nextWp = nextWp.previousLeg.start;
				} else if (nextWp.nextLeg != null) {
					nextWp = nextWp.nextLeg.end;
				}
			}
		}
		// remove existing before inserting at index
		if (removeWaypointsWithState(2)) {
			if (nextWp != null) {
				// After removal the index is recomputed from the anchor, or set to the end when
				// there is none; if nothing was removed, onIndex stays as given. Example: in [L,
				// A, B] with onIndex 0, L has no previous leg, so A is the anchor; removal leaves
				// [A, B] and the new waypoint goes in at index 0.
				onIndex = wpList.indexOf(nextWp);
				if (onIndex == -1) {
					throw new RuntimeException("waypoint index not found");
				}
			} else {
				onIndex = wpList.size();
			}
		}
		PoiEditState wp = new PoiEditState(liveCoords);
		wp.iconId = IconCaches.bitmapCache.nextId();
		wp.description = "";
		wp.name = PoibaseApp.getInstance().getString(R.string.routeLeaving);
		// Setting passedTime makes the leaving waypoint count as passed for findNextLeg and
		// findNearestLeg.
		wp.state = 2;
		wp.setPassedTime(System.currentTimeMillis());
		wpList.insertItem(onIndex, wp);
		return wp.nextLeg;
	}

	/**
	 * Inserts a POI waypoint (state 3, unpassed) just before atSegment's end, after removing
	 * leaving waypoints, and returns its next leg.
	 */
	public static RouteSegment insertPoiWaypoint(RouteSegment atSegment, CampingPoi poi, GeoCoordinate altCoord) {
		final String title;
		String description = "";

		// The title prefers the activation text, then the name, then "POI"; the short description
		// is used only in that last case.
		if (poi != null &&
				poi.getActivationText() != null && poi.getActivationText().length() > 0
		) {
			title = poi.getActivationText();
		} else if (poi != null &&
				poi.getNameOrEmpty() != null && poi.getNameOrEmpty().length() > 0
		) {
			title = poi.getNameOrEmpty();
		} else {
			title = "POI";
			if (poi != null &&
					poi.shortDescription != null && poi.shortDescription.length() > 0
			) {
				description = poi.shortDescription;
			}
		}
		removeWaypointsWithState(2);
		GeoPoint coord = (poi != null ? new GeoPoint(poi.getCoordinate()) : new GeoPoint(altCoord));
		PoiEditState wp = new PoiEditState(coord);
		wp.iconId = IconCaches.bitmapCache.nextId();
		// The POI id is kept only when the bitmap cache knows it; other waypoints get -1.
		if (poi == null || IconCaches.bitmapCache.getPoi(poi.poiId) == null) {
			wp.poiId = -1;
		} else {
			wp.poiId = poi.poiId;
		}
		wp.description = description;
		wp.name = title;
		wp.state = 3;
		wp.setPassedTime(0L);
		// The end's index is read after the leaving waypoints were removed, so it matches the
		// current list.
		IconCaches.retryCache.insertItem(atSegment.end.getIndex(), wp);
		return wp.nextLeg;
	}

	/**
	 * True for the same object, or when the first waypoints' original positions are less than 10 m
	 * apart and the second waypoints' are too.
	 */
	public static boolean routesMatch(Route routeA, Route routeB) {
		return routeA != null && routeB != null && (
				routeA == routeB ||
						routeA.getRouteWaypoints().get(0).getOriginalPosition().distanceTo(routeB.getRouteWaypoints().get(0).getOriginalPosition()) < 10.0d &&
								routeA.getRouteWaypoints().get(1).getOriginalPosition().distanceTo(routeB.getRouteWaypoints().get(1).getOriginalPosition()) < 10.0d
		);
	}

	/**
	 * The radius is the larger of estimateDistance(bearing, 3) and 70 m; null inputs give false.
	 */
	public static boolean isWithinDistance(final GeoCoordinate currentPos, final GeoPoint wayPoint, int bearing) {
		return (currentPos != null && wayPoint != null && wayPoint.getCoordinate() != null && currentPos.distanceTo(wayPoint.getCoordinate()) < Math.max(GeoUtils.estimateDistance(bearing, 3), 70));
	}

	/**
	 * Replaces the shared waypoint list with route routeId read from the database. Once its
	 * polylines are loaded, it reports a group with the name, summed length and duration, and a
	 * copy of the waypoints. The list state is 3 while loading and 1 afterwards.
	 */
	public static void loadRouteFromDatabase(final int routeId, final RouteInfoCallback callback) {

		final ItemList2 wpList = IconCaches.retryCache;
		wpList.state = 3;
		final String routeName;
		if (routeId != 0) {
			final RouteCalculationSettings routeSettings = new RouteCalculationSettings(app.outline.j_2.g("route_", routeId));
			String storedRouteName = routeSettings.getRouteName();
			routeSettings.closeAndRelease();
			// Route 0 is named as the current route; others use their stored name, or the no-name
			// text plus the id.
			routeName = (storedRouteName != null && storedRouteName.length() > 0 ? storedRouteName : PoibaseApp.getInstance().getString(R.string.routeNoName) + " " + routeId);
		} else {
			routeName = PoibaseApp.getInstance().getString(R.string.routeCurrent);
		}
		final RouteListAdapter.RouteGroup group = new RouteListAdapter.RouteGroup();
		group.routeId = routeId;
		group.text = routeName;

		final RouteStore routeStore = new RouteStore();
		SQLiteDatabase database = PoibaseApp.getInstance().getDatabase();

		RouteStore.RouteWaypointCursor waypointReader = routeStore.new RouteWaypointCursor(database, routeId);

		// Waypoints are appended in cursor order, and the cursor is closed once exhausted.
		wpList.clear();
		PoiEditState wp = waypointReader.nextWaypoint();
		while (wp != null) {
			wpList.insertItem(wpList.size(), wp);
			wp = waypointReader.nextWaypoint();
		}
		if (waypointReader.cursor != null) {
			waypointReader.cursor.close();
		}
		// load all route polylines
		RouteStore.loadRoutes(routeId, new RouteStore.LoadCallback() {

			@Override
			public void onLoaded() {
				for (RouteSegment leg : wpList.collectLinks()) {
					group.distanceMeters += leg.length;
					group.durationSeconds += leg.duration;
				}
				ArrayList<PoiEditState> itemList;
				// The items are copied under the lock, so the group keeps its own list when the
				// shared list is later cleared.
				synchronized (wpList.lock) {
					itemList = (ArrayList<PoiEditState>) wpList.items.clone();
				}
				group.maneuvers = itemList;
				wpList.state = 1;
				callback.onRouteInfo(group);
			}
		});
	}

	/**
	 * Loads the working route 0 and every stored route (one route_<id> settings file each) one
	 * after the other through the waypoint list, and hands their groups to the callback in that
	 * order.
	 */
	public static void loadRouteList(final RouteListCallback callback) {
		final ArrayList<Integer> routeIds = new ArrayList<>();
		routeIds.add(0);
		final RouteCalculationSettings.IterateRoutes routes = new RouteCalculationSettings.IterateRoutes();
		for (String file = routes.next(); file != null; file = routes.next()) {
			final int routeId = RouteCalculationSettings.IterateRoutes.parseRouteId(file);
			if (routeId != 0) {
				routeIds.add(routeId);
			}
		}
		loadRouteGroups(routeIds, new ArrayList<RouteListAdapter.RouteGroup>(routeIds.size()), callback);
	}

	/**
	 * Loads routeIds one at a time, starting the next only from the previous one's callback, since
	 * every load reuses the shared waypoint list. Example: ids [0, 5] load 0, then 5, then report
	 * [group 0, group 5].
	 */
	private static void loadRouteGroups(final ArrayList<Integer> routeIds, final ArrayList<RouteListAdapter.RouteGroup> groups, final RouteListCallback callback) {
		if (groups.size() >= routeIds.size()) {
			callback.onRouteList(groups);
			return;
		}
		loadRouteFromDatabase(routeIds.get(groups.size()), new RouteInfoCallback() {
			@Override
			public void onRouteInfo(RouteListAdapter.RouteGroup group) {
				groups.add(group);
				loadRouteGroups(routeIds, groups, callback);
			}
		});
	}

	/**
	 * Marks every waypoint that has a point as unpassed.
	 */
	public static void clearCompletedTimes() {
		for (PoiEditState wp : IconCaches.retryCache.copyItems()) {
			if (wp.point != null && wp.passedTime != 0L) {
				wp.setPassedTime(0L);
			}
		}
	}

	/**
	 * Walks the list in order. The given waypoint gets the current time, unpassed ones before it
	 * get 1 so they count as passed without a real time, and passed ones after it are reset to 0.
	 * Example: [A 0, B 0, C t] marking B gives [A 1, B now, C 0].
	 */
	public static void markWaypointPassed(PoiEditState passedWaypoint) {
		if (passedWaypoint != null && passedWaypoint.point != null) {
			boolean passed = false;
			for (PoiEditState wp : IconCaches.retryCache.copyItems()) {
				if (wp == passedWaypoint) {
					wp.setPassedTime(System.currentTimeMillis());
					passed = true;
				} else if (!passed && wp.point != null && wp.passedTime == 0L) {
					wp.setPassedTime(1L);
				} else if (passed && wp.point != null && wp.passedTime != 0L) {
					wp.setPassedTime(0L);
				}
			}
		}
	}

	/**
	 * Removes every waypoint in the given state, iterating a copy so removals don't disturb the
	 * loop, and calls markStarted after each removal. Returns true if any was removed.
	 */
	public static boolean removeWaypointsWithState(int state) {
		boolean found = false;
		for (PoiEditState wp : IconCaches.retryCache.copyItems()) {
			if (wp.state == state) {
				final ItemList2 wpList = IconCaches.retryCache;
				wpList.removeItem(wp);
				wpList.markStarted();
				found = true;
			}
		}
		return found;
	}
}
