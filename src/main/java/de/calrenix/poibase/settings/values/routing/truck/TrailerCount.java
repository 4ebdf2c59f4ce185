/*
 * Sets up a single-choice truck trailer count with options 0 to 3, labelled by their digits. The
 * first argument passed to the superclass is 1.
 */
package de.calrenix.poibase.settings.values.routing.truck;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public class TrailerCount extends SettingsEnumRadio {
	private static final class InstanceHolder {
		static final TrailerCount instance =
				new TrailerCount();
	}

	public static TrailerCount getInstance() {
		return InstanceHolder.instance;
	}

	public TrailerCount() {
		// All four labels are plain digits, so unlike the camper variant this constructor needs no
		// application context.
		super(1, new SparseArray<String>() {{
			append(0, Integer.toString((0)));
			append(1, Integer.toString((1)));
			append(2, Integer.toString((2)));
			append(3, Integer.toString((3)));
		}}, R.string.count_trailers, R.string.count_trailers);
	}
}
