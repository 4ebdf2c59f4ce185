/*
 * Sixty-second countdown whose tick interval equals its total length; both its tick and finish
 * callbacks are empty.
 */
package de.calrenix.poibase.gui;

import android.os.CountDownTimer;

public final class OneMinuteTimer extends CountDownTimer {
    public OneMinuteTimer() {
        super(60000L, 60000L);
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
    }
}
