/*
 * Singleton radio setting for the environment zone class with only values 0 and 4 labelled.
 * Without pro access, value 4 is locked when the instance is built.
 */
package de.calrenix.poibase.settings.values.routing;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;

import java.util.ArrayList;

public class EnvironmentZonesClass extends SettingsEnumRadio
{
	private EnvironmentZonesClass()
	{
		super(0, null, R.string.EnvironmentZoneTitle, R.string.EnvironmentZoneDesc);
		// Lists the values to lock. Only 4 is added; the capacity of 2 only sizes the backing
		// array.
		ArrayList<Integer> lockable = new ArrayList<>(2)
		{
			{
				this.add(4);
			}
		};
		labels = new SparseArray<>()
		{
			{
				this.append(0, PoibaseApp.getInstance().getString(R.string.EnvironmentZoneDontUse));
				this.append(4, PoibaseApp.getInstance().getString(R.string.EnvironmentZonePKWEuro4));
			}
		};

		if (!AppUtils.hasProAccess())
		{
			for (Integer val : lockable)
			{
				// Passes false here, where the purchase-gated routing settings pass true.
				this.lockValue(val, false);
			}
		}
	}

	public static EnvironmentZonesClass getInstance()
	{
		return EnvironmentZonesClass.InstanceHolder.instance;
	}

	public static final class InstanceHolder
	{
		public static final EnvironmentZonesClass instance = new EnvironmentZonesClass();
	}
}
