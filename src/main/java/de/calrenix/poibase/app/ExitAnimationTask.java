/*
 * Announces the hgexit raw resource through a new SpeedCameraWarner; stopBackgroundService runs it
 * on its own thread.
 */
package de.calrenix.poibase.app;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.SpeedCameraWarner;

class ExitAnimationTask implements Runnable {
    @Override
    public void run() {
        SpeedCameraWarner swarner = new SpeedCameraWarner();
        swarner.announceText(R.raw.hgexit, null);
    }
}
