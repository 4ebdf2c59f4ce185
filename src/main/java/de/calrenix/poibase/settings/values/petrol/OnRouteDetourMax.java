package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class OnRouteDetourMax extends SettingsIntRange
{
	private OnRouteDetourMax()
	{
		// Stored in seconds: default 240 is 4 min, and the range is 1 to 6 min.
		super(240, 60, 360);
		this.setInfo(R.string.OnRouteDetourMaxTitle, R.string.OnRouteDetourMaxDescr, null, null, "%d Min");
	}

	public static OnRouteDetourMax getInstance()
	{
		return OnRouteDetourMax.InstanceHolder.instance;
	}

	@Override
	public final Integer fromInt(int position)
	{
		// One-minute steps: position 4 gives 240 s, shown as 4.
		return position * 60;
	}

	@Override
	public final Integer normalize(Integer position)
	{
		return (Integer) position / 60;
	}

	@Override
	public final int toIndex(Integer integer)
	{
		return integer / 60;
	}

	public static final class InstanceHolder
	{
		public static final OnRouteDetourMax instance = new OnRouteDetourMax();
	}
}
