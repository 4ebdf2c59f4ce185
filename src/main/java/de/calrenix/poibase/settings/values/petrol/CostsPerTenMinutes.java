/*
 * Integer cost setting from 1 to 10, with a default of 3, shown in euros. Without pro access it is
 * fixed at the default.
 */
package de.calrenix.poibase.settings.values.petrol;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class CostsPerTenMinutes extends SettingsIntRange
{
	private CostsPerTenMinutes()
	{
		super(3, 1, 10);
		this.setInfo(R.string.CostsPerTenMinutesTitle, R.string.CostsPerTenMinutesDescr, null, null,
		             "%d €");
		// Both bounds collapse to 3, the default, so the range holds only that one value.
		if (!AppUtils.hasProAccess())
			this.lowerBound = this.upperBound = 3;
	}

	public static CostsPerTenMinutes getInstance()
	{
		return CostsPerTenMinutes.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final CostsPerTenMinutes instance = new CostsPerTenMinutes();
	}
}
