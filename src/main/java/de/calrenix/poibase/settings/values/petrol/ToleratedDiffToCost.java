/*
 * Singleton decimal multiplier setting, shown with one decimal and an "x" (2.0 as "2.0x"), whose
 * input field works on whole tenths.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class ToleratedDiffToCost extends SettingsDoubleRange
{
	private ToleratedDiffToCost()
	{
		super(2.0, 1.0, 5.0);
		this.setInfo(R.string.ToleratedDiffToCostTitle, R.string.ToleratedDiffToCostDescr, null, null, "%.1fx");
	}

	public static ToleratedDiffToCost getInstance()
	{
		return ToleratedDiffToCost.InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int intValue)  //multiplied by factor 10 for input field
	{
		return intValue / 10d;
	}

	@Override
	public final int toIndex(Double value)  //multiplied by factor 10 for input field
	{
		// Rounds to the nearest tenth: 1.26 gives round(12.6) = 13, which fromInt maps back to
		// 1.3, and 2.0 gives 20.
		return (int)Math.round((value * 10d));
	}

	public static final class InstanceHolder
	{
		public static final ToleratedDiffToCost instance = new ToleratedDiffToCost();
	}
}
