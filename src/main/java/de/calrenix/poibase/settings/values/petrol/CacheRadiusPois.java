/*
 * Working copy of the POI search radius. It starts from the value stored for RadiusPois and is
 * never persisted. It inherits the 1000 m steps, the km display and the 15000 m cap without pro
 * access.
 */
package de.calrenix.poibase.settings.values.petrol;

import android.content.SharedPreferences;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import prefs.PreferencesHelper;

public class CacheRadiusPois extends RadiusPois
{
	private CacheRadiusPois()
	{
		// The summary uses RadiusPoisDescr, while the parent uses SettingRadiusPoisDescr.
		summaryResId = R.string.RadiusPoisDescr;
	}

	public static CacheRadiusPois getInstance()
	{
		return CacheRadiusPois.InstanceHolder.instance;
	}

	// Starts from the value stored under the parent setting's key.
	@Override
	public final void init()
	{
		SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
		// Reads the key named after RadiusPois, and falls back to defaultValue when that key is
		// absent.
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
		public static final CacheRadiusPois instance = new CacheRadiusPois();
	}
}
