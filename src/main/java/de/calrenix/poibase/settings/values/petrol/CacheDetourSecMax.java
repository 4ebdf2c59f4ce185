/*
 * Working copy of the detour limit. It starts from the value stored for DetourSecMax and is never
 * written back, so changes last only in memory. The DetourSecMax constructor runs first, so the
 * 300–1500 second range, the 900 cap without pro access and the minute steps all apply here too.
 */
package de.calrenix.poibase.settings.values.petrol;

import android.content.SharedPreferences;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import prefs.PreferencesHelper;

public class CacheDetourSecMax extends DetourSecMax
{
	private CacheDetourSecMax()
	{
		// Only the summary text changes. Title, range and format come from the parent constructor.
		summaryResId = R.string.CacheDetourSecMaxDescr;
	}

	public static CacheDetourSecMax getInstance()
	{
		return CacheDetourSecMax.InstanceHolder.instance;
	}

	// Starts from the value stored under the parent setting's key.
	@Override
	public final void init()
	{
		SharedPreferences sharedPref = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
		// getSuperclass() is DetourSecMax here, so the key read is that class's full name. When
		// nothing is stored under it, defaultValue is used.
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
		public static final CacheDetourSecMax instance = new CacheDetourSecMax();
	}
}
