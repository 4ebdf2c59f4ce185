/*
 * On confirmation, simulates driving the active map route with speed warnings off and only route,
 * maneuver and safety spot audio events enabled.
 */
package app.routing;

import com.here.android.mpa.guidance.NavigationManager;

import java.util.EnumSet;

public final class SimulateRouteCallback implements ConfirmDialog.ConfirmListener
{
	@Override
	public void onPositive(Boolean withChecks)
	{
		// Without an active route or its route object, confirming does nothing.
		if (RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute() != null)
		{
			NavigationManager.getInstance().setSpeedWarningEnabled(false);
			EnumSet<NavigationManager.AudioEvent> events = EnumSet.of(NavigationManager.AudioEvent.ROUTE, NavigationManager.AudioEvent.MANEUVER, NavigationManager.AudioEvent.SAFETY_SPOT);
			NavigationManager.getInstance().setEnabledAudioEvents(events);
			// The converted 85 km/h value is cast to long, which drops any fraction.
			NavigationManager.getInstance().simulate(RouteManager.getActiveMapRoute().getRoute(), (long) GeoUtils.kmhToMs(85));
		}

	}

	@Override
	public void onNegative(Boolean withChecks)
	{
		// do nothing on cancel
	}

}
