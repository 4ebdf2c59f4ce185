/*
 * Singleton radio setting for the routing profile with five values, 0 to 4, of which 2, 3 and 4
 * are locked without a purchase. Its static getters pick the matching group of vehicle dimension
 * settings from the current value. Value 3 selects the settings in the truck package, 4 selects
 * those in the camper package, and every other value yields null. Each getter reads the value
 * anew, so the result follows the current choice, and callers must handle null for profiles 0, 1
 * and 2.
 */
package de.calrenix.poibase.settings.values.routing;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.routing.truck.Height;
import de.calrenix.poibase.settings.values.routing.truck.Length;
import de.calrenix.poibase.settings.values.routing.truck.TrailerCount;
import de.calrenix.poibase.settings.values.routing.truck.Weight;
import de.calrenix.poibase.settings.values.routing.truck.WeightPerAxle;
import de.calrenix.poibase.settings.values.routing.truck.Width;

import app.routing.AppUtils;

import java.util.ArrayList;

public class RouteProfile extends SettingsEnumRadio
{
	private RouteProfile()
	{
		// Default 0 is the car label, which stays unlocked with or without a purchase.
		super(0, null, R.string.choose_profile, R.string.choose_trafficway);
		ArrayList<Integer> lockable = new ArrayList<>(3)
		{
			{
				this.add(2);
				this.add(3);
				this.add(4);
			}
		};
		labels = new SparseArray<>()
		{
			{
				this.append(0, PoibaseApp.getInstance().getString(R.string.car));
				this.append(1, PoibaseApp.getInstance().getString(R.string.pedesterian));
				this.append(2, PoibaseApp.getInstance().getString(R.string.bicycle));
				this.append(3, PoibaseApp.getInstance().getString(R.string.truck));
				this.append(4, PoibaseApp.getInstance().getString(R.string.camping_car));
			}
		};

		// The check runs once, when the holder builds the instance, so the locks reflect the
		// purchase state at that moment.
		if (!AppUtils.hasPurchase())
		{
			for (Integer val : lockable)
			{
				this.lockValue(val, true);
			}
		}
	}

	public static RouteProfile getInstance()
	{
		return RouteProfile.InstanceHolder.instance;
	}

	/**
	 * Returns the truck Height for 3, the camper Height for 4, and null otherwise. The camper
	 * classes share simple names with the imported truck classes, so they must be written fully
	 * qualified.
	 */
	public static SettingsDoubleRange getHeightRange()
	{
		if (getInstance().getValue() == 3)
		{
			return Height.getInstance();
		}
		else if (getInstance().getValue() == 4)
		{
			return de.calrenix.poibase.settings.values.routing.camper.Height.getInstance();
		}
		else
		{
			return null;
		}
	}

	public static SettingsDoubleRange getWidthRange()
	{
		if (getInstance().getValue() == 3)
		{
			return Width.getInstance();
		}
		else if (getInstance().getValue() == 4)
		{
			return de.calrenix.poibase.settings.values.routing.camper.Width.getInstance();
		}
		else
		{
			return null;
		}
	}

	public static SettingsDoubleRange getLengthRange()
	{
		if (getInstance().getValue() == 3)
		{
			return Length.getInstance();
		}
		else if (getInstance().getValue() == 4)
		{
			return de.calrenix.poibase.settings.values.routing.camper.Length.getInstance();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns an enum radio setting instead of a decimal range, so callers get a choice of options
	 * rather than a bounded number. It uses the same mapping: 3 gives truck, 4 gives camper,
	 * anything else gives null.
	 */
	public static SettingsEnumRadio getTrailerCountRange()
	{
		if (getInstance().getValue() == 3)
		{
			return TrailerCount.getInstance();
		}
		else if (getInstance().getValue() == 4)
		{
			return de.calrenix.poibase.settings.values.routing.camper.TrailerCount.getInstance();
		}
		else
		{
			return null;
		}
	}

	public static SettingsDoubleRange getWeightPerAxleRange()
	{
		if (getInstance().getValue() == 3)
		{
			return WeightPerAxle.getInstance();
		}
		else if (getInstance().getValue() == 4)
		{
			return de.calrenix.poibase.settings.values.routing.camper.WeightPerAxle.getInstance();
		}
		else
		{
			return null;
		}
	}

	public static SettingsDoubleRange getWeightRange()
	{
		if (getInstance().getValue() == 3)
		{
			return Weight.getInstance();
		}
		else if (getInstance().getValue() == 4)
		{
			return de.calrenix.poibase.settings.values.routing.camper.Weight.getInstance();
		}
		else
		{
			return null;
		}
	}

	public static final class InstanceHolder
	{
		public static final RouteProfile instance = new RouteProfile();
	}
}
