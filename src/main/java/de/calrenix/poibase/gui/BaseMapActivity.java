package de.calrenix.poibase.gui;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Base of the screens that show a map next to their own content: RouteActivity,
 * SearchLocationActivity and LivesightActivity.
 */
public class BaseMapActivity extends BaseActivity {

    /**
     * Called once the map engine is ready. Subclasses that draw on the map extend it and call
     * super first, which releases the app-wide engine wait.
     */
    public void onEngineReady() {
        PoibaseApp.getInstance().onEngineReady();
    }

    /**
     * Whether this screen shows the LiveSight camera view. Only LivesightActivity does.
     */
    public boolean isSightEnabled() {
        return false;
    }
}
