/*
 * Sets up one shared camper length setting shown as meters with two decimals. It maps each value
 * to and from an int index counted in hundredths, through fromInt and toIndex.
 */
package de.calrenix.poibase.settings.values.routing.camper;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Length extends SettingsDoubleRange {
	private Length() {
		super(7.79f, 4, 21);
		setInfo(R.string.length, R.string.truck_len, null, null, "%.2fm");
	}

	private static final class InstanceHolder {
		static final Length instance = new Length();
	}

	public static Length getInstance() {
		return InstanceHolder.instance;
	}

	@Override
	public final Double fromInt(int anInt) {
		return anInt / 100.0;
	}

	@Override
	public final int toIndex(Double aDouble) {
		// 7.79f widens to about 7.78999996, so truncating times 100 would give 778. Math.round
		// gives 779, which fromInt turns back into 7.79.
		return (int) Math.round(aDouble * 100);
	}
}
