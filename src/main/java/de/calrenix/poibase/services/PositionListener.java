/*
 * PoiwarnerService.startPositioning registers this listener with the HERE PositioningManager. Each
 * accepted update is converted to an Android Location and passed to processLocation on the calling
 * thread. Null positions are dropped, and so are updates within 800 ms of the last accepted one.
 * The timestamp is taken before the validity check, so an invalid fix also starts a new 800 ms
 * window.
 */
package de.calrenix.poibase.services;

import android.os.SystemClock;

import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.MatchedGeoPosition;
import com.here.android.mpa.common.PositioningManager;

import app.routing.GeoUtils;

/**
 * Forwards HERE position updates to the service, at most one every 800 ms.
 */
public final class PositionListener implements PositioningManager.OnPositionChangedListener {
    private final PoiwarnerService owner;

    public PositionListener(PoiwarnerService owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionUpdated(PositioningManager.LocationMethod locationMethod, GeoPosition geoPosition, boolean z) {
        if (geoPosition != null) {
            long diff = SystemClock.elapsedRealtime() - owner.lastPositionTime;
            if (diff >= 800L) {
                owner.lastPositionTime = SystemClock.elapsedRealtime();

                if (geoPosition.isValid()) {
                    PoiwarnerService.lastPosition = new PoiwarnerService.PositionHolder(geoPosition);
                    // Map-matched positions use their own toLocation overload.
                    if (geoPosition instanceof MatchedGeoPosition) {
                        owner.processLocation(GeoUtils.toLocation((MatchedGeoPosition) geoPosition));
                    } else {
                        owner.processLocation(GeoUtils.toLocation(geoPosition));
                    }
                }
            }
        }
    }

    @Override
    public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod, PositioningManager.LocationStatus locationStatus) {
    }
}
