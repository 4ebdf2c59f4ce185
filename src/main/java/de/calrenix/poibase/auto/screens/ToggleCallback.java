package de.calrenix.poibase.auto.screens;

import androidx.car.app.model.Toggle;

import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.services.AppSettings;

/**
 * Holds a target object: a settings flag written on toggle changes,
 * or the screen that requested activation.
 */
public final class ToggleCallback implements ActivationScreen.ActivationListener, Toggle.OnCheckedChangeListener {
    public final Object target;

    public ToggleCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChange(boolean value) {
        // The target must be a FlagBit here; a screen target would throw ClassCastException.
        AppSettings.FlagBit flag = (AppSettings.FlagBit) this.target;
        NavigationHelper.playClickSound();
        flag.setFlag(value, 2);
    }
}
