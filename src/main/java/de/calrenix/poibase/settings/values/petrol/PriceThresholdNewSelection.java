/*
 * Price threshold from 0.5 to 6.0, with a default of 4.0. It moves in tenths and is shown with one
 * decimal followed by the euro sign.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class PriceThresholdNewSelection extends SettingsDoubleRange
{
	private PriceThresholdNewSelection()
	{
		super(4d, 0.5d, 6d);
		this.setInfo(R.string.PriceThresholdNewSelectionTitle, R.string.PriceThresholdNewSelectionDescr, null, null,
		             "%.1f€");
	}

	public static PriceThresholdNewSelection getInstance()
	{
		return PriceThresholdNewSelection.InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int position)
	{
		// Positions 5 to 60 cover the range, and position 40 gives 4.0.
		return position / 10d;
	}

	@Override
	public final int toIndex(Double value)
	{
		// toIndex(4.0) is Math.round(40.0), which is 40. Rounding keeps values just below a tenth
		// on the right index.
		return (int) Math.round(value * 10);
	}

	public static final class InstanceHolder
	{
		public static final PriceThresholdNewSelection instance = new PriceThresholdNewSelection();
	}
}
