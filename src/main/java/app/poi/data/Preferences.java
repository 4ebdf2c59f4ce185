package app.poi.data;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

/**
 * Makes sure the saved app settings are read before a screen uses them. Once they are loaded this
 * does nothing, so screens may call it on every start.
 */
public final class Preferences {
    private Preferences() {
    }

    public static void load() {
        AppSettings.loadSettings(PoibaseApp.getInstance(), false);
    }
}
