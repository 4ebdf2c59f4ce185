/*
 * Sets up one shared truck width setting shown as meters with two decimals. It maps each value to
 * and from an int index counted in hundredths.
 */
package de.calrenix.poibase.settings.values.routing.truck;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Width extends SettingsDoubleRange {
	private Width() {
		super(2.46f, 2.2f, 2.7f);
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
		// 2.2f widens to about 2.20000005. Times 100 that rounds to 220, so fromInt returns 2.2.
		return (int) Math.round(aDouble * 100);
	}
}
