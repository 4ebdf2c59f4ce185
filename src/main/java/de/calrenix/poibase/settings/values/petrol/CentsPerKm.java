/*
 * Integer cost setting from 25 to 75, with a default of 50, shown as "%d ct".
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class CentsPerKm extends SettingsIntRange
{
	private CentsPerKm()
	{
		super(50, 25, 75);
		// No texts are passed for the two ends of the range.
		this.setInfo(R.string.CentsPerKmTitle, R.string.CentsPerKmDescr, null, null,
		             "%d ct");
	}

	public static CentsPerKm getInstance()
	{
		return CentsPerKm.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final CentsPerKm instance = new CentsPerKm();
	}
}
