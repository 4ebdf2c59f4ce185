/*
 * Single-choice setting for how the price limit on a route is computed. Option 0 is the maximum, 1
 * the mean and 2 the median, and the default is 0. Without pro access, options 1 and 2 are locked,
 * which leaves only 0 open.
 */
package de.calrenix.poibase.settings.values.petrol;

import android.util.SparseArray;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import java.util.ArrayList;

public class MaxPriceCalculation extends SettingsEnumRadio
{

	private MaxPriceCalculation()
	{
		// Labels are passed as null here and assigned just below, after the superclass constructor
		// has returned.
		super(0, null, R.string.MaxPriceCalcTitle, R.string.MaxPriceCalcDesc);

		// Only the non-default options go into this list, so the maximum stays selectable for
		// everyone.
		ArrayList<Integer> orig = new ArrayList<Integer>(2) {{add(1); add(2);}};
		labels = new SparseArray<String>()
		{{
			append(0, PoibaseApp.getInstance().getString(R.string.MaxPriceMaxOnRoute));
			append(1, PoibaseApp.getInstance().getString(R.string.MaxPriceMeanOnRoute));
			append(2, PoibaseApp.getInstance().getString(R.string.MaxPriceMedianOnRoute));
		}};
		if (!AppUtils.hasProAccess())
			for (Integer integer: orig)
				lockValue(integer, false);
	}

	public static MaxPriceCalculation getInstance()
	{
		return InstanceHolder.instance;
	}

	public final static class InstanceHolder
	{
		public final static MaxPriceCalculation instance = new MaxPriceCalculation();
	}
}
