/*
 * Runnable that starts BluetoothAudioRouter on whatever thread runs it.
 */
package de.calrenix.poibase.app;

import app.routing.BluetoothAudioRouter;

class BackgroundWorker implements Runnable {
    @Override
    public void run() {
        BluetoothAudioRouter.start();
    }
}
