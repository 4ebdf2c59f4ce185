/*
 * Keeps everything a map search request needs and, when results arrive, hands them together with
 * that stored state to RouteManager.handleSearchResults on a new thread. A cancelled search is
 * reported to the callback as a retry error with no results.
 */
package app.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;

import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.MapPoiController;
import geo.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives search results and processes them on a background thread.
 */
public final class SearchResultHandler implements PoiSearchTask.SearchTaskCallbacks
{
	/**
	 * Set once in the constructor and passed unchanged into the result processing by
	 * DiscoveryResultsTask.
	 */
	public final BaseActivity activity;
	public final Map map;
	public final MapPoiController adapter;
	public final List items;
	public final int mode;
	public final RouteManager.SearchCallback callback;
	public final GeoCoordinate center;
	public final DiscoveryResultPage resultPage;
	public final ErrorCode errorCode;
	public final int pageNumber;
	public final int pageCount;
	public final int totalCount;

	public SearchResultHandler(BaseActivity activity, Map map, MapPoiController adapter, List items, int mode, RouteManager.SearchCallback callback, GeoCoordinate center, DiscoveryResultPage resultPage, ErrorCode errorCode, int pageNumber, int pageCount, int totalCount)
	{
		this.activity = activity;
		this.map = map;
		this.adapter = adapter;
		this.items = items;
		this.mode = mode;
		this.callback = callback;
		this.center = center;
		this.resultPage = resultPage;
		this.errorCode = errorCode;
		this.pageNumber = pageNumber;
		this.pageCount = pageCount;
		this.totalCount = totalCount;
	}

	@Override
	public final GeoPoint getPosition() {
		// The request is centred on the stored center; without one there is no position.
		return center != null ? new GeoPoint(center) : null;
	}

	@Override
	public final void onResults(GeoCoordinate position, ArrayList results)
	{
		// The position argument is not used, because processing works from the stored center. Each
		// result batch starts its own thread, so the calling thread is not blocked.
		new Thread(new DiscoveryResultsTask(this, results)).start();
	}

	@Override
	public final void onSearchCancelled()
	{
		// Without a callback, the cancellation is dropped silently.
		if (callback != null) {
			callback.onSearchComplete(null, RouteManager.SearchStatus.ERR_RETRY);
		}
	}
}
