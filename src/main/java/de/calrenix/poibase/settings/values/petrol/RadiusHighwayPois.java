/*
 * Integer radius in metres, from 150 to 400, with a default of 250, shown as "%dm". It has no step
 * or display conversion of its own.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class RadiusHighwayPois extends SettingsIntRange
{
	private RadiusHighwayPois()
	{
		super(250, 150, 400);
		this.setInfo(R.string.RadiusHighwayPoisTitle, R.string.RadiusHighwayPoisDescr, null, null,
		             "%dm");
	}

	public static RadiusHighwayPois getInstance()
	{
		return RadiusHighwayPois.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final RadiusHighwayPois instance = new RadiusHighwayPois();
	}
}
