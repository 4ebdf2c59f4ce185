package app.routing;

import android.content.Context;

/**
 * Updates the route information on a background thread.
 */
public final class ReloadTask implements Runnable
{
	public final Context context;

	public ReloadTask(Context context)
	{
		this.context = context;
	}

	@Override
	public final void run()
	{
		// Refreshes route info with no extra arguments, on whichever thread runs this task.
		RouteManager.updateRouteInfo(context, null, null, null);
	}
}
