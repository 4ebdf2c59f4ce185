/*
 * Route search radius in metres, from 1000 to 10000, with a default of 2000, shown in km. Besides
 * the user, DetourSecMax.updateRadiusRoute writes its value field directly.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class RadiusRoute extends SettingsIntRange
{
	private RadiusRoute()
	{
		super(2000, 1000, 10000);
		this.setInfo(R.string.RadiusRouteTitle, R.string.RadiusRouteDescr, null, null, "%dkm");
	}

	public static RadiusRoute getInstance()
	{
		return RadiusRoute.InstanceHolder.instance;
	}

	@Override
	public final int toIndex(Integer integer)
	{
		// Values that are not whole km round down. The 7500 written by DetourSecMax gives index 7,
		// and index 7 converts back to 7000.
		return integer / 1000;
	}

	@Override
	public final Integer fromInt(int position)
	{
		return position * 1000;
	}

	@Override
	public final Integer normalize(Integer position)
	{
		// Converts metres to km, so 7500 shows as 7.
		return (Integer) position / 1000;
	}

	public static final class InstanceHolder
	{
		public static final RadiusRoute instance = new RadiusRoute();
	}
}
