/*
 * Reacts to a Boolean screen result. Only true clears the session's reportMode, invalidates the
 * current screen if one is set, and starts a SessionSaveThread. A null result, false or a missing
 * session changes nothing, and a non-Boolean result makes the cast throw ClassCastException.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.OnScreenResultListener;
import androidx.car.app.Screen;

import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;

public final class ServiceStopCallback implements OnScreenResultListener {
    @Override public final void onScreenResult(Object obj) {
        if (obj != null) {
            Boolean b = (Boolean) obj;
            if (b.booleanValue()) {
                NavigationSession session = PoibaseCarAppService.session;
                if (session != null) {
                    session.reportMode = false;
                    Screen ms = session.currentScreen;
                    if (ms != null)
                        ms.invalidate();
                    new SessionSaveThread().start();
                }
            }
        }
    }
}
