/*
 * Integer radius in metres, from 50 to 500, with a default of 70, shown as "%dm". It has no step
 * or display conversion of its own.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class RadiusOnRoutePois extends SettingsIntRange
{
	private RadiusOnRoutePois()
	{
		super(70, 50, 500);
		this.setInfo(R.string.RadiusOnRoutePoisTitle, R.string.RadiusOnRoutePoisDescr, null,
		             null, "%dm");
	}

	public static RadiusOnRoutePois getInstance()
	{
		return RadiusOnRoutePois.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final RadiusOnRoutePois instance = new RadiusOnRoutePois();
	}
}
