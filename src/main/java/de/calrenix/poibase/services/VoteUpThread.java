/*
 * Thread that reports one speed camera, by POI id, as seen, passing true to reportSpeedCamSeen.
 */
package de.calrenix.poibase.services;

import de.calrenix.poibase.app.PoibaseApp;

public final class VoteUpThread extends Thread {

    private final int poiId;

    @Override
    public final void run() {
        PoibaseApp.getInstance().settings.reportSpeedCamSeen(poiId, true);
    }

    public VoteUpThread(int poiId) {
        super();
        this.poiId = poiId;
    }

}
