/*
 * Sets up one shared no/yes switch for allowing simulation, built as a radio choice with index 0
 * labelled no and index 1 labelled yes.
 */
package de.calrenix.poibase.settings.values.testing;

import android.util.SparseArray;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public class AllowSimulation extends SettingsEnumRadio {
	private AllowSimulation() {
		// Null labels go to the superclass here. Anything the superclass constructor does with
		// them therefore sees null, because the real map is assigned only afterwards.
		super(0, null,
				R.string.allowSimulationTitle,
				R.string.allowSimulationTitle);
		// This replaces the inherited labels field after super returns. It uses localized strings,
		// so PoibaseApp must already be available.
		labels = new SparseArray<String>() {{
			append(0, PoibaseApp.getInstance().getString(R.string.str_no));
			append(1, PoibaseApp.getInstance().getString(R.string.str_yes));
		}};
	}

	private static final class InstanceHolder {
		static final AllowSimulation instance =
				new AllowSimulation();
	}

	public static AllowSimulation getInstance() {
		return InstanceHolder.instance;
	}
}
