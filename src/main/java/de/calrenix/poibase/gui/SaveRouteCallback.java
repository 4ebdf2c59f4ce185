/*
 * Runs once the route store finishes saving a route. It reloads the route's info by ID into the
 * activity's selectedRoute when the current selection is missing or has a different name. It then
 * shows a dialog that names the saved route.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;

import app.poi.data.RouteStore;
import app.routing.AppUtils;
import app.routing.RouteManager2;

public final class SaveRouteCallback implements RouteStore.SaveCallback
{
	/* Input */
	public final RouteActivity activity;
	public final String routeName;
	public final int routeId;

	public SaveRouteCallback(int routeId, RouteActivity activity,
		String routeName)
	{
		this.activity = activity;
		this.routeName = routeName;
		this.routeId = routeId;
	}

	@Override
	public void onFinished()
	{
		RouteActivity activity = this.activity;
		String routeName = this.routeName;

		/* Load name + ID of the stored route,
		unless the current route group already has that name
		*/
		RouteListAdapter.RouteGroup routeGroup = activity.selectedRoute;
		// String.equals is case-sensitive, so names differing only in case also trigger a reload.
		if((routeGroup == null) || !routeGroup.text.equals(routeName))
		{
			RouteManager2.RouteInfoCallback listener =
					new RouteManager2.RouteInfoCallback()
			{
				@Override
				public void onRouteInfo(RouteListAdapter.RouteGroup routeInfo)
				{
					// Replaces the activity's selection with the group loaded for routeId.
					activity.selectedRoute = routeInfo;
				}
			};
			RouteManager2.loadRouteFromDatabase(this.routeId, listener);
		}

		// The dialog is shown without waiting for the reload above; its text is the localized
		// prefix, a space, and the name.
		String text = activity.getString(R.string.routeSavedAs)
				+ " " + routeName;
		AppUtils.showInfoDialogOnMain(text);
	}
}
