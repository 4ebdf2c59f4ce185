/*
 * Sets up one shared truck total weight setting shown with two decimals and a t suffix. It maps
 * each value to and from an int index counted in hundredths.
 */
package de.calrenix.poibase.settings.values.routing.truck;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Weight extends SettingsDoubleRange {
	private Weight() {
		super(13.6f, 2, 120);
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
		// The upper value 120 maps to 12000, and 2 maps to 200. 13.6f widens slightly above 13.6
		// and rounds to 1360.
		return (int) Math.round(aDouble * 100);
	}
}
