package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.model.OnClickListener;

import de.calrenix.poibase.auto.NavigationHelper;

/**
 * Map strip action that recenters the map on the current position.
 * Click handler for the map strip that delegates to NavigationHelper.centerMapOnPosition.
 */
public final class RecenterAction implements OnClickListener
{
	@Override
	public final void onClick()
	{
		NavigationHelper.centerMapOnPosition();
	}
}
