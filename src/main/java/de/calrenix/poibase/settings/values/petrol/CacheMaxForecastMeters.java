/*
 * Working copy of the forecast distance. It starts from the value stored for MaxForecastMeters and
 * is never saved. It keeps the parent's 10,000 m steps and its display in km.
 */
package de.calrenix.poibase.settings.values.petrol;

import android.content.SharedPreferences;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import prefs.PreferencesHelper;

public class CacheMaxForecastMeters extends MaxForecastMeters
{
	private CacheMaxForecastMeters()
	{
		// Replaces both the summary and the description resources. Range and format stay as the
		// parent constructor set them.
		summaryResId = R.string.CacheMaxForecastMetersDescr;
		descriptionResId = R.string.CacheMaxForecastMetersTitle;
	}

	public static CacheMaxForecastMeters getInstance()
	{
		return CacheMaxForecastMeters.InstanceHolder.instance;
	}

	// Starts from the value stored under the parent setting's key.
	@Override
	public final void init()
	{
		SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
		// Reads the key named after MaxForecastMeters. Without a stored entry it falls back to
		// defaultValue, which the parent passes as 300000 for the range.
		if (this.getClass().getSuperclass() != null)
			this.value = sharedPref.getInt(this.getClass().getSuperclass().getName(), (Integer) this.defaultValue);
	}

	// The cached value is never persisted.
	@Override
	public final void save()
	{
	}

	public static final class InstanceHolder
	{
		public static final CacheMaxForecastMeters instance = new CacheMaxForecastMeters();
	}
}
