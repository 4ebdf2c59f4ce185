/*
 * Shows one snapshot of warning state on the cockpit screen and is meant to be posted to the UI
 * thread, since Android lets only that thread touch views. The constructor fixes the activity, the
 * alert list, the route info, the POI being warned about and an optional image. run() looks up the
 * views and takes one of two paths. When alerts exist, it shows the camera image, approach bar,
 * instruments frame, tacho icon and compact mode. When the list is empty, it clears them and may
 * start a 12-second timer that calls CockpitActivity.scheduleRefresh. activity.timer is shared
 * state: it is cancelled and created only while holding activity.lock2.
 */
package de.calrenix.poibase.gui;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.alerts.SpeedCamAlert;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.routing.AppUtils;
import app.routing.RouteManager2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CockpitRefresher
  implements Runnable
{
  public final CockpitActivity activity;
  /**
   * Only the size and first element are read, and that element is cast to SpeedCamAlert, so a
   * non-empty list must start with one.
   */
  public final List warnings;
  public final CampingPoi routeInfo;
  public final Poi warningItem;
  /**
   * May be null; the image view then falls back to the stationary speed-camera drawable.
   */
  public final Bitmap speedcamBitmap;
  
  public CockpitRefresher(CockpitActivity paramCockpitActivity, ArrayList paramArrayList, CampingPoi paramCampingPoi, Poi paramPoi, Bitmap paramBitmap)
  {
    super();
    activity = paramCockpitActivity;
    warnings = paramArrayList;
    routeInfo = paramCampingPoi;
    warningItem = paramPoi;
    speedcamBitmap = paramBitmap;
  }
  
  @Override
  public final void run()
  {
    // findViewById returns null when the current layout has no view with that id.
    ImageView speedcamImage = (ImageView)activity.findViewById(R.id.speedcam_image);
    ProgressBar approachBar = (ProgressBar)activity.findViewById(R.id.approachbar);
    LinearLayout voteLayout = (LinearLayout)activity.findViewById(R.id.vote_layout);
    FrameLayout instrumentsFrame = (FrameLayout)activity.findViewById(R.id.cockpitinstrumentsframe);
    ImageView speedtachoImage = (ImageView)activity.findViewById(R.id.image_speedtacho);
    ImageView speedtachoWarning = (ImageView)activity.findViewById(R.id.image_speedtacho_warning);
    
    
    if (warnings.size() > 0)
    {
      if ((speedcamImage != null) && (routeInfo != null) && (warningItem != null))
      {
        // Two settings can mute camera warnings: with abstractSecondBit4 unset, cameras not marked
        // potential mobile are skipped; with abstractSecondBit2 unset, potential mobile ones are.
        // Returning here also skips the bar, colours, tacho icon and compact mode.
        if (warningItem.isSpeedCams())
        {
          if (!AppSettings.abstractSecondBit4.isFlagSet() && !warningItem.isPotentialMobile()) {
            return;
          }
          if ((!AppSettings.abstractSecondBit2.isFlagSet()) && (warningItem.isPotentialMobile())) {
            return;
          }
        }
        // A warning is now showing, so any refresh queued by the empty-list branch is cancelled
        // under the same lock that guards its creation.
        synchronized (activity.lock2)
        {
          if (activity.timer != null)
          {
            activity.timer.cancel();
            activity.timer = null;
          }
        }
        // The tag remembers which poiId the image belongs to. Repeated runs for poiId 42 leave the
        // image alone, and a run for poiId 43 replaces it.
        if ((speedcamImage.getDrawable() == null) || (speedcamImage.getTag() == null) || (((Integer)speedcamImage.getTag()).intValue() != warningItem.poiId))
        {
          speedcamImage.setTag(Integer.valueOf(warningItem.poiId));
          if (speedcamBitmap == null) {
            speedcamImage.setImageResource(R.drawable.ic_speedcam_dach_stationary);
          } else {
            speedcamImage.setImageBitmap(speedcamBitmap);
          }
        }
      }
      if (approachBar != null) {
        // Runs even when the image block was skipped, and is driven by routeInfo and the first
        // alert.
        RouteManager2.INSTANCE.updateProgressBar(approachBar, routeInfo, (SpeedCamAlert)warnings.get(0));
      }
      if (instrumentsFrame != null)
      {
        instrumentsFrame.setVisibility(View.VISIBLE);
        LinearLayout instrumentsLayout = (LinearLayout)instrumentsFrame.findViewById(R.id.LinearLayout1);
        LinearLayout warningLayout = (LinearLayout)activity.findViewById(R.id.layout_warning_fragment);
        // Colours are changed only when both the instruments layout and the warning layout exist.
        if ((instrumentsLayout != null) && (warningLayout != null)) {
          // 4: colours follow day/night at the current location, 1: day colours, 2: night colours
          if (AppSettings.mapScheme == 4)
          {
            // Without a bound service or a known last location, mode 4 leaves the current colours
            // unchanged.
            if (activity.poiwarnerBinder != null)
            {
              Location location = PoiwarnerService.ServiceBinder.getLastLocation();
              if (location != null) {
                if (AppUtils.isNightTime(location.getLatitude(), location.getLongitude()))
                {
                  instrumentsLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
                  warningLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
                }
                else
                {
                  instrumentsLayout.setBackgroundColor(activity.getResources().getColor(R.color.background));
                  warningLayout.setBackgroundColor(activity.getResources().getColor(R.color.background));
                }
              }
            }
          }
          else if (AppSettings.mapScheme == 1)
          {
            instrumentsLayout.setBackgroundColor(activity.getResources().getColor(R.color.background));
            warningLayout.setBackgroundColor(activity.getResources().getColor(R.color.background));
          }
          else if (AppSettings.mapScheme == 2)
          {
            instrumentsLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
            warningLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
          }
        }
      }
      // When abstractBit131072 is set, the tacho images are never swapped. Otherwise the first
      // alert's flag 4 picks the warning tacho over the plain one.
      if ((!AppSettings.abstractBit131072.isFlagSet()) && (speedtachoImage != null) && (speedtachoWarning != null)) {
        if (((SpeedCamAlert)warnings.get(0)).hasFlag(4))
        {
          speedtachoImage.setVisibility(View.GONE);
          speedtachoWarning.setVisibility(View.VISIBLE);
        }
        else
        {
          speedtachoWarning.setVisibility(View.GONE);
          speedtachoImage.setVisibility(View.VISIBLE);
        }
      }
      activity.setCompactMode(true);
      // The title is overwritten only when RouteManager2 reports the warned POI's id as on the
      // current route.
      if ((warningItem != null) && (RouteManager2.INSTANCE.isPoiOnRoute(warningItem.poiId)))
      {
        TextView warningTextView = (TextView)activity.findViewById(R.id.titleTextWarning);
        if (warningTextView != null) {
          warningTextView.setText("DIESEL FAHRVERBOT");
        }
      }
    }
    else
    {
      if (speedcamImage != null)
      {
        // Clearing the tag along with the drawable makes the next warning set its image again.
        speedcamImage.setImageDrawable(null);
        speedcamImage.setTag(null);
      }
      if (instrumentsFrame != null) {
        // The tacho is reset only when the frame was not already hidden, so repeated empty runs do
        // not touch it.
        if (instrumentsFrame.getVisibility() != 8)
        {
          instrumentsFrame.setVisibility(View.GONE);
          if ((!AppSettings.abstractBit131072.isFlagSet()) && (speedtachoImage != null) && (speedtachoWarning != null))
          {
            speedtachoWarning.setVisibility(View.GONE);
            speedtachoImage.setVisibility(View.VISIBLE);
          }
        }
      }
      activity.setCompactMode(false);
      // A timer is started only if none is pending and the vote layout is visible, so at most one
      // delayed refresh is queued by this path.
      if ((activity.timer == null) && (voteLayout.getVisibility() == 0))
      {
        TimerTask tt = new TimerTask()
        {
          @Override
          public final void run()
          {
            // Runs on the Timer's own background thread, not on the UI thread.
            CockpitActivity.scheduleRefresh(activity);
          }
        };
        synchronized (activity.lock2)
        {
          // A fresh Timer is needed each time because a cancelled java.util.Timer cannot schedule
          // again. The 12000 ms delay is 12 seconds.
          activity.timer = new Timer();
          activity.timer.schedule(tt, 12000L);
        }
      }
    }
  }
}
