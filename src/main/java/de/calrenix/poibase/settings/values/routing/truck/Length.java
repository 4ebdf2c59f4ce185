/*
 * Sets up one shared truck length setting shown as meters with two decimals. It maps each value to
 * and from an int index counted in hundredths.
 */
package de.calrenix.poibase.settings.values.routing.truck;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;

public class Length extends SettingsDoubleRange {
	private Length() {
		super(13.6f, 4, 25.25);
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
		// 25.25 is a double literal and maps exactly to 2525. 13.6f needs rounding to reach 1360.
		return (int) Math.round(aDouble * 100);
	}
}
