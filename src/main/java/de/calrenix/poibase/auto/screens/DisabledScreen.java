/*
 * A screen with no state and no actions. Each onGetTemplate call rebuilds the same message
 * template from string resources.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import de.calrenix.poibase.R;

/**
 * Shown by NavigationSession instead of the navigation screen when navigation is disabled: a
 * message saying so.
 */
public final class DisabledScreen extends Screen {

    public DisabledScreen(CarContext carContext) {
        super(carContext);
    }

    @Override
    public final Template onGetTemplate() {
        CarContext carContext = getCarContext();
        // The constructor argument is the message body, and the title is set separately below.
        MessageTemplate.Builder builder = new MessageTemplate.Builder(carContext.getString(R.string.aaNavigationDisabledDescr));
        builder.setTitle(carContext.getString(R.string.aaNavigationDisabled));
        // Only the app icon is set as header action, so this template offers no back action.
        builder.setHeaderAction(Action.APP_ICON);
        return builder.build();
    }
}
