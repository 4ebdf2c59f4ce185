/*
 * Singleton radio setting with three named route calculation constants, plus a public
 * resolvedValue that is filled from the stored value on the first getInstance call.
 */
package de.calrenix.poibase.settings.values.routing;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public class RouteCalculationType extends SettingsEnumRadio
{
	public static final int FASTEST = 0;
	public static final int SHORTEST = 1;
	public static final int ECONOMIC = 2;
	public int resolvedValue;

	private RouteCalculationType()
	{
		super(FASTEST, null, R.string.type_of_route, R.string.route_calculation);
		// -1 marks resolvedValue as not yet resolved; the labelled choices are 0 to 2, so the
		// marker cannot clash with one of them.
		this.resolvedValue = -1;
		this.labels = new SparseArray<>()
		{
			{
				this.append(FASTEST, PoibaseApp.getInstance().getString(R.string.fastest));
				this.append(SHORTEST, PoibaseApp.getInstance().getString(R.string.shortest));
				this.append(ECONOMIC, PoibaseApp.getInstance().getString(R.string.economic));
			}
		};
	}

	public static RouteCalculationType getInstance()
	{
		RouteCalculationType ret = RouteCalculationType.InstanceHolder.instance;
		// Copies value only while resolvedValue is still -1. Later changes to value do not reach
		// it unless something resets it to -1.
		if (ret.resolvedValue == -1) ret.resolvedValue = ret.value;
		return ret;
	}

	public static final class InstanceHolder
	{
		public static final RouteCalculationType instance = new RouteCalculationType();
	}
}
