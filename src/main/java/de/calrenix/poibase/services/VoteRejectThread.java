/*
 * Thread that reports one speed camera, by POI id, as not seen through the app's API client.
 */
package de.calrenix.poibase.services;

import de.calrenix.poibase.app.PoibaseApp;

public final class VoteRejectThread extends Thread {

    private final int poiId;

    @Override
    public final void run() {
        PoibaseApp.getInstance().settings.reportSpeedCamNotSeen(poiId);
    }

    public VoteRejectThread(int poiId) {
        super();
        this.poiId = poiId;
    }

}
