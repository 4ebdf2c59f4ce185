package de.calrenix.poibase.auto.screens.search;

import de.calrenix.poibase.auto.PoibaseCarAppService;

/**
 * Lets the next position update refresh the navigation screen again; SearchResultsScreen2
 * starts it on a new thread.
 */
public final class ResetLoadingRunnable implements Runnable
{

	@Override
	public final void run()
	{
		PoibaseCarAppService.session
				.awaitingLocation = false;
	}

}
