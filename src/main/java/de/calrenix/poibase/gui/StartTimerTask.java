/*
 * Starts a new one-minute countdown and stores it in OptionsFragment2.progressTimer, replacing any
 * earlier reference.
 */
package de.calrenix.poibase.gui;

public final class StartTimerTask implements Runnable {
    @Override
    public final void run() {
        OptionsFragment2.progressTimer = new OneMinuteTimer().start();
    }
}
