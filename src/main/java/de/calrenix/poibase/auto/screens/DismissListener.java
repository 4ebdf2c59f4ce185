package de.calrenix.poibase.auto.screens;

import androidx.car.app.OnScreenResultListener;

/**
 * Result handler for screens whose result needs no handling, such as the offline title dialog.
 */
public final class DismissListener implements OnScreenResultListener {
    public DismissListener() {
    }

    @Override
    public final void onScreenResult(Object result) {
    }
}
