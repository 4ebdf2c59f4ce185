/*
 * Keeps two offline options as bits of one integer: bit 1 for the offline map and bit 2 for
 * offline POIs. The options offered, the default and which options are locked all depend on the
 * app variant and on pro access. The readers test a bit in getValue(), and isOfflinePois lets the
 * variant override the stored bit. The setters change one bit in the value field. setOfflineMap
 * always saves, while setOfflinePois can leave saving to a later save() call.
 */
package de.calrenix.poibase.settings.values.connectivity;

import bits.BitUtils;

import android.util.SparseArray;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumChecked;

import java.util.ArrayList;

public class OnlineOffline extends SettingsEnumChecked
{
	private OnlineOffline()
	{
		// The default is 2 in the camping version and 0 otherwise. Variant eight and the camping
		// version get a label for bit 1 only, and every other build gets labels for both bits.
		super(AppUtils.isCampingVersion() ? 2 : 0,
		      AppUtils.isVariantEight() || AppUtils.isCampingVersion() ? new SparseArray<String>()
		      {{
			      append(1, PoibaseApp.getInstance().getString(R.string.OnlineOfflineOfflineMap));
		      }} : new SparseArray<String>() {{
			      append(2, PoibaseApp.getInstance().getString(R.string.OnlineOfflineOfflinePois));
			      append(1, PoibaseApp.getInstance().getString(R.string.OnlineOfflineOfflineMap));
		      }},
		      R.string.OnlineOfflineTitle,
		      R.string.OnlineOfflineDescr

		);

		// Without pro access, bit 1 is always locked. Bit 2 is locked too, except in the camping
		// version or while monitoring is active.
		ArrayList<Integer> orig = new ArrayList<Integer>(2) {{add(1);}};
		if (!AppUtils.hasProAccess())
		{
			if (!AppUtils.isCampingVersion() && !PoibaseApp.getInstance().hasActiveMonitoring())
				orig.add(2);
			for (Integer integer: orig)
				lockValue(integer, false);
		}

	}

	public static OnlineOffline getInstance()
	{
		return OnlineOffline.InstanceHolder.instance;
	}

	public final boolean isOfflineMap()
	{
		return BitUtils.hasFlag(getValue(), 1);
	}

	/**
	 * The variant checks run before the stored bit is read. The camping check comes first, so a
	 * build that is both camping and variant eight returns true.
	 */
	public final boolean isOfflinePois()
	{
		if (AppUtils.isCampingVersion())
			return true; // force offline POIs for camping version

		if (AppUtils.isVariantEight())
			return false;

		return BitUtils.hasFlag(getValue(), 2);
	}

	/**
	 * Unlike setOfflinePois, this always calls save() straight away.
	 */
	public final void setOfflineMap(boolean offlineMap)
	{
		this.value = BitUtils.setFlag(getValue(), 1, offlineMap);
		save();
	}

	/**
	 * @param wantsSave Set to true if the settings value should be saved immediately. If false, a later call to save is needed.
	 */
	public final void setOfflinePois(boolean offlinePois, boolean wantsSave)
	{
		this.value = BitUtils.setFlag(getValue(), 2, offlinePois);
		if (wantsSave)
			save();

	}

	/**
	 * The instance is built the first time InstanceHolder is initialised, which the JVM does on
	 * its first use through getInstance.
	 */
	public static final class InstanceHolder
	{
		public static final OnlineOffline instance = new OnlineOffline();
	}
}
