/*
 * Holds the button, controller and route flag captured when the fuel type radio dialog was opened,
 * and hands them unchanged to startPetrolRoute once the choice is confirmed.
 */
package callbacks;

import android.widget.Button;

import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

/**
 * Confirming the fuel type selection starts the petrol search the petrol button asked for.
 */
public final class SpritSortCallback implements SettingsEnumRadio.RadioEvents {
    public final Button button;
    public final BaseActivity activity;
    public final MapPoiController controller;
    /**
     * Passed through as given; this class never reads it itself.
     */
    public final boolean activeRoute;

    public SpritSortCallback(Button button, BaseActivity activity, MapPoiController controller, boolean activeRoute) {
        this.button = button;
        this.activity = activity;
        this.controller = controller;
        this.activeRoute = activeRoute;
    }

    @Override
    public void onConfirm() {
        activity.startPetrolRoute(button, controller, activeRoute);
    }
}
