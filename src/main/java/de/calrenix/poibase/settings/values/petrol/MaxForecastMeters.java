/*
 * Forecast distance in metres, from 10,000 to 300,000. The default equals the maximum. The slider
 * moves in 10,000 m steps and the value is shown in km.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class MaxForecastMeters extends SettingsIntRange
{
	public MaxForecastMeters()
	{
		super(300000, 10000, 300000);
		this.setInfo(R.string.MaxForeCastMetersTitle, R.string.MaxForeCastMetersDescr, null,
		             null, "%d km");
	}


	public static MaxForecastMeters getInstance()
	{
		return MaxForecastMeters.InstanceHolder.instance;
	}

	@Override
	public final Integer normalize(Integer value)
	{
		// Converts metres to km for the "%d km" format, so 300000 shows as 300.
		return (Integer) value / 1000;
	}

	@Override
	public final Integer fromInt(int position)
	{
		// Positions 1 to 30 cover the range, and position 30 gives 300000.
		return position * 10000;
	}

	@Override
	public final int toIndex(Integer integer)
	{
		// Integer division rounds down, so 15500 gives index 1, which converts back to 10000.
		return integer / 10000;
	}

	public static final class InstanceHolder
	{
		public static final MaxForecastMeters instance = new MaxForecastMeters();
	}
}
