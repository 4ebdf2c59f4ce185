/*
 * Sets up a single-choice trailer count for campers. Index 0 carries the localized "none" text,
 * and 1 and 2 carry plain digits.
 */
package de.calrenix.poibase.settings.values.routing.camper;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public class TrailerCount extends SettingsEnumRadio {
	private static final class InstanceHolder {
		static final TrailerCount instance =
				new TrailerCount();
	}

	/**
	 * Returns the holder's lazily built instance. Because the constructor is public, other
	 * instances can also exist.
	 */
	public static TrailerCount getInstance() {
		return InstanceHolder.instance;
	}

	public TrailerCount() {
		// The label lookup reads strings through PoibaseApp.getInstance(), so the application
		// object must exist before this constructor runs.
		super(1, new SparseArray<String>() {{
			append(0, PoibaseApp.getInstance().getString(R.string.none));
			append(1, Integer.toString(1));
			append(2, Integer.toString(2));
		}}, R.string.truck_trailer, R.string.count_trailers);
	}
}
