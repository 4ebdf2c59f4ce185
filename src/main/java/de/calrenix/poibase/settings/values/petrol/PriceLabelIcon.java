/*
 * Single-choice setting for when the price label icon is shown. Option 0 shows it when the label
 * is too small, 1 always and 2 never, and the default is 0.
 */
package de.calrenix.poibase.settings.values.petrol;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public class PriceLabelIcon extends SettingsEnumRadio
{
	public PriceLabelIcon()
	{
		// Reads the static iconLabels. The JVM initialises PriceLabelIcon's static fields before
		// running this constructor, so the array is already filled, even though it is declared
		// further down.
		super(0, iconLabels, R.string.setting_sprit_prices_big_label, R.string.setting_sprit_prices_big_label_descr);
	}

	public static PriceLabelIcon getInstance()
	{
		return InstanceHolder.instance;
	}

	public final static class InstanceHolder
	{
		public final static PriceLabelIcon instance = new PriceLabelIcon();
	}
	/**
	 * Filled when the class is first initialised, which calls PoibaseApp.getInstance(). The app
	 * instance has to exist by then.
	 */
	public static final SparseArray<String> iconLabels = new SparseArray<String>() {{
		append(0, PoibaseApp.getInstance().getString(R.string.PriceLabelIconIfToSmall));
		append(1, PoibaseApp.getInstance().getString(R.string.PriceLabelIconShowAlways));
		append(2, PoibaseApp.getInstance().getString(R.string.PriceLabelIconShowNever));
	}};
}
