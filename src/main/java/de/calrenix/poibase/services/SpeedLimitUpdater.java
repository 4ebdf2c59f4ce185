/*
 * Main-thread task that processLocation posts for each road that passed its bearing check, when
 * subscription access exists. It looks ahead along the road through
 * SpeedCameraWarner.findRoadMatch for a road with a different limit, then shows or announces that
 * coming limit. It also compares the current limit with the driven speed, marking and possibly
 * announcing an excess. State kept on the service between runs decides whether work is redone and
 * whether a phrase repeats: lastCheckedLocation, currentSpeedLimit, speedLimitTarget, fakeId,
 * lastAnnouncedLimit and lastSpeechTime.
 */
package de.calrenix.poibase.services;

import android.location.Location;
import android.os.SystemClock;


import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Identifier;
import com.here.android.mpa.common.RoadElement;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.ui2.OverlayWidget;
import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager;

/**
 * Updates the speed limit displays and announces upcoming speed limit changes.
 */
public final class SpeedLimitUpdater implements Runnable {
    private final PoiwarnerService service;
    private final Location location;
    private final RoadElement element;
    private final RouteManager.RouteElementRef match;

    public SpeedLimitUpdater(Location location, RoadElement roadElement, RouteManager.RouteElementRef routeElementRef, PoiwarnerService poiwarnerService) {
        this.service = poiwarnerService;
        this.element = roadElement;
        this.match = routeElementRef;
        this.location = location;
    }

