package app.routing;

import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sets the flag if the first result page reports any results, and stops loading after that page.
 */
public final class CancelOnErrorListener implements PoiApiClient.PoiVisitor
{
	public final AtomicBoolean errorFlag;

	public CancelOnErrorListener(AtomicBoolean errorFlag)
	{
		this.errorFlag = errorFlag;
	}

	@Override
	public final boolean onPoi(CampingPoi obj, Object token)
	{
		// Individual POIs are ignored. Only the page totals matter.
		return true;
	}

	@Override
	public final boolean onPage(int totalCount, int number, int limit, String serverTime, Object token)
	{
		// Returns false for every page, so loading always stops after the first one.
		if (totalCount > 0)
		{
			errorFlag.set(true);
		}

		return false;
	}
}
