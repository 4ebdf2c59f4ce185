/*
 * Handles the Go Home menu item of SearchMenuActivity using the first entry of the favorites read
 * with getFavorites(1). With no entry, it asks through a ConfirmDialog, and
 * HomeAddressDialogListener handles the answer. With an entry, it passes the address to
 * RouteActivity as a waypoint when the search was opened for a route waypoint. Otherwise it resets
 * the route session, and RouteHomeCalcCallback starts the route from the last location. The
 * address is then stored as a last destination unless no location was known.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import de.calrenix.poibase.R;

import app.poi.data.FavoriteStore.FavoriteLocation;
import app.poi.data.FavoriteStore;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.LastDestinationDb;
import app.routing.RouteManager;
import app.routing.RouteManager2;

import java.util.ArrayList;

/**
 * Listens on de.calrenix.poibase.gui.SearchMenuActivity "Go Home" menu item.
 */
public final class HomeMenuClickListener implements View.OnClickListener {
	/**
	 * Read by HomeAddressDialogListener and RouteHomeCalcCallback to start activities.
	 */
	public final SearchMenuActivity activity;
	
	public HomeMenuClickListener(SearchMenuActivity searchMenuActivity)
	{
		activity = searchMenuActivity;
	}

	@Override
	public void onClick(final View view)
	{
		// get home address from favorites
		final ArrayList<FavoriteLocation> favorites =
				FavoriteStore.getFavorites(1);
		// An empty list shows only the dialog, and no destination is saved.
		if (favorites.size() == 0)
		{
			// ask whether a home address should be selected
			ConfirmDialog confirmDialog = new ConfirmDialog(activity,
					activity.getString(R.string.searchRequestHomeAddress),
					2);
			confirmDialog.yesText = activity.getString(R.string.str_yes);
			confirmDialog.noText = activity.getString(R.string.str_no);
			confirmDialog.listener = new HomeAddressDialogListener(this);
			confirmDialog.show();
		} else
		{
			// Stays true on the waypoint path, so handing the address to RouteActivity also
			// records it as a last destination.
			boolean saveDestination = true;
			final FavoriteLocation fav = favorites.get(0);
			// when started for a route waypoint, pass the home address to RouteActivity
			if (SearchMenuActivity.isFromRouteWaypoint())
			{
				final Intent intent = new Intent(activity, RouteActivity.class);
				intent.putExtra("insertDestAsRouteWaypointFromSearch", true);
				// destGpsX carries the longitude and destGpsY the latitude, matching the gpsX and
				// gpsY fields that LastDestinationDb uses.
				intent.putExtra("destGpsX", fav.lon);
				intent.putExtra("destGpsY", fav.lat);
				intent.putExtra("destName", fav.name);
				activity.startActivity(intent);
			} else
			{
				final Location best = AppUtils.getLastLocation();
				// Without a last location there is no start point, so no route is started and no
				// destination is stored.
				if (best == null)
				{
					saveDestination = false;
				}
				else
				{
					// The route POIs are refreshed before the session reset. The callback receives
					// the start location and favorite and runs once the reset finishes.
					RouteManager2.refreshRoutePois(true);
					RouteManager.resetSession(activity, true, true, true,
							new RouteHomeCalcCallback(this, best, fav));
				}
			}
			if (saveDestination) {
				final LastDestinationDb lastDestDb =
						new LastDestinationDb(activity);
				// The current time is the destination's timestamp, which the last destinations
				// menu later formats into its label.
				lastDestDb.insertDestination(LastDestinationDb.createDestination(
						fav.lon, fav.lat, fav.name, System.currentTimeMillis()));
			}
		}
	}
}
