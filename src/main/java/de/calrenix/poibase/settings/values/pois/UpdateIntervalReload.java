/*
 * Singleton reload interval stored in seconds but edited and shown in whole minutes. It converts
 * by integer division by 60 and multiplication by 60.
 */
package de.calrenix.poibase.settings.values.pois;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

import app.routing.AppUtils;

public class UpdateIntervalReload extends SettingsIntRange
{
	public UpdateIntervalReload() //seconds
	{
		super(300, 60, 300);
		this.setInfo(R.string.UpdateIntervalReloadTitle, R.string.UpdateIntervalReloadDescr, null, null, "%d Min");
		// Without pro access, lowerBound becomes 300, which is also the first and third
		// constructor argument.
		if (!AppUtils.hasProAccess()) this.lowerBound = 300;
	}

	@Override
	public final Integer normalize(Integer intObject)
	{
		return (Integer)intObject / 60;
	}

	@Override
	public final Integer fromInt(int intValue)
	{
		return intValue * 60;
	}

	@Override
	public final int toIndex(Integer value)
	{
		// Integer division truncates, so 90 seconds gives index 1 and 300 gives 5. fromInt(5)
		// returns 300.
		return value / 60;
	}

	public static UpdateIntervalReload getInstance()
	{
		return UpdateIntervalReload.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final UpdateIntervalReload instance = new UpdateIntervalReload();
	}
}