    @Override
    public void run() {
        // All of this is gated by abstractBit131072; when it is clear, the displays keep their
        // last state.
        if (!AppSettings.abstractBit131072.isFlagSet()) {
            return;
        }

        RouteManager.RouteElementRef routeElementRef = this.match;
        Location location = this.location;
        // The run is skipped only off-route, with a previous location, while moving, and after
        // moving at most maxSpeedPrecision meters. Example: maxSpeedPrecision 20 with 12 m moved
        // off-route ends the run here.
        if (routeElementRef != null || service.lastCheckedLocation == null || location.getSpeed() == 0.0f || service.lastCheckedLocation.distanceTo(location) > AppSettings.maxSpeedPrecision) {
            service.lastCheckedLocation = location;
            int kmh = (int) Math.round(GeoUtils.msToKmh(location.getSpeed()));
            GeoCoordinate geoCoordinate = new GeoCoordinate(location.getLatitude(), location.getLongitude());
            SpeedCameraWarner audioPlayer = PoiwarnerService.audioPlayer;
            RoadElement roadElement = this.element;
            if (roadElement != null) {
                // The road's limit, in meters per second, is stored on the service; the excess
                // check at the end reads it.
                float roadLimit = service.currentSpeedLimit = roadElement.getSpeedLimit();
                // Look-ahead needs abstractBit4194304 clear, more than 4 m/s, and either
                // abstractBit8388608 clear or a highway road.
                if (!AppSettings.abstractBit4194304.isFlagSet() && location.getSpeed() > 4.0f && (!AppSettings.abstractBit8388608.isFlagSet() || roadElement.getAttributes().contains(RoadElement.Attribute.HIGHWAY))) {
                    // The search radius is speed times annRadius; for example, 25 m/s times 10
                    // gives 250.
                    int searchRadius = (int) (location.getSpeed() * AppSettings.annRadius);
                    float bearing = location.getBearing();
                    Location location2 = new Location("forRoadChk");
                    location2.setLatitude(geoCoordinate.getLatitude());
                    location2.setLongitude(geoCoordinate.getLongitude());
                    location2.setBearing(bearing);
                    location2.setSpeed(kmh);
                    SpeedCameraWarner.RouteMatch findRoadMatch = SpeedCameraWarner.findRoadMatch(routeElementRef, location2, searchRadius, true, true);

                    RoadElement aheadRoad;
                    double aheadLimitMs;
                    double speedLimit2;
                    GeoCoordinate targetCoordinate;
                    Identifier roadId;
                    if (findRoadMatch != null && (aheadRoad = findRoadMatch.road) != null) {
                        aheadLimitMs = aheadRoad.getSpeedLimit();
                        speedLimit2 = GeoUtils.msToKmh(aheadLimitMs);
                        targetCoordinate = findRoadMatch.endPoint;
                        roadId = findRoadMatch.road.getIdentifier();
                    } else {
                        roadId = null;
                        targetCoordinate = null;
                        aheadLimitMs = 0.0d;
                        speedLimit2 = 0.0d;
                    }
                    // A coming limit counts only if it is above 0 and below 160 km/h, differs in
                    // m/s from the current road's limit, and has an end point. Otherwise the
                    // coming-limit display is cleared below.
                    if (speedLimit2 > 0.0d && speedLimit2 < 160.0d && aheadLimitMs != roadLimit && targetCoordinate != null) {
                        // Rounded to the nearest 10 km/h: 72.4 becomes 70 and 75 becomes 80.
                        int round = (int) (Math.round(speedLimit2 / 10.0d) * 10L);
                        int annExceed = AppSettings.annExceed;
                        // An annExceed of -1 lets every case through. Otherwise the speed must
                        // exceed the coming limit plus annExceed; for example, a limit of 70 with
                        // annExceed 10 needs more than 80 km/h.
                        if (annExceed == -1 || kmh > annExceed + round) {
                            Identifier identifier = service.fakeId;
                            // The same road as last time, with the same end point, is the already
                            // known target, so only the displayed distances are refreshed.
                            boolean sameRoad = identifier != null && identifier.equals(roadId);
                                PoiwarnerService.SpeedLimitTarget target = service.speedLimitTarget;
                                if (sameRoad && target != null && target.coordinate.getLatitude() == targetCoordinate.getLatitude()
                                        && service.speedLimitTarget.coordinate.getLongitude() == targetCoordinate.getLongitude()) {
                                    PoiwarnerService.SpeedLimitDisplay secondary = service.secondaryDisplay;
                                    if (secondary != null) {
                                        // Arguments are the rounded limit, the distance when the
                                        // target was first found, and the current distance to its
                                        // end point.
                                        secondary.setSpeedLimitInfo(round, service.speedLimitTarget.distance, (int) geoCoordinate.distanceTo(targetCoordinate));
                                    }
                                    PoiwarnerService.SpeedLimitDisplay secondary2 = service.secondaryDisplay;
                                    if (secondary2 != null) {
                                        secondary2.setSpeedLimitInfo(round, service.speedLimitTarget.distance, (int) geoCoordinate.distanceTo(targetCoordinate));
                                    }
                                    PoiwarnerService.SpeedLimitDisplay primary = service.primaryDisplay;
                                    if (primary != null) {
                                        primary.setSpeedLimitInfo(round, service.speedLimitTarget.distance, (int) geoCoordinate.distanceTo(targetCoordinate));
                                    } else {
                                        OverlayWidget overlay = PoiwarnerService.overlayView;
                                        if (overlay != null) {
                                            overlay.setMaxSpeedAnnounce(round, service.speedLimitTarget.distance, (int) geoCoordinate.distanceTo(targetCoordinate));
                                        }
                                    }
                                } else {
                                    // New target: store its end point and initial distance, hand
                                    // it to the displays, and possibly speak it, once per target.
                                    if (service.speedLimitTarget == null) {
                                        service.speedLimitTarget = new PoiwarnerService.SpeedLimitTarget();
                                    }
                                    PoiwarnerService.SpeedLimitTarget newTarget = service.speedLimitTarget;
                                    newTarget.coordinate = targetCoordinate;
                                    newTarget.distance = (int) geoCoordinate.distanceTo(targetCoordinate);
                                    PoiwarnerService.SpeedLimitDisplay primary = service.primaryDisplay;
                                    if (primary != null) {
                                        primary.setSpeedLimitTarget(targetCoordinate, (int) Math.round(speedLimit2));
                                    }
                                    PoiwarnerService.SpeedLimitDisplay secondary = service.secondaryDisplay;
                                    if (secondary != null) {
                                        secondary.setSpeedLimitTarget(targetCoordinate, (int) Math.round(speedLimit2));
                                    }
                                    // Speech needs abstractBit268435456 clear and the target more
                                    // than five seconds of driving away. At 90 km/h that is 25 m/s
                                    // times 5, so the target must be over 125 m away.
                                    if (!AppSettings.abstractBit268435456.isFlagSet() && audioPlayer != null && service.speedLimitTarget.distance > GeoUtils.kmhToMs(kmh) * 5.0d) {
                                        int i2 = service.speedLimitTarget.distance;
                                        long roundDistance = SpeedCameraWarner.roundDistance(i2);
                                        AppSettings.FlagBit textSpeechFlag = AppSettings.abstractSecondBit134217728;
                                        boolean useTextSpeech = textSpeechFlag.isFlagSet();
                                        SpeedCameraWarner.SpeechQueue speechQueue = audioPlayer.speechQueue;
                                        // With both flags clear, the phrase is built from raw
                                        // sound resources found by name from the rounded distance
                                        // and the limit. A generic clip replaces the distance part
                                        // when no matching resource exists, and a missing limit
                                        // clip is left out.
                                        if (!useTextSpeech && !AppSettings.abstractThirdBit32.isFlagSet()) {
                                            // Play the announcement from recorded sound snippets
                                            int identifier2 = PoibaseApp.getInstance().getResources().getIdentifier("z" + roundDistance, "raw", PoibaseApp.getInstance().getPackageName());
                                            if (identifier2 == 0) {
                                                speechQueue.enqueue(R.raw.inkuerze);
                                            } else {
                                                speechQueue.enqueue(R.raw.in);
                                                speechQueue.enqueue(identifier2);
                                                speechQueue.enqueue(R.raw.metern);
                                            }
                                            int identifier3 = PoibaseApp.getInstance().getResources().getIdentifier("z" + round + "er", "raw", PoibaseApp.getInstance().getPackageName());
                                            if (identifier3 != 0) {
                                                speechQueue.enqueue(identifier3);
                                            }
                                            speechQueue.enqueue(R.raw.tempolimit);
                                            speechQueue.playQueue(null);
                                        } else {
                                            String str;
                                            if (AppSettings.abstractThirdBit64.isFlagSet()) {
                                                // Imperial units: the limit is converted to miles
                                                // and rounded to 10 again, and the distance is
                                                // spoken in yards.
                                                round = (int) (Math.round(AppUtils.kmToMiles(round) / 10.0d) * 10L);
                                                str = PoibaseApp.getInstance().getString(R.string.in) + " "
                                                        + SpeedCameraWarner.roundDistance((int) Math.round(i2 / 0.9144d)) + " "
                                                        + PoibaseApp.getInstance().getString(R.string.yards);
                                            } else {
                                                str = PoibaseApp.getInstance().getString(R.string.in) + " " + roundDistance + " "
                                                        + PoibaseApp.getInstance().getString(R.string.meters);
                                            }
                                            // The flag picks the word order: the limit word
                                            // followed by the number, or the number with an "er"
                                            // suffix followed by the limit word.
                                            speechQueue.playQueue(textSpeechFlag.isFlagSet()
                                                    ? new StringBuilder(str).append(" ").append(PoibaseApp.getInstance().getString(R.string.speed_limit)).append(" ").append(round).toString()
                                                    : new StringBuilder().append(str).append(" ").append(round).append("er ").append(PoibaseApp.getInstance().getString(R.string.speed_limit)).toString());
                                        }
                                    }
                                }
                            // Remembering the road lets the next run recognise this target.
                            service.fakeId = roadId;
                        }
                    } else {
                        if (service.secondaryDisplay != null) {
                            service.secondaryDisplay.setSpeedLimitInfo(-1, -1, -1);
                        }
                        if (service.primaryDisplay != null) {
                            service.primaryDisplay.setSpeedLimitInfo(-1, -1, -1);
                        } else if (PoiwarnerService.overlayView != null) {
                            PoiwarnerService.overlayView.setMaxSpeedAnnounce(-1, -1, -1);
                        }
                    }
                }
            }
            // Current limit in km/h rounded to 10; for example, 13.9 m/s gives 50.
            int round3 = (int) (Math.round(GeoUtils.msToKmh(service.currentSpeedLimit) / 10.0d) * 10L);
            boolean z = false;
            if (roadElement != null && service.currentSpeedLimit > 0.0f && round3 < 160 && AppSettings.abstractBit524288.isFlagSet()) {
                // Limits up to 50 use cityTolerance, higher ones landTolerance, and -1 disables
                // the excess check. Example: limit 50, tolerance 5 and speed 58 give 50 < 53, so z
                // becomes true.
                int i4 = round3 <= 50 ? AppSettings.cityTolerance : AppSettings.landTolerance;
                if (i4 > -1 && round3 < kmh - i4) {
                    float f = service.lastAnnouncedLimit;
                    float f2 = service.currentSpeedLimit;
                    // Each limit value is announced once, until lastAnnouncedLimit is reset to -1
                    // by slower driving or an unknown limit. Speech also waits 15 s after the
                    // previous announcement, so a limit first exceeded inside that gap stays
                    // silent until reset.
                    if (f != f2) {
                        service.lastAnnouncedLimit = f2;
                        if (audioPlayer != null) {
                            // A failure while speaking is ignored, so the display update below
                            // still runs.
                            try {
                                if (!AppSettings.speedLimitSoundFlag.isFlagSet() && SystemClock.elapsedRealtime() - service.lastSpeechTime > 15000L) {
                                    service.lastSpeechTime = SystemClock.elapsedRealtime();
                                    audioPlayer.announceSpeedLimit(round3);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    z = true;
                } else {
                    service.lastAnnouncedLimit = -1.0f;
                }
                // z marks the excess on each display. The overlay is used only when no primary
                // display is attached.
                if (service.secondaryDisplay != null) {
                    service.secondaryDisplay.setSpeedDisplay(round3, true, z);
                }
                if (service.primaryDisplay != null) {
                    service.primaryDisplay.setSpeedDisplay(round3, true, z);
                } else if (PoiwarnerService.overlayView != null) {
                    PoiwarnerService.overlayView.setSpeedDisplay(round3, true, z);
                }
            } else {
                // With no road, an unknown limit, a limit of 160 or more, or abstractBit524288
                // clear, the limit is hidden on every display and the announcement state is reset.
                service.lastAnnouncedLimit = -1.0f;
                if (service.secondaryDisplay != null) {
                    service.secondaryDisplay.setSpeedDisplay(0, false, false);
                }
                if (service.primaryDisplay != null) {
                    service.primaryDisplay.setSpeedDisplay(0, false, false);
                } else if (PoiwarnerService.overlayView != null) {
                    PoiwarnerService.overlayView.setSpeedDisplay(0, false, false);
                }
            }
        }
    }
}
