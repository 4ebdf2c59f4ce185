/*
 * Distance penalty factor from 1.0 to 2.0, with a default of 1.3. It moves in tenths and is shown
 * with one decimal followed by "x".
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class FactorDistancePenalty extends SettingsDoubleRange
{
	private FactorDistancePenalty()
	{
		super((double) 1.3f, 1.0d, 2d);
		this.setInfo(R.string.FactorDistancePenaltyTitle, R.string.FactorDistancePenaltyDescr, null, null,
		             "%.1fx");
	}

	public static FactorDistancePenalty getInstance()
	{
		return FactorDistancePenalty.InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int position)
	{
		// Positions 10 to 20 cover the range, and position 13 gives 1.3.
		return position / 10d;
	}

	@Override
	public final int toIndex(Double value)
	{
		// Rounding absorbs the float error in the 1.3 default, so the widened value near
		// 1.29999995 still gives index 13.
		return (int) Math.round(value * 10);
	}

	public static final class InstanceHolder
	{
		public static final FactorDistancePenalty instance = new FactorDistancePenalty();
	}
}
