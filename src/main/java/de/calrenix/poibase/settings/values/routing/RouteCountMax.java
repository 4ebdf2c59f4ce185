/*
 * Singleton radio setting for the maximum route count with values 1 to 3, where 1 is labelled
 * none. Without a purchase, values 2 and 3 are locked at construction.
 */
package de.calrenix.poibase.settings.values.routing;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;

import java.util.ArrayList;

public class RouteCountMax extends SettingsEnumRadio
{
	private RouteCountMax()
	{
		super(1, null, R.string.routeCountMaxTitle, R.string.routeCountMaxDescr);
		// Holds 3 twice, so the loop below calls lockValue(3, true) twice; value 1 is never
		// locked.
		ArrayList<Integer> lockable = new ArrayList<>(3)
		{
			{
				this.add(2);
				this.add(3);
				this.add(3);
			}
		};
		labels = new SparseArray<>()
		{
			{
				this.append(1, PoibaseApp.getInstance().getString(R.string.none));
				// Labels for 2 and 3 join the routeCountMax string, a space and the number.
				this.append(2, PoibaseApp.getInstance().getString(R.string.routeCountMax) + " 2");
				this.append(3, PoibaseApp.getInstance().getString(R.string.routeCountMax) + " 3");
			}
		};

		if (!AppUtils.hasPurchase())
		{
			for (Integer val : lockable)
			{
				this.lockValue(val, true);
			}
		}
	}

	public static RouteCountMax getInstance()
	{
		return RouteCountMax.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final RouteCountMax instance = new RouteCountMax();
	}
}
