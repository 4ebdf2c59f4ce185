/*
 * Click handler that plays the click sound and then closes the whole car app through the session's
 * car context, so it needs a live session.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.CarContext;

import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;

import java.util.Objects;

public final class CancelAction implements androidx.car.app.model.OnClickListener {
    @Override
    public final void onClick() {
        NavigationHelper.playClickSound();
        CarContext carContext = PoibaseCarAppService.session.getCarContext();
        Objects.requireNonNull(carContext);
        carContext.finishCarApp();
    }
}
