/*
 * Integer radius in metres, from 80 to 400, with a default of 150, shown as "%dm". It has no step
 * or display conversion of its own.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class RadiusHighwayExits extends SettingsIntRange
{
	private RadiusHighwayExits()
	{
		super(150, 80, 400);
		this.setInfo(R.string.RadiusHighwayExitsTitle, R.string.RadiusHighwayExitsDescr, null, null,
		             "%dm");
	}

	public static RadiusHighwayExits getInstance()
	{
		return RadiusHighwayExits.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final RadiusHighwayExits instance = new RadiusHighwayExits();
	}
}
