package de.calrenix.poibase.settings.values.pois;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;

/**
 * Speed camera visibility with keys 0 always, 1 only in cockpit, 2 never.
 */
public class SpeedcamsVisible extends SettingsEnumRadio
{
	private SpeedcamsVisible()
	{
		// The default of 1 applies only to the camping info version. All other versions default to
		// 0 (always). It is passed in, as the stored value is read with it inside super.
		super(
			  AppUtils.isCampingInfoVersion() ? 1 : 0,
			  null, R.string.settingShowSpeedcamsTitle,
			  R.string.settingShowSpeedcamsDescr);

		// The "always" and "never" strings are shared with the price label setting.
		labels = new SparseArray<>()
		{
			{
				this.append(0, PoibaseApp.getInstance().getString(R.string.PriceLabelIconShowAlways));
				this.append(1, PoibaseApp.getInstance().getString(R.string.settingShowSpeedcamsOnlyCockpit));
				this.append(2, PoibaseApp.getInstance().getString(R.string.PriceLabelIconShowNever));
			}
		};
	}

	public static SpeedcamsVisible getInstance()
	{
		return SpeedcamsVisible.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final SpeedcamsVisible instance = new SpeedcamsVisible();
	}
}
