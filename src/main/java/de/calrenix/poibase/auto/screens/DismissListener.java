package de.calrenix.poibase.auto.screens;

import androidx.car.app.g0_2;

/**
 * Result handler for the offline title dialog.
 */
public final class DismissListener implements g0_2 {
    public DismissListener() {
    }

    @Override
    public final void c(Object result) {
    }
}
