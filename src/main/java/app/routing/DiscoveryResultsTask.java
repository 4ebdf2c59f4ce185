package app.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes search results together with the stored request data to the result processing.
 */
public final class DiscoveryResultsTask implements Runnable
{
	public final SearchResultHandler params;
	public final List results;

	public DiscoveryResultsTask(SearchResultHandler params, ArrayList results1)
	{
		this.params = params;
		results = results1;
	}

	@Override
	public final void run()
	{
		// All request data comes from the handler captured at construction. Only the results list
		// differs per run.
		SearchResultHandler t = this.params;
		RouteManager.handleSearchResults(t.activity, t.map, t.adapter, t.items, t.mode, t.callback, results, t.center, t.resultPage, t.errorCode, t.pageNumber, t.pageCount, t.totalCount);
	}
}
