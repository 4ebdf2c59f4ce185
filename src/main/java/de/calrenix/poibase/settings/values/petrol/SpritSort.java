/*
 * Radio-choice setting with four fuel-type options, plus a static hook that brings the offline-POI
 * switch in line with that choice and then refreshes the map. Labels are looked up once, when the
 * singleton is built, and option 0 gets a different label in the camping version.
 * updateOnlineState reads this singleton and the OnlineOffline singleton, so it has to run after
 * the choice changes for the switch to follow it.
 */
package de.calrenix.poibase.settings.values.petrol;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import app.routing.AppUtils;

public class SpritSort extends SettingsEnumRadio
{
	public SpritSort()
	{
		// When AppUtils.isVariantSix() is true the default is option 1, the diesel label;
		// otherwise it is 0.
		super(AppUtils.isVariantSix() ? 1 : 0, null, R.string.SpritSortTitle, R.string.SpritSortDescr);
		if (AppUtils.isCampingVersion())
		{
			this.labels = new SparseArray<>()
			{
				{
					this.append(0, PoibaseApp.getInstance().getString(R.string.none));
					this.append(1, PoibaseApp.getInstance().getString(R.string.sprit_sort_diesel));
					this.append(2, PoibaseApp.getInstance().getString(R.string.sprit_sort_supere5));
					this.append(3, PoibaseApp.getInstance().getString(R.string.sprit_sort_supere10));
				}
			};
		}
		else
		{
			this.labels = new SparseArray<>()
			{
				{
					this.append(0, PoibaseApp.getInstance().getString(R.string.sprit_sort_none));
					this.append(1, PoibaseApp.getInstance().getString(R.string.sprit_sort_diesel));
					this.append(2, PoibaseApp.getInstance().getString(R.string.sprit_sort_supere5));
					this.append(3, PoibaseApp.getInstance().getString(R.string.sprit_sort_supere10));
				}
			};
		}
	}

	/**
	 * Four cases. Camping with option 0 and POIs online forces offline. Camping with option 0 that
	 * is already offline does nothing. Otherwise offline POIs are switched back online, and online
	 * stays as it is. applyOnlineState runs only when the flag actually changes.
	 */
	public static void updateOnlineState()
	{
		// the camping version with no fuel sort selected switches the POI source, otherwise it is switched back
		if (((AppUtils.isCampingVersion()) && (SpritSort.getInstance().getValue() == 0)) || (!OnlineOffline.getInstance().isOfflinePois()))
		{
			if ((AppUtils.isCampingVersion()) && (SpritSort.getInstance().getValue() == 0) && (!OnlineOffline.getInstance().isOfflinePois()))
			{
				OnlineOffline.getInstance().setOfflinePois(true, true);
				MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), null, true);
			}
		}
		else
		{
			OnlineOffline.getInstance().setOfflinePois(false, true);
			MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), OnlineOffline.getInstance().isOfflinePois(), null, true);
		}

		// Selections and the map are refreshed in every case, but only when a current POI exists.
		if (PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null)
		{
			PoibaseApp.getInstance().mapHolder.getCurrentPoi().applySelections(null);
			PoibaseApp.getInstance().mapHolder.refreshAll(PoibaseApp.getInstance().mapHolder.getCurrentPoi());
		}
	}

	public static SpritSort getInstance()
	{
		return SpritSort.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final SpritSort instance = new SpritSort();
	}
}
