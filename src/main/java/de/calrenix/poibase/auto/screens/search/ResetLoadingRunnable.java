package de.calrenix.poibase.auto.screens.search;

import de.calrenix.poibase.auto.PoibaseCarAppService;

/**
 * Clears the session's loading flag; SearchResultsScreen2 starts it on a new thread.
 */
public final class ResetLoadingRunnable implements Runnable
{

	@Override
	public final void run()
	{
		PoibaseCarAppService.session
				.setLoading(false);
	}

}
