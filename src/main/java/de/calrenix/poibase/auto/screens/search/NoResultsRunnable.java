package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.Screen;
import androidx.car.app.model.CarIcon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.screens.MessageScreen;

/**
 * Posted to the main looper when the route group yields no POIs; it passes a no-results
 * MessageScreen to m().e and then calls l().
 */
public final class NoResultsRunnable implements Runnable
{
	@Override
	public final void run()
	{
		Screen message = new MessageScreen(
				screen.a,
				screen.a
						.getString(R.string.aaNoResults),
				screen.a
						.getString(R.string.aaNoResultsDescr),
				CarIcon.b,
				1);
		
		screen.m().e(message);
		screen.l();
	}
	
	public final SearchRouteResultScreen screen;
	
	public NoResultsRunnable(SearchRouteResultScreen searchRouteResultScreen)
	{
		screen = searchRouteResultScreen;
	}
}
