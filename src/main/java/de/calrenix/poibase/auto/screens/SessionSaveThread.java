/*
 * Calls reportSpeedCamSeen with the session's reportPoiId and true on its own thread. The session
 * is read when the thread runs, not when it is created.
 */
package de.calrenix.poibase.auto.screens;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.PoibaseCarAppService;

public final class SessionSaveThread extends Thread {
    @Override public final void run() {
        PoibaseApp app = PoibaseApp.getInstance();
        app.settings.reportSpeedCamSeen(PoibaseCarAppService.session.reportPoiId, true);
    }
}
