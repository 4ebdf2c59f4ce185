/*
 * Runs once the route store has loaded and first refreshes the given adapter on the main thread.
 * If a pending waypoint exists and the intent asks for it, the search destination from the
 * intent's extras is inserted into the shared IconCaches.retryCache list at
 * RouteListAdapter2.pendingWaypoint.index, and routes are recalculated. Otherwise the static
 * pending waypoint is cleared, unless the intent's "dontResetCurrentInsertingWaypoint" flag spares
 * it for this one load. The method then either redraws the existing routes or recalculates them
 * when a leg has no usable route. finishListener is called once each path is done.
 */
package de.calrenix.poibase.gui;

import android.content.Context;
import android.content.Intent;

import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import app.routing.AppUtils;
import app.routing.RouteManager;

import app.poi.data.RouteStore;

import app.ui2.AdapterRefreshTask;

import geo.GeoPoint;

import iconcache.IconCaches;
import iconcache.ItemList2;

import app.routing.PoiEditState;
import app.routing.RouteSegment;

import java.util.List;

public final class RouteInsertCallback implements RouteStore.LoadCallback
{
	public final RouteActivity activity;
	public final RouteListAdapter2 adapter;
	public final RouteActivity.RouteCompletionCallback finishListener;

	public RouteInsertCallback(
	final RouteActivity activity,
	RouteListAdapter2 adapter,
	RouteActivity.RouteCompletionCallback finishListener)
	{
		this.activity = activity;
		this.adapter = adapter;
		this.finishListener = finishListener;
	}

	@Override
	public void onLoaded()
	{
		RouteListAdapter2 adapter = this.adapter;

		AppUtils.runOnMainThread(new AdapterRefreshTask(adapter));

		final RouteActivity.RouteCompletionCallback listener = this.finishListener;
		final RouteActivity a = this.activity;

		ItemList2 markers = IconCaches.retryCache;
		markers.state = 1;

		boolean insertDest = false;
		Intent intent = a.getIntent();
		// Both conditions are needed: a set flag with a null pendingWaypoint takes the else
		// branch, and the flag then stays in the intent.
		if((RouteListAdapter2.pendingWaypoint != null)
				&& intent.getBooleanExtra(
					"insertDestAsRouteWaypointFromSearch",
						false))
		{
			/* The flag is consumed here */
			intent.removeExtra("insertDestAsRouteWaypointFromSearch");

			// Without the fragment the flag is still removed but nothing is inserted; insertDest
			// stays false, pendingWaypoint stays set, and the routing check below runs.
			if(a.waypointListFragment != null)
			{
				markers.size();

				/* Insert the search destination as a waypoint */
				PoiEditState item = new
					PoiEditState(new GeoPoint(
					intent.getDoubleExtra("destGpsY", 0.0),
					intent.getDoubleExtra("destGpsX", 0.0)));
				item.name = intent.getStringExtra("destName");
				item.poiId = intent.getIntExtra("poiIdRef", -1);
				item.iconId = IconCaches.bitmapCache.nextId();
				markers.insertItem(RouteListAdapter2.pendingWaypoint.index, item);

				/* Now reflect the change in the GUI: */
				final RouteListAdapter2 routeAdapter = a.waypointListFragment.waypointAdapter;
				if(routeAdapter != null)
				{
					AppUtils.runOnMainThread(new AdapterRefreshTask(routeAdapter));
				}

				// Cleared so that a later load does not insert the same destination again.
				RouteListAdapter2.pendingWaypoint = null;

				markers.markStarted();

				// A null callback is passed, so the listener below is notified without waiting for
				// this calculation.
				a.calculateRoutes(null);

				insertDest = true;
			}
		}
		else
		{
			if((a.getIntent() != null)
					&& a.getIntent().getBooleanExtra(
						"dontResetCurrentInsertingWaypoint",
							false))
			{
				// Resetting the flag to false protects the pending waypoint for one load only; the
				// next load without it clears the waypoint.
				a.getIntent().putExtra(
						"dontResetCurrentInsertingWaypoint", false);
			}
			else
			{
				RouteListAdapter2.pendingWaypoint = null;
			}
		}

		if(!insertDest)
		{
			/* Routing is needed, if some leg has no route yet */
			boolean needsRouting = false;
			// With fewer than two markers no leg exists, so needsRouting stays false and the
			// routes are only redrawn.
			if(markers.size() > 1)
			{
				for(RouteSegment s: markers.collectLinks())
				{
					boolean noCopy = (s.route == null);
					// A leg needs routing if it has no route, or if both its length and duration
					// are 0; for example, a route with length 0 and duration 0 still triggers
					// calculation. The loop stops at the first such leg.
					if(noCopy || ((s.length == 0)
						&& (s.getDuration() == 0)))
					{
						needsRouting = true;
						break;
					}
				}
			}

			if(!needsRouting)
			{
				RouteActivity.redrawRoutes(a);

				if(listener != null)
				{
					listener.onComplete();
				}
			}
			else
			{
				RouteManager.RouteCallback routingListener =
						new RouteManager.RouteCallback()
				{
					@Override
					public void onProgress(int progress)
					{
						RouteInsertCallback.this.activity
							.showMessage(null, 100, progress);
					}

					// Completion is reported whatever the results or error are.
					@Override
					public void onResult(Context context,
							List<RouteResult> results,
							RoutingError error,
							RouteManager.RerouteMode request)
					{
						RouteActivity.RouteCompletionCallback listener
							= RouteInsertCallback.this.finishListener;
						if(listener != null)
						{
							listener.onComplete();
						}
					}
				};
				a.calculateRoutes(routingListener);
			}
		}
		else
		{
			// The adapter's change notification is posted to the main thread, since list adapters
			// must be updated there.
			AppUtils.runOnMainThread(new Runnable()
				{
					@Override
					public void run()
					{
						RouteListAdapter2 adapter
							= RouteInsertCallback.this.adapter;
						adapter.notifyDataSetChanged();
					}
				});

			if(listener != null)
			{
				listener.onComplete();
			}
		}
	}
}
