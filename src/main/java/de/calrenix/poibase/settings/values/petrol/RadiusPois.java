/*
 * POI search radius in metres, from 1000 to 30000, with a default of 5000. It moves in 1000 m
 * steps and is shown in km. The public constructor lets CacheRadiusPois extend it.
 */
package de.calrenix.poibase.settings.values.petrol;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class RadiusPois extends SettingsIntRange
{
	public RadiusPois()
	{
		super(5000, 1000, 30000);
		this.setInfo(R.string.SettingRadiusPoisTitle, R.string.SettingRadiusPoisDescr, null, null, "%dkm");
		// Without pro access, the highest selectable radius drops to 15000 m.
		if (!AppUtils.hasProAccess())
			this.upperBound = 15000;
	}

	public static RadiusPois getInstance()
	{
		return RadiusPois.InstanceHolder.instance;
	}

	@Override
	public final Integer fromInt(int position)
	{
		return position * 1000;
	}

	@Override
	public final Integer normalize(Integer position)
	{
		// Converts metres to km for "%dkm", so 5000 shows as 5.
		return (Integer) position / 1000;
	}

	@Override
	public final int toIndex(Integer integer)
	{
		// Integer division rounds down, so 5500 gives index 5, which converts back to 5000.
		return integer / 1000;
	}

	public static final class InstanceHolder
	{
		public static final RadiusPois instance = new RadiusPois();
	}
}
