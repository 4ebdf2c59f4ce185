/*
 * Search menu screen that registers each entry through addMenuItem in onCreate. Each entry's
 * listener starts a search activity, shows a message or resets the route. Static fields hold the
 * fromRouteWaypoint and order position extras of the current intent. Other classes, such as
 * HomeMenuClickListener through isFromRouteWaypoint, use them to tell whether the search picks a
 * route waypoint. onNewIntent stores each new intent and onResume rereads both extras. The last
 * destinations entry turns stored destinations into cached POIs and opens SearchResultActivity
 * with their ids.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import iconcache.PoiStore;

import com.here.android.mpa.mapping.MapRoute;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.PoiwarnerService;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore.FavoriteLocation;
import app.poi.data.FavoriteStore;
import iconcache.IconCaches;
import app.routing.AppUtils;
import app.routing.LastDestinationDb;
import app.routing.PoiSearchTask;
import app.routing.RouteManager;
import app.ui2.SearchActivityBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SearchMenuActivity extends SearchActivityBase {
	/**
	 * Waypoint order position passed in the intent.
	 */
	public static int lastRouteWaypointsOrderPos = -5;
	/**
	 * Stores the fromRouteWaypoint value from intent.
	 * If >= -1, then search activity was called for a route waypoint.
	 */
	public static int fromRouteWaypoint = -5;
	/**
	 * Read by the last destinations entry. When it is null, or no waypoint is pending, the
	 * service's best location is used instead.
	 */
	public static Location lastKnownLocation;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// --- HOME ---
		this.addMenuItem(getString(R.string.startDestHome), R.drawable.ic_menu_home,
				new HomeMenuClickListener(this));

		// --- address ---
		this.addMenuItem(getString(R.string.address), R.drawable.ic_menu_adress,
				new View.OnClickListener() {
					
					@Override
					public void onClick(final View view)
					{
						// The address, keyword and coordinates entries all open
						// SearchLocationActivity, each with a different boolean extra set to true.
						final Intent intent = new Intent(SearchMenuActivity.this,
								SearchLocationActivity.class);
						intent.putExtra("onlyAddress", true);
						startActivity(intent);
					}
				});
		this.addMenuItem(getString(R.string.search_keyword), R.drawable.ic_menu_keyword,
				new View.OnClickListener() {
					
					@Override
					public void onClick(final View view)
					{
						final Intent intent = new Intent(SearchMenuActivity.this,
								SearchLocationActivity.class);
						intent.putExtra("onlyKeyword", true);
						startActivity(intent);
					}
				});

		// --- gps favorites ---
		this.addMenuItem(getString(R.string.searchFavorites), R.drawable.ic_menu_favorite,
				new View.OnClickListener() {
					
					@Override
					public void onClick(final View view)
					{
						final ArrayList<?> favPois = FavoriteStore.getFavoritePoiIds();
						final ArrayList<FavoriteLocation> gpsPois = FavoriteStore.getFavorites(0);
						// The message appears only when both lists are empty. Either list having
						// entries starts the search.
						if (favPois.size() == 0 && gpsPois.size() == 0)
							AppUtils.showInfoDialogOnMain(
									getString(R.string.errEmptyFavorites));
						else
							startCampingSearch(3, 3, 0, true, false);
					}
				});

		// --- last destinations ---
		this.addMenuItem(getString(R.string.last_destinations), R.drawable.ic_menu_lastdests,
				new View.OnClickListener() {
					
					@Override
					public void onClick(final View view)
					{
						// Pending markers are cleaned up before new marker POIs are created for
						// this list.
						PoiSearchTask.cleanupPendingMarkers();
						final LastDestinationDb lastDb = new LastDestinationDb(SearchMenuActivity.this);
						final ArrayList<Integer> lastDests = new ArrayList<Integer>(50);
						LastDestinationDb.DestinationCursor cursor =
								lastDb.new DestinationCursor();
						LastDestinationDb.Destination2 dest = cursor.next();
						while (dest != null)
						{
							// create a POI for each stored destination
							final CampingPoi poi = new CampingPoi();
							// gpsY is the latitude and gpsX the longitude, matching how
							// HomeMenuClickListener stores a destination.
							poi.latitude = dest.gpsY;
							poi.longitude = dest.gpsX;
							poi.promoteCategory(PoiSearchTask.createMarkerIcon(SearchMenuActivity.this));
							final Calendar calendar = Calendar.getInstance(Locale.GERMAN);
							calendar.setTimeInMillis(dest.timestamp);
							// The pattern is fixed: year-month-day, then 24-hour time, followed by
							// the destination name in the label.
							final String date = DateFormat.format("yyyy-MM-dd HH:mm", calendar).toString();
							// The label is the formatted timestamp, then a space, then the
							// address. The name holds the address alone.
							poi.label = date + " " + dest.address;
							poi.name = dest.address;
							// use the next cache id as POI id and store the POI in the cache
							final PoiStore poiCache = IconCaches.bitmapCache;
							// Each POI gets a fresh id from the cache and is stored there, and its
							// id is collected for the poiids extra.
							poi.poiId = poiCache.nextId();
							poiCache.cachePoi(poi);
							lastDests.add(Integer.valueOf(poi.poiId));
							dest = cursor.next();
						}
						// The cursor is closed only when one was opened. Closing it after the loop
						// keeps it open while next() is called.
						if (cursor.cursor != null)
							cursor.cursor.close();
						// check result list size
						if (lastDests.size() == 0) AppUtils.showInfoDialogOnMain(
								getString(R.string.errEmptyLastDest));
						else
						{
							final Intent intent = new Intent(SearchMenuActivity.this,
									SearchResultActivity.class);
							// set FLAG_ACTIVITY_CLEAR_TOP
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// pass the ids of the created POIs
							intent.putIntegerArrayListExtra("poiids", lastDests);
							// The last known location is used only when a waypoint is pending and
							// a location is set. Every other case reads the service's best
							// location.
							if (RouteListAdapter2.hasPendingWaypoint() && de.calrenix.poibase.gui.SearchMenuActivity.lastKnownLocation != null) {
								// set GPS coordinates from last known location
								intent.putExtra("selectedpositionLat", de.calrenix.poibase.gui.SearchMenuActivity.lastKnownLocation.getLatitude());
								intent.putExtra("selectedpositionLon", de.calrenix.poibase.gui.SearchMenuActivity.lastKnownLocation.getLongitude());
							} else {
								// set GPS coordinates from the best location of the service
								intent.putExtra("selectedpositionLat", PoiwarnerService.getBestLocation().getLatitude());
								intent.putExtra("selectedpositionLon", PoiwarnerService.getBestLocation().getLongitude());
							}
							// The sort order and the showlastdests flag are passed to
							// SearchResultActivity with the coordinates.
							intent.putExtra("sortorder", 3);
							intent.putExtra("showlastdests", true);
							startActivity(intent);
						}
					}
				});

		// --- gps POIs ---
		int iconId = R.drawable.ic_menu_pois_main;
		String searchPoiTitle = getString(R.string.searchPois);
		// The camping version is checked first, so its title and icon win over variant eight.
		// Neither variant keeps the default POI title and icon.
		if (AppUtils.isCampingVersion()) {
			searchPoiTitle = AppUtils.capitalizeWord(getString(R.string.camping)) + " & " +
					getString(R.string.searchPois);
			iconId = R.drawable.ic_menu_camping;
		} else if (AppUtils.isVariantEight()) {
			searchPoiTitle = getString(R.string.petrolAndPrices);
			iconId = R.drawable.ic_menu_petrols;
		}
		addMenuItem(searchPoiTitle, iconId, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(SearchMenuActivity.this,
						SearchMenuPoisActivity.class));
			}
		});

		// --- gps coordinates ---
		this.addMenuItem(getString(R.string.searchCoordinates), R.drawable.ic_menu_gps,
				new View.OnClickListener() {
					
					@Override
					public void onClick(final View view)
					{
						final Intent intent = new Intent(SearchMenuActivity.this,
								SearchLocationActivity.class);
						intent.putExtra("onlyGps", true);
						startActivity(intent);
					}
				});

		// --- remove destination ---
		fromRouteWaypoint = getIntent().getIntExtra("fromRouteWaypoint", -5);
		if (!isFromRouteWaypoint())
			this.addMenuItem(getString(R.string.quickmenu_clearroute), R.drawable.ic_menu_delroute,
					new View.OnClickListener() {
						
						@Override
						public void onClick(final View view)
						{
							final MapRoute route = RouteManager.getActiveMapRoute();
							if (route != null)
							{
								// No activity or callback is passed, unlike the Go Home path, so
								// nothing runs after the reset here.
								RouteManager.resetSession(null, true, true, true, null);
								AppUtils.showInfoDialogOnMain(
										getString(R.string.destinationRemoved));
							} else AppUtils.showInfoDialogOnMain(
									getString(R.string.errNoRouteDestination));
						}
					});
	}

	@Override
	public void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the intent lets onResume read the extras of the newest launch instead of the
		// first one.
		setIntent(intent);
	}

	@Override
	public void onResume()
	{
		final Intent intent = this.getIntent();
		// Both extras are reread before super.onResume. A missing extra yields -5 for the waypoint
		// flag and -6 for the order position.
		fromRouteWaypoint = intent.getIntExtra("fromRouteWaypoint", -5);
		lastRouteWaypointsOrderPos = intent.getIntExtra("lastRouteWaypointsOrderPos", -6);
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	public static boolean isFromRouteWaypoint()
	{
		// -5, the default, gives false. Any value from -1 upward, such as -1 or 0, counts as
		// opened for a route waypoint.
		return fromRouteWaypoint >= -1;
	}
}
