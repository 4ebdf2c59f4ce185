/*
 * Sets up one shared camper total weight setting shown with two decimals and a t suffix. It maps
 * each value to and from an int index counted in hundredths.
 */
package de.calrenix.poibase.settings.values.routing.camper;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Weight extends SettingsDoubleRange {
	private Weight() {
		super(4.5, 2, 16);
		setInfo(R.string.maximum_weight_total, R.string.truck_weight_total, null, null, "%.2ft");
	}

	private static final class InstanceHolder {
		static final Weight instance = new Weight();
	}

	public static Weight getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int anInt) {
		return anInt / 100.0;
	}

	@Override
	public final int toIndex(Double aDouble) {
		// The index is hundredths rounded to the nearest int, for example 4.5 becomes 450.
		// fromInt(450) divides by 100.0 and returns 4.5.
		return (int) Math.round(aDouble * 100);
	}
}
