/*
 * Sets up one shared truck per-axle weight setting shown with one decimal and a t suffix. Its int
 * index counts tenths.
 */
package de.calrenix.poibase.settings.values.routing.truck;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class WeightPerAxle extends SettingsDoubleRange {
	private WeightPerAxle() {
		super(4, 1.0, 8);
		setInfo(R.string.truck_weight_per_ax, R.string.truck_weight_per_ax, null, null, "%.1ft");
	}

	private static final class InstanceHolder {
		static final WeightPerAxle instance = new WeightPerAxle();
	}

	public static WeightPerAxle getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int anInt) {
		return anInt / 10.0;
	}

	@Override
	public final int toIndex(Double aDouble) {
		// Multiplying by 10 and rounding matches the one-decimal format, so 4 maps to 40.
		// fromInt(40) returns 4.0.
		return (int) Math.round(aDouble * 10);
	}
}
