/*
 * Redraws the floating overlay from a Message whose obj is the list of nearby camera alerts.
 * Visibility follows AppSettings.overlayShow. A non-empty list cancels any pending clear timer,
 * switches to the warning layout, shows the first alert's category icon, progress and current
 * speed. An empty list shows the current speed and, when the overlay and icon are visible, fills
 * the progress bar and schedules a ClearWarningTask after five seconds. The timer field is shared
 * with the service and guarded by service.timerLock.
 */
package app.alerts;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.here.android.mpa.common.Image;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.ClearWarningTask;
import de.calrenix.poibase.services.PoiwarnerService;

import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager2;

import iconcache.IconCaches;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class SpeedcamDisplayUpdater implements Runnable {
  public final PoiwarnerService service;
  public final Message message;

  public SpeedcamDisplayUpdater(final PoiwarnerService service, final Message message) {
    super();
    this.service = service;
    this.message = message;
  }

  @SuppressWarnings("boxing")
  @Override
  public void run() {

    // lastLocation is read below for every speed value, so nothing runs without it.
    if (PoiwarnerService.overlayView != null && PoiwarnerService.lastLocation != null) {
      @SuppressWarnings("unchecked")
      final List<SpeedCamAlert> nearbyCams = (List<SpeedCamAlert>) message.obj;
      if(nearbyCams != null) {
        if(PoibaseApp.serviceRunning) {
          nearbyCams.size();
          // Mode 0 shows the overlay unless autostart mode is 1 or 3, where visibility is left as
          // it was; mode 1 depends on speed, mode 3 always hides, and mode 2 shows it only when
          // alerts exist.
          if (AppSettings.overlayShow == 0 &&
              AppSettings.autostartMode != 1 &&
              AppSettings.autostartMode != 3) {
            PoiwarnerService.overlayView.setVisibility(View.VISIBLE);
          } else if (AppSettings.overlayShow == 1) {
            // show only while driving faster than 5 km/h
            if (PoiwarnerService.lastLocation == null || !(GeoUtils.msToKmh(PoiwarnerService.lastLocation.getSpeed())
                  > 5.0)) {
              // getSpeed is in m/s, so 1.5 m/s (5.4 km/h) keeps the overlay visible, while 1.2 m/s
              // (4.3 km/h) hides it and stops the update.
              PoiwarnerService.overlayView.setVisibility(View.INVISIBLE);
              return;
            }
            PoiwarnerService.overlayView.setVisibility(View.VISIBLE);
          }  else if(AppSettings.overlayShow == 3){
            PoiwarnerService.overlayView.setVisibility(View.INVISIBLE);
            return;
          }

          final ImageView ivCustom = PoiwarnerService.overlayView.findViewById(R.id.speedcam_image);
          if (nearbyCams.size() > 0) {
             final TextView speedLabel = PoiwarnerService.overlayView.findViewById(R.id.speed1);
            // stop clear timer, if scheduled already.
            synchronized (service.timerLock) {
              // Without this cancel, a clear scheduled by an earlier empty update could wipe the
              // warning being drawn now.
              if (service.timer != null) {
                service.timer.cancel();
                service.timer = null;
              }
            }
            final ProgressBar alertProgressBar = PoiwarnerService.overlayView.findViewById(R.id.approachbar);

              PoiwarnerService.overlayView.setWarningLayout(true);

            if (AppSettings.overlayShow == 2) {
              PoiwarnerService.overlayView.setVisibility(View.VISIBLE);
            }

            Bitmap poiBitmap;

            // Only the first alert drives the icon and progress bar; its type holds the POI id set
            // by the SpeedCamAlert constructor.
            SpeedCamAlert firstAlert = nearbyCams.get(0);
            CampingPoi poi = (CampingPoi) IconCaches.bitmapCache.getPoi(firstAlert.type);
            if (ivCustom != null && poi != null) {
              PoiwarnerService.overlayView.setPoiId(poi.poiId);
              Poi businessCategory = poi.getMainCategory();
              if(businessCategory != null) {
                // update business category icon, if not set already:
                Drawable currentIcon = ivCustom.getDrawable();
                Object tag = ivCustom.getTag();
                // The tag records which category's icon is shown, so the bitmap is reloaded only
                // when the category changes or no icon or tag is set yet.
                if((currentIcon == null) || (tag == null) || ((Integer)tag != businessCategory.poiId)) {
                  ivCustom.setTag(businessCategory.poiId);
                  if (businessCategory.hasIconFile()) {
                      poiBitmap = businessCategory.loadIcon();
                  } else {
                    poiBitmap = null;
                  }
                  // Without a loadable icon file, the built-in stationary camera drawable is
                  // shown.
                  if(poiBitmap == null) {
                    ivCustom.setImageResource(R.drawable.ic_speedcam_dach_stationary);
                  }
                  else {
                    // The activation badge is drawn only when the POI has an activation with a
                    // recent timestamp; otherwise the plain category icon is loaded again.
                    if(poi.hasActivation() && AppUtils.isRecentTimestamp(poi.getLastActivityTime())) {
                        // add the activation badge to the icon
                        Image poiImage = new Image();
                        poiImage.setBitmap(poiBitmap);
                        poiImage = poi.addActivationBadge(poiImage);
                        poiBitmap = poiImage.getBitmap();
                    }
                    else {
                      poiBitmap = businessCategory.loadIcon();
                    }
                    ivCustom.setImageBitmap(poiBitmap);
                  }
                }
              }
            }
            if(alertProgressBar != null) {
              RouteManager2.INSTANCE.updateProgressBar(alertProgressBar, poi, firstAlert);
              if(speedLabel != null) {
                if (AppSettings.useMiles.isFlagSet()) {
                  // speed * 36 / 10 converts m/s to km/h: 25 m/s gives 90 km/h, which kmToMiles
                  // turns into about 56 mph before rounding.
                  speedLabel.setText((int) Math.round(AppUtils.kmToMiles(PoiwarnerService.lastLocation.getSpeed() * 36.0F / 10.0F)) + " " + service.getResources().getText(R.string.str_mph));
                } else {
                  speedLabel.setText(Math.round(PoiwarnerService.lastLocation.getSpeed() * 36.0F / 10.0F) + " " + service.getResources().getText(R.string.str_kmh));
                }
              }
            }

          }
          else {
            // display speed after alert is over:
            TextView alertLabel = PoiwarnerService.overlayView.findViewById(R.id.speed2);
            // speed2 gets only the number, while speed1 below also gets the unit.
            if(alertLabel != null) {
              if (AppSettings.useMiles.isFlagSet()) {
                alertLabel.setText(""+(int) Math.round(AppUtils.kmToMiles(PoiwarnerService.lastLocation.getSpeed() * 36.0F / 10.0F)));
              }
              else {
                alertLabel.setText(""+Math.round(PoiwarnerService.lastLocation.getSpeed() * 36.0F / 10.0F));
              }
            }


            TextView speedLabel = PoiwarnerService.overlayView.findViewById(R.id.speed1);
            if (speedLabel != null) {
              if (AppSettings.useMiles.isFlagSet()) {
                speedLabel.setText((int) Math.round(AppUtils.kmToMiles(PoiwarnerService.lastLocation.getSpeed() * 36.0F / 10.0F)) + " " + service.getResources().getText(R.string.str_mph));
              } else {
                speedLabel.setText(Math.round(PoiwarnerService.lastLocation.getSpeed() * 36.0F / 10.0F) + " " + service.getResources().getText(R.string.str_kmh));
              }
            }


            // The clear is scheduled only when none is pending and the overlay is visible, so
            // repeated empty updates do not stack timers.
            if(service.timer == null && PoiwarnerService.overlayView.getVisibility() == View.VISIBLE) {
              // schedule clear:
              if(ivCustom != null && ivCustom.isShown()) {
                  ProgressBar pr = PoiwarnerService.overlayView.findViewById(R.id.approachbar);
                  if(pr != null) {
                      // The bar is filled to its maximum, so the approach looks complete during
                      // the five seconds before the clear.
                      pr.setProgress(pr.getMax());
                  }
                  TimerTask clearTask = new ClearWarningTask(this.service, ivCustom);
                synchronized (service.timerLock) {
                  service.timer = new Timer();
                  // ClearWarningTask runs 5000 ms later unless a new non-empty update cancels the
                  // timer first.
                  service.timer.schedule(clearTask, 5000L);
                }
              }
            }
            PoiwarnerService.overlayView.requestLayout();
          }
        }
        else {
          // While the service is not running, the overlay stays hidden whatever the list holds.
          if(PoiwarnerService.overlayView != null) {
            PoiwarnerService.overlayView.setVisibility(View.INVISIBLE);
          }
        }
      }
    }
  }
}
