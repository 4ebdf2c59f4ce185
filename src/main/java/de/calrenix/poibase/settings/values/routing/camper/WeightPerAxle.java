/*
 * Sets up one shared camper per-axle weight setting shown with one decimal and a t suffix. Its int
 * index counts tenths rather than hundredths.
 */
package de.calrenix.poibase.settings.values.routing.camper;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class WeightPerAxle extends SettingsDoubleRange {
	private WeightPerAxle() {
		super(4, 1.0, 8);
		setInfo(R.string.truck_weight_ax, R.string.truck_weight_per_ax, null, null, "%.1ft");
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
		// The factor 10 matches the one-decimal format, so 1.0, 4 and 8 map to 10, 40 and 80.
		// fromInt divides by 10.0 to reverse this.
		return (int) Math.round(aDouble * 10);
	}
}
