/*
 * Runs on its own thread, started by processLocation for the next maneuver on the route. It turns
 * that maneuver's distance into a spoken phrase and queues it on the shared SpeedCameraWarner. The
 * static currentAnnouncedIndex and lastAnnouncedIndex of PoiwarnerService record which maneuvers
 * already had their "now" phrase or their advance "in N meters/yards" phrase, so a phrase is not
 * repeated. When the maneuver is close and the next one follows shortly after, an "and then"
 * phrase for that next maneuver is appended.
 */
package de.calrenix.poibase.services;


import com.here.android.mpa.routing.Maneuver;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.RouteManager;

/**
 * {@code Runnable}: builds and speaks the upcoming-maneuver announcement.
 */
public final class ManeuverSpeechRunnable implements Runnable {
    private final RouteManager.ManeuverPosition position;
    private final int threshold;
    private final Maneuver maneuver;
    private final int announceLimit;

    public ManeuverSpeechRunnable(RouteManager.ManeuverPosition position, int threshold, Maneuver maneuver, int announceLimit) {
        this.position = position;
        this.threshold = threshold;
        this.maneuver = maneuver;
        this.announceLimit = announceLimit;
    }

    @Override
    public void run() {
        boolean z;
        // With either flag set, z becomes true when this index is already stored in either
        // announced slot. A true z leaves suffix null, so nothing is spoken.
        boolean z2 = AppSettings.abstractThirdBit2.isFlagSet() || AppSettings.abstractThirdBit4.isFlagSet();
        RouteManager.ManeuverPosition maneuverPosition = this.position;
        if (!z2) {
            z = false;
        } else if (PoiwarnerService.currentAnnouncedIndex != maneuverPosition.index) {
            int i2 = PoiwarnerService.lastAnnouncedIndex;
            int i3 = maneuverPosition.index;
            z = i2 == i3;
        } else {
            z = true;
        }
        int i4 = this.threshold;
        String suffix = null;
        // i5 is 1 for the advance phrase and 0 for the "now" phrase; it picks which flag controls
        // the road-name tail further down.
        int i5 = 1;
        if (!z) {
            // Within the threshold and not yet announced as current: record the index and use the
            // "now" prefix. Example: threshold 120 and distance 90 give the "now" phrase.
            if (PoiwarnerService.currentAnnouncedIndex != maneuverPosition.index && maneuverPosition.distance <= i4) {
                PoiwarnerService.currentAnnouncedIndex = maneuverPosition.index;
                suffix = PoibaseApp.getInstance().getString(R.string.str_now) + " ";
                i5 = 0;
            } else if (PoiwarnerService.lastAnnouncedIndex != maneuverPosition.index && PoiwarnerService.currentAnnouncedIndex != maneuverPosition.index) {
                PoiwarnerService.lastAnnouncedIndex = maneuverPosition.index;
                if (AppSettings.abstractThirdBit64.isFlagSet()) {
                    // Meters are divided by 0.9144 to get yards before rounding; for example, 500
                    // m becomes 547 yards before roundDistance.
                    suffix = PoibaseApp.getInstance().getString(R.string.in) +
                            " " +
                            SpeedCameraWarner.roundDistance((int) Math.round(maneuverPosition.distance / 0.9144d)) +
                            " " +
                            PoibaseApp.getInstance().getString(R.string.yards) +
                            " ";
                } else {
                    suffix = PoibaseApp.getInstance().getString(R.string.in) +
                            " " +
                            SpeedCameraWarner.roundDistance(maneuverPosition.distance) +
                            " " +
                            PoibaseApp.getInstance().getString(R.string.meters) +
                            " ";
                }
            }
        }
        Maneuver maneuver = this.maneuver;
        // Nothing is spoken when no phrase was chosen, when the maneuver is missing, or when its
        // cached text is empty.
        if (maneuver != null && suffix != null) {
            String str2 = RouteManager.cachedDuration(maneuver);
            if (str2 != null && str2.length() > 0) {
                str2 = suffix + str2;
                if ((i5 != 0 && !AppSettings.abstractThirdBit8.isFlagSet()) || (i5 == 0 && !AppSettings.abstractThirdBit16.isFlagSet())) {
                    str2 = new StringBuilder(str2).append(RouteManager.describeNextRoad(maneuver)).toString();
                }
                // Chaining needs the current maneuver within the threshold and the gap to the
                // following maneuver no larger than announceLimit. lastAnnouncedIndex then moves
                // to the next index, so that maneuver's own advance phrase is skipped.
                if (maneuverPosition.distance <= i4 && maneuver.getDistanceToNextManeuver() <= this.announceLimit) {
                    Maneuver nextManeuver = RouteManager.getManeuver(maneuverPosition.index + 1);
                    if (nextManeuver != null) {
                        PoiwarnerService.lastAnnouncedIndex = maneuverPosition.index + 1;
                        // A negative gap is spoken as 0.
                        int max = Math.max(0, maneuver.getDistanceToNextManeuver());
                        String nextDuration = RouteManager.cachedDuration(nextManeuver);
                        if (nextDuration != null && nextDuration.length() > 0) {
                            String andThen = new StringBuilder(str2).append(" ").append(PoibaseApp.getInstance().getString(R.string.andthen)).append(" ").toString();
                            String andThenDistance;
                            if (AppSettings.abstractThirdBit64.isFlagSet()) {
                                andThenDistance = new StringBuilder(andThen).append(PoibaseApp.getInstance().getString(R.string.in)).append(" ")
                                        .append(SpeedCameraWarner.roundDistance((int) Math.round(max / 0.9144d))).append(" ")
                                        .append(PoibaseApp.getInstance().getString(R.string.yards)).append(" ").toString();
                            } else {
                                andThenDistance = new StringBuilder(andThen).append(PoibaseApp.getInstance().getString(R.string.in)).append(" ")
                                        .append(SpeedCameraWarner.roundDistance(max)).append(" ")
                                        .append(PoibaseApp.getInstance().getString(R.string.meters)).append(" ").toString();
                            }
                            str2 = andThenDistance + nextDuration;

                            if (!AppSettings.abstractThirdBit8.isFlagSet()) {
                                str2 = new StringBuilder(str2).append(RouteManager.describeNextRoad(nextManeuver)).toString();
                            }
                        }
                    }
                }
                PoiwarnerService.audioPlayer.speechQueue.playQueue(str2);
            }
        }
    }
}
