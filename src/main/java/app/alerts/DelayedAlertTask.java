package app.alerts;

import app.poi.data.Poi;

import de.calrenix.poibase.services.PoiwarnerService;

import iconcache.IconCaches;

import java.util.ArrayList;

/**
 * Plays a speed camera alert for the first enabled POI category, optionally after a delay.
 */
public final class DelayedAlertTask implements Runnable {
  public final int delayMillis;

  public final Boolean alertMode;

  /**
   * The constructor fixes the delay at 0 and alertMode at null, so run skips the sleep and plays
   * the distance alert.
   */
  public DelayedAlertTask() {
    super();
    this.delayMillis = 0;
    this.alertMode = null;
  }

  @Override
  public void run() {
    if(delayMillis > 0){
      try {
        // An interrupt ends the wait early, and the alert still plays.
        Thread.sleep(delayMillis);
      } catch (Exception e) {
        // continue without the remaining delay
      }
    }

    SpeedCamAlert s = new SpeedCamAlert(null);
    Poi poi = null;
    ArrayList<Integer> keys = IconCaches.poiIconCache.keys();
    // use the first enabled POI category, preferring one with a positive priority
    int keyIndex = -1;
    // With no positive-priority match, the last enabled key seen is used. With nothing enabled it
    // stays -1 and no sound plays.
    for(Integer key : keys) {
      poi = (Poi) IconCaches.poiIconCache.get(key);
      if(poi != null && poi.isWarningActivated) {
        keyIndex = key;
        if (poi.iconPriority > 0) {
          break;
        }
      }
    }
    s.poiId = keyIndex;

    s.sortKey = 200;
    if(s.poiId > -1) {

      if(alertMode == null) {
        // speedcam distance alert:
        PoiwarnerService.audioPlayer.announceCamera(s, true);
      }
      else if(alertMode) {
        // sound test approach:
        PoiwarnerService.audioPlayer.speakCameraDetails(s, Boolean.TRUE);
      }
      else if(!alertMode) {
        // sound test over:
        PoiwarnerService.audioPlayer.playCameraTone(s, true);
      }
    }
  }
}
