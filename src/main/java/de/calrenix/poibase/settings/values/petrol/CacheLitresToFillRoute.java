/*
 * Working copy of the litres setting. It starts from the value stored for LitresToFillRoute, moves
 * in steps of 5 litres instead of the parent's steps, and is never persisted. The parent
 * constructor supplies the 10–200 range and the "%d L" format.
 */
package de.calrenix.poibase.settings.values.petrol;

import android.content.SharedPreferences;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import prefs.PreferencesHelper;

public class CacheLitresToFillRoute extends LitresToFillRoute
{
	private CacheLitresToFillRoute()
	{
		// Replaces only the description resource, using the title string.
		descriptionResId = R.string.CacheLitresToFillRouteTitle;
	}

	public static CacheLitresToFillRoute getInstance()
	{
		return CacheLitresToFillRoute.InstanceHolder.instance;
	}

	// Starts from the value stored under the parent setting's key.
	@Override
	public final void init()
	{
		SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
		// The key is the full name of LitresToFillRoute, and defaultValue applies when nothing is
		// stored there.
		if (this.getClass().getSuperclass() != null)
			this.value = sharedPref.getInt(this.getClass().getSuperclass().getName(), (Integer) this.defaultValue);
	}

	@Override
	public final Integer fromInt(int position)
	{
		// Position 12 gives 60 litres. The parent range 10–200 covers positions 2 to 40.
		return position * 5;
	}

	@Override
	public final int toIndex(Integer integer)
	{
		// Integer division rounds down, so 62 gives index 12, which converts back to 60.
		return integer / 5;
	}

	// The cached value is never persisted.
	@Override
	public final void save()
	{
	}

	public static final class InstanceHolder
	{
		public static final CacheLitresToFillRoute instance = new CacheLitresToFillRoute();
	}
}
