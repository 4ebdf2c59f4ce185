/*
 * Sets up one shared camper width setting shown as meters with two decimals. It maps each value to
 * and from an int index counted in hundredths.
 */
package de.calrenix.poibase.settings.values.routing.camper;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Width extends SettingsDoubleRange {
	private Width() {
		super(2.35f, 2.2f, 2.7f);
		setInfo(R.string.truck_width, R.string.width_truck_cm, null, null, "%.2fm");
	}

	private static final class InstanceHolder {
		static final Width instance = new Width();
	}

	public static Width getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int anInt) {
		return anInt / 100.0;
	}

	@Override
	public final int toIndex(Double aDouble) {
		// 2.35f widens to about 2.34999990, and times 100 that is 234.99999. Plain truncation
		// would give 234, while Math.round gives 235, so fromInt returns 2.35.
		return (int) Math.round(aDouble * 100);
	}
}
