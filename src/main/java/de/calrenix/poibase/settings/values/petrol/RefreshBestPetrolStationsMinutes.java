/*
 * Singleton integer setting in minutes whose lower bound depends on pro access, checked once when
 * the single instance is built.
 */
package de.calrenix.poibase.settings.values.petrol;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;

import app.routing.AppUtils;

public class RefreshBestPetrolStationsMinutes extends SettingsIntRange
{
	private RefreshBestPetrolStationsMinutes()
	{
		super(10, 2, 30);
		this.setInfo(R.string.RefreshBestPetrolStationsMinutesTitle, R.string.RefreshBestPetrolStationsMinutesDescr, null, null, "%d Min");
		// Without pro access, lowerBound is overwritten with 10, the same as the first constructor
		// argument, in place of the 2 passed second. Nothing here repeats this check later.
		if (!AppUtils.hasProAccess()) this.lowerBound = 10;
	}

	public static RefreshBestPetrolStationsMinutes getInstance()
	{
		return RefreshBestPetrolStationsMinutes.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final RefreshBestPetrolStationsMinutes instance = new RefreshBestPetrolStationsMinutes();
	}
}
