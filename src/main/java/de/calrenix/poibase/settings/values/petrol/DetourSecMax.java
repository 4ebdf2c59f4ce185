/*
 * Detour limit in seconds, from 300 to 1500, with a default of 600. The slider moves in 300-second
 * steps and the value is shown in minutes. updateRadiusRoute turns the current value into a
 * RadiusRoute radius.
 */
package de.calrenix.poibase.settings.values.petrol;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class DetourSecMax extends SettingsIntRange
{
	public DetourSecMax()
	{
		super(600, 300, 1500);
		this.setInfo(R.string.DetourSecMaxTitle, R.string.DetourSecMaxDescr, null, null, "%d Min");
		// Without pro access, the highest selectable value drops to 900 seconds.
		if (!AppUtils.hasProAccess())
			upperBound = 900;
	}

	public static DetourSecMax getInstance()
	{
		return DetourSecMax.InstanceHolder.instance;
	}

	@Override
	public final Integer fromInt(int position)
	{
		// Position 2 gives 600 seconds, and toIndex(600) gives 2 back.
		return position * 300;
	}

	@Override
	public final Integer normalize(Integer position)
	{
		// Converts seconds to whole minutes for "%d Min", so 600 becomes 10.
		return (Integer) position / 60;
	}

	@Override
	public final int toIndex(Integer integer)
	{
		return integer / 300;
	}

	public static final class InstanceHolder
	{
		public static final DetourSecMax instance = new DetourSecMax();
	}

	// Derives the route search radius from the allowed detour time.
	public final void updateRadiusRoute()
	{

		// The first band the value falls in sets the radius. For example, 900 fails 300 and 600,
		// then matches 900, so the radius becomes 4000. A value above 1500 leaves the radius
		// unchanged. The method only assigns the field and calls no save.
		if ((Integer) this.getValue() <= 300)
		{
			RadiusRoute.InstanceHolder.instance.value = 1000;
		}
		else if ((Integer) this.getValue() <= 600)
		{
			RadiusRoute.InstanceHolder.instance.value = 2000;
		}
		else if ((Integer) this.getValue() <= 900)
		{
			RadiusRoute.InstanceHolder.instance.value = 4000;
		}
		else if ((Integer) this.getValue() <= 1200)
		{
			RadiusRoute.InstanceHolder.instance.value = 7500;
		}
		else if ((Integer) this.getValue() <= 1500)
		{
			RadiusRoute.InstanceHolder.instance.value = 10000;
		}
	}
}
