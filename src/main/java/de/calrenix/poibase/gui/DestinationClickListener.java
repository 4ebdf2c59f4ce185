/*
 * Handles a tap on the destination button for the POI of an expanded search result, and does
 * nothing for a collapsed one. When the search was opened to add a route waypoint, it opens
 * RouteActivity with the POI as the waypoint. In home-address mode it replaces the stored home
 * favorite and confirms with a dialog, whose HomeAddressCallback returns to the search menu.
 * Otherwise it shows the route action menu from the last known location. Both routing paths also
 * record the POI in LastDestinationDb with the current time.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.location.Location;
import android.view.View;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.LastDestinationDb;

public final class DestinationClickListener implements View.OnClickListener {
    public final SearchResultAdapter adapter;
    public final boolean isExpanded;
    public final CampingPoi poi;

    public DestinationClickListener(SearchResultAdapter adapter, boolean isExpanded, CampingPoi poi) {
        this.adapter = adapter;
        this.isExpanded = isExpanded;
        this.poi = poi;
    }

    @Override
    public void onClick(View view) {
        if (isExpanded) {
            if (SearchMenuActivity.isFromRouteWaypoint() == true)
            {
                Intent intent = new Intent(adapter.activity, RouteActivity.class);
                intent.putExtra("insertDestAsRouteWaypointFromSearch", true);
                // Longitude goes in destGpsX and latitude in destGpsY.
                intent.putExtra("destGpsX", poi.longitude);
                intent.putExtra("destGpsY", poi.latitude);
                intent.putExtra("destName", poi.getNameOrEmpty());
                // poiIdRef is sent only for a positive poi id whose main category id is 0 or more;
                // without it the waypoint carries only coordinates and name.
                if (poi.poiId > 0 && poi.getMainCategoryId() >= 0) {
                    intent.putExtra("poiIdRef", poi.poiId);
                }
                // The destination is recorded before RouteActivity starts.
                new LastDestinationDb(adapter.activity).insertDestination(LastDestinationDb.createDestination(
                        poi.longitude,
                        poi.latitude,
                        poi.getNameOrEmpty(),
                        System.currentTimeMillis()
                        ));
                adapter.activity.startActivity(intent);
            }
            else
            {
                Intent intent = adapter.activity.getIntent();
                final SearchResultActivity tParentActivity = adapter.activity;
                
                if (intent != null && tParentActivity.getIntent().getBooleanExtra("setHomeAddress", false)) {
                    FavoriteStore.FavoriteLocation location = new FavoriteStore.FavoriteLocation(poi.latitude, poi.longitude, poi.getNameOrEmpty(), poi.label);
                    // Home is favorite slot 1: its rows are deleted from the table, and its
                    // in-memory list is cleared and nulled, before the new location is stored with
                    // setLocationFavorite.
                    PoibaseApp.getInstance().getDatabase().execSQL("DELETE FROM addr_favorites where fav_type=1");
                    if (FavoriteStore.slots.get(1).locations != null) {
                        FavoriteStore.slots.get(1).locations.clear();
                    }
                    FavoriteStore.slots.get(1).locations = null;
                    FavoriteStore.setLocationFavorite(1, location, true);

                    ConfirmDialog dialog = new ConfirmDialog(tParentActivity, tParentActivity.getString(R.string.home_address_saved), 1);
                    dialog.yesText = "OK";
                    dialog.listener = new HomeAddressCallback(this);
                    dialog.show();
                }
                else {
                    // Without a last known location, no menu is shown and no destination is
                    // recorded.
                    Location location = AppUtils.getLastLocation();
                    if (location != null) {
                        AppUtils.showRouteActionMenu(tParentActivity, tParentActivity.map, location.getLatitude(), location.getLongitude(), poi.latitude, poi.longitude, false);
                        new LastDestinationDb(tParentActivity).insertDestination(LastDestinationDb.createDestination(
                                poi.longitude,
                                poi.latitude,
                                poi.getNameOrEmpty(),
                                System.currentTimeMillis()
                                ));
                    }
                }
            }
        }
    }

}
