/*
 * Singleton radio setting with four visibility options for truck blockings, defaulting to 0. The
 * labels reuse speedcam and price-icon strings and are resolved once, when the instance is built.
 */
package de.calrenix.poibase.settings.values.pois;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public class TruckBlockingsVisible extends SettingsEnumRadio
{
	private TruckBlockingsVisible()
	{
		super(0, null, R.string.truckBlockingsTitleMap, R.string.truckBlockingsTitleMapDescr);
		labels = new SparseArray<>()
		{
			{
				// Keys 0 and 1 share their labels with the speedcam setting, but "never" is key 3
				// here and key 2 there, so the stored numbers of the two settings do not line up.
				this.append(0, PoibaseApp.getInstance().getString(R.string.PriceLabelIconShowAlways));
				this.append(1, PoibaseApp.getInstance().getString(R.string.settingShowSpeedcamsOnlyCockpit));
				this.append(2, PoibaseApp.getInstance().getString(R.string.showOnlyInMap));
				this.append(3, PoibaseApp.getInstance().getString(R.string.PriceLabelIconShowNever));
			}
		};
	}

	public static TruckBlockingsVisible getInstance()
	{
		return TruckBlockingsVisible.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final TruckBlockingsVisible instance = new TruckBlockingsVisible();
	}
}
