/*
 * Litre amount from 10 to 200, with a default of 60, shown as "%d L". The public constructor lets
 * CacheLitresToFillRoute extend it, and that subclass swaps in 5-litre steps.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

public class LitresToFillRoute extends SettingsIntRange
{
	public LitresToFillRoute()
	{
		super(60, 10, 200);
		this.setInfo(R.string.LitresToFillRouteTitle, R.string.LitresToFillRouteDescr, null, null, "%d L");
	}

	public static LitresToFillRoute getInstance()
	{
		return LitresToFillRoute.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final LitresToFillRoute instance = new LitresToFillRoute();
	}
}
