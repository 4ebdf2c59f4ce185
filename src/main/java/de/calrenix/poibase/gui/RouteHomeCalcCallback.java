/*
 * Save callback that HomeMenuClickListener hands to RouteManager.resetSession. When the reset
 * finishes, it resets the reroute count and builds a two-waypoint route from the captured start
 * location to the favorite. It then starts the calculation on the listener's activity.
 */
package de.calrenix.poibase.gui;

import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.RouteWaypoint;

import app.poi.data.FavoriteStore.FavoriteLocation;
import app.poi.data.RouteStore;
import app.routing.AppUtils;
import app.routing.RouteManager;

import java.util.ArrayList;

/**
 * Starts the route calculation from the current location to the home address.
 */
public final class RouteHomeCalcCallback implements RouteStore.SaveCallback {
	public final HomeMenuClickListener clickListener;
	public final Location startLocation;
	public final FavoriteLocation destination;
	
	public RouteHomeCalcCallback(HomeMenuClickListener listener, Location location, FavoriteLocation destination)
	{
		clickListener = listener;
		startLocation = location;
		this.destination = destination;
	}

	@Override
	public void onFinished()
	{
		// reset reroute count for new calculated route
		RouteManager.rerouteCount = 0;
		// The order matters: the first waypoint is the start and the second is the home favorite.
		// GeoCoordinate takes latitude before longitude.
		final ArrayList<RouteWaypoint> wpList = new ArrayList<>(2);
		wpList.add(new RouteWaypoint(new GeoCoordinate(startLocation.getLatitude(),
				startLocation.getLongitude())));
		wpList.add(new RouteWaypoint(new GeoCoordinate(destination.lat, destination.lon)));
		// Rerouting is turned on only when isVariantEight() is true. Otherwise RerouteMode.NO is
		// passed.
		AppUtils.startRouteCalculation(clickListener.activity, wpList,
				(AppUtils.isVariantEight()
					? RouteManager.RerouteMode.YES
					: RouteManager.RerouteMode.NO));
	}
}
