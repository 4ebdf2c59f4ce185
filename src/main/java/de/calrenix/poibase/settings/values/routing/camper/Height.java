/*
 * Sets up one shared camper height setting whose values are shown with two decimals and an m
 * suffix. The fromInt and toIndex methods map each value to and from an int counted in hundredths.
 */
package de.calrenix.poibase.settings.values.routing.camper;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Height extends SettingsDoubleRange {
	private Height() {
		super(2.96f, 1.8f, 5);
		setInfo(R.string.height, R.string.height_truck_cm, null, null, "%.2fm");
	}

	/**
	 * The instance is built once, on the first getInstance call, when the JVM initializes this
	 * holder class.
	 */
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
		// Rounding corrects float widening, since 2.96f as a double is slightly above 2.96. Times
		// 100 it rounds to 296, and fromInt(296) gives back 2.96.
		return (int) Math.round(aDouble * 100);
	}
}
