package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.Screen;
import androidx.car.app.model.CarIcon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.screens.MessageScreen;

/**
 * Posted to the main looper when the route group yields no POIs; it pushes a no-results
 * MessageScreen and then finishes the screen.
 */
public final class NoResultsRunnable implements Runnable
{
	@Override
	public final void run()
	{
		Screen message = new MessageScreen(
				screen.getCarContext(),
				screen.getCarContext()
						.getString(R.string.aaNoResults),
				screen.getCarContext()
						.getString(R.string.aaNoResultsDescr),
				CarIcon.ALERT,
				1);
		
		screen.getScreenManager().push(message);
		screen.finish();
	}
	
	public final SearchRouteResultScreen screen;
	
	public NoResultsRunnable(SearchRouteResultScreen searchRouteResultScreen)
	{
		screen = searchRouteResultScreen;
	}
}
