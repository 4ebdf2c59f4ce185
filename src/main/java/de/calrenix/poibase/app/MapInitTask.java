/*
 * Runnable that initializeApp posts to the main looper. It builds the map engine context and, when
 * a best location exists, centers it there. It then starts MapEngine init with an
 * EngineInitListener that points back to this task. That listener and RestartHandler later read
 * the app and activity held here.
 */
package de.calrenix.poibase.app;

import android.app.Activity;
import android.location.Location;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.services.PoiwarnerService;

class MapInitTask implements Runnable {
    final PoibaseApp app;
    final Activity activity;

    MapInitTask(PoibaseApp app, Activity srcActivity) {
        this.app = app;
        this.activity = srcActivity;
    }

    @Override
    public void run() {
        ApplicationContext mapContext = PoibaseApp.createMapContext(app);
        Location loc = PoiwarnerService.getBestLocation();
        if (loc != null) {
            mapContext.setMapCenter(loc.getLatitude(), loc.getLongitude());
        }
        MapEngine.getInstance().init(mapContext, new EngineInitListener(this));
    }
}
