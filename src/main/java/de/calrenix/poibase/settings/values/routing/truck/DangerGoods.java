/*
 * Sets up a shared multi-choice setting for truck hazardous cargo classes. It holds ten localized
 * labels, each keyed by its own power of two.
 */
package de.calrenix.poibase.settings.values.routing.truck;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumChecked;

public class DangerGoods extends SettingsEnumChecked {
	private DangerGoods() {
		// The keys 1 through 512 each use a distinct bit, so any set of them sums to a unique int.
		// For example, gas 2 plus poison 32 gives 34, which fits in ten bits, below 1024. The
		// first argument, 0, has none of these bits set.
		super(0, new SparseArray<String>() {{
			append(1, PoibaseApp.getInstance().getString(R.string.explosive_goods));
			append(2, PoibaseApp.getInstance().getString(R.string.gas));
			append(4, PoibaseApp.getInstance().getString(R.string.inflammable));
			append(8, PoibaseApp.getInstance().getString(R.string.compostable));
			append(16, PoibaseApp.getInstance().getString(R.string.organic));
			append(32, PoibaseApp.getInstance().getString(R.string.poison));
			append(64, PoibaseApp.getInstance().getString(R.string.radioactive));
			append(128, PoibaseApp.getInstance().getString(R.string.corrosive));
			append(256, PoibaseApp.getInstance().getString(R.string.toxic_gases));
			append(512, PoibaseApp.getInstance().getString(R.string.water_toxic));
		}}, R.string.dangergoods, R.string.dangergoods);
	}

	private static final class InstanceHolder {
		static final DangerGoods instance = new DangerGoods();
	}

	/**
	 * Returns the single instance, which is built by the holder class on first access.
	 */
	public static DangerGoods getInstance() {
		return InstanceHolder.instance;
	}
}
