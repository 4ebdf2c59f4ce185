/*
 * When run, triggers one offline POI data install check with fixed arguments and null as the first
 * argument.
 */
package app.ui2;

import app.poi.data.OfflinePoiManager;

public final class DelayedStarter implements Runnable {

    @Override
    public void run() {
        OfflinePoiManager.ensureDataInstalled(null, 5, 6, false);
    }
}
