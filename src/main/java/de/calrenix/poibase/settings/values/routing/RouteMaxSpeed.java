/*
 * Singleton radio setting for a maximum route speed in km/h, defaulting to 254, which is labelled
 * none. Without a purchase, all five speeds from 80 to 120 are locked at construction.
 */
package de.calrenix.poibase.settings.values.routing;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;

import java.util.ArrayList;

public class RouteMaxSpeed extends SettingsEnumRadio
{
	private RouteMaxSpeed()
	{
		super(254, null, R.string.routeMaxSpeedTitle, R.string.routeMaxSpeedDescr);
		ArrayList<Integer> lockable = new ArrayList<>(5)
		{
			{
				this.add(80);
				this.add(90);
				this.add(100);
				this.add(110);
				this.add(120);
			}
		};
		labels = new SparseArray<>()
		{
			{
				// SparseArray keeps its keys sorted, so although 254 is appended first it ends up
				// at index 5, after 80 through 120.
				this.append(254, PoibaseApp.getInstance().getString(R.string.none));
				this.append(80, "80 kmh");
				this.append(90, "90 kmh");
				this.append(100, "100 kmh");
				this.append(110, "110 kmh");
				this.append(120, "120 kmh");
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

	public static RouteMaxSpeed getInstance()
	{
		return RouteMaxSpeed.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final RouteMaxSpeed instance = new RouteMaxSpeed();
	}
}
