/*
 * Sets up one shared truck height setting shown as meters with two decimals. It maps each value to
 * and from an int index counted in hundredths.
 */
package de.calrenix.poibase.settings.values.routing.truck;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Height extends SettingsDoubleRange {
	private Height() {
		super(2.46f, 1.8f, 5);
		setInfo(R.string.height, R.string.height_truck_cm, null, null, "%.2fm");
	}

	private static final class InstanceHolder {
		static final Height instance = new Height();
	}

	public static Height getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int anInt) {
		return anInt / 100.0;
	}

	@Override
	public final int toIndex(Double aDouble) {
		// 2.46f widens to about 2.46000004. Times 100 that rounds to 246, and fromInt(246) gives
		// back 2.46.
		return (int) Math.round(aDouble * 100);
	}
}
