/*
 * Keeps the car-side navigation state in static fields and reads the live NavigationSession from
 * PoibaseCarAppService.session. startNavigation obtains the host's NavigationManager, stores it,
 * registers a callback and reports the start. stopNavigation reports the end and clears the
 * manager, so sendTrip has effect only between those two calls. setDisplayMode switches between
 * mode 1 and mode 2. In mode 2 the phone shows AndroidAutoShownActivity; in mode 1 the car shows a
 * message screen. Several methods dereference the session without a null check, so they need a
 * live session.
 */
package de.calrenix.poibase.auto;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.DateTimeWithZone;
import androidx.car.app.model.Distance;
import androidx.car.app.navigation.NavigationManager;
import androidx.car.app.navigation.NavigationManagerCallback;
import androidx.car.app.navigation.model.Trip;

import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.MessageScreen;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.gui.AndroidAutoShownActivity;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCameraWarner;

import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager;
import app.routing.RouteOverlay;
import app.routing.TtsManager;

import notification.NotificationHelper;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Bundles navigation mode specific capabilities.
 */
public final class NavigationHelper {

  /**
   * Mode 2 makes isAndroidAutoNavigating true and pops the navigation screen on stop; mode 1 shows
   * the "active on smartphone" message in the car. The value starts at 1.
   */
  public static int displayMode = 1;

  /**
   * Non-null only between startNavigation and stopNavigation. stopNavigation and sendTrip test it
   * to decide whether the host has been told that navigation started.
   */
  public static NavigationManager navigationManager;

  /**
   * Returns the current time plus the given seconds, paired with the default time zone. For
   * example, 90 gives the instant 90 s from now; a negative value moves back in time.
   */
  public static DateTimeWithZone dateTimeAfter(int seconds) {

    GregorianCalendar calendar = (GregorianCalendar) new GregorianCalendar().clone();
    // Field 13 is Calendar.SECOND, so the seconds are added with calendar arithmetic.
    calendar.add(13, seconds);
    Date time = calendar.getTime();
    TimeZone timeZone = calendar.getTimeZone();
    long zonedMillis = time.getTime();
    // The offset is taken at the target instant, so a daylight saving change between now and then
    // is included.
    int zoneOffsetSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(zonedMillis));

    int hrsToSecs = (int) TimeUnit.HOURS.toSeconds(1);
    // Times before the epoch and offsets beyond ±18 hours (64800 s) are rejected with
    // IllegalArgumentException before DateTimeWithZone.create is called.
    if (zonedMillis < 0L) {
      throw new IllegalArgumentException("Time since epoch must be greater than or equal to zero");
    } else if (Math.abs(zoneOffsetSeconds) > 18 * hrsToSecs) {
      throw new IllegalArgumentException("Zone offset not in valid range: -18:00 to +18:00");
    } else {
      DateTimeWithZone dateTimeWithZone = DateTimeWithZone.create(zonedMillis, timeZone);
      return dateTimeWithZone;
    }
  }

  /**
   * Rounds the meters with SpeedCameraWarner.roundDistance, then picks the unit from the rounded
   * value. Below 1000 it stays in meters; below 10000 it becomes kilometers with one decimal;
   * otherwise it becomes whole kilometers. For example, if rounding gives 2350, the result is 2.35
   * with UNIT_KILOMETERS_P1; if it gives 12700, integer division yields 12 km.
   */
  public static Distance formatDistance(int meters) {

    int rounded = SpeedCameraWarner.roundDistance(meters);
    int unit;
    float diplayDistance = (float) rounded;

    if (rounded < 1000) {
      unit = Distance.UNIT_METERS;
    } else if (rounded < 10000) {
      float distanceKm = (float) rounded / 1000.0F;
      diplayDistance = distanceKm;
      unit = Distance.UNIT_KILOMETERS_P1;
    } else {
      int distanceKm = rounded / 1000;
      diplayDistance = (float) distanceKm;
      unit = Distance.UNIT_KILOMETERS;
    }

    return Distance.create(diplayDistance, unit);
  }

  /**
   * True only in mode 2 while a session exists and lies between its onStart and onStop.
   */
  public static boolean isAndroidAutoNavigating() {
    return displayMode == 2 && PoibaseCarAppService.sessionActive && PoibaseCarAppService.session != null;
  }

  public static boolean isSessionActive() {
    return PoibaseCarAppService.sessionActive && PoibaseCarAppService.session != null;
  }

  /**
   * Expects a live session. Does nothing when the map or the best location is null; otherwise it
   * moves the center with a linear animation.
   */
  public static void centerMapOnPosition() {

    Map map = PoibaseCarAppService.session.getMap();
    if (map != null) {
      if (PoiwarnerService.getBestLocation() != null) {
        map.setCenter(GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation()), Map.Animation.LINEAR);
      }
    }

  }

  /**
   * Silent when the click tone is turned off or no session exists. Playback errors are printed so a
   * click never fails on them.
   */
  public static void playClickSound() {
    if (!AppSettings.dontPlayToneClick.isFlagSet()) {
      if (PoibaseCarAppService.session != null) {
        try {
          PoiwarnerService.audioPlayer.announceText(R.raw.btnclick, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Does nothing if the mode is unchanged. On every change it clears TtsManager.tts under
   * TtsManager.lock, so any other thread that synchronizes on that lock sees the field cleared.
   */
  public static void setDisplayMode(int displayMode) {

    if (NavigationHelper.displayMode != displayMode) {
      NavigationHelper.displayMode = displayMode;

      synchronized (TtsManager.lock) {
        TtsManager.tts = null;
      }

      // The phone activity is started only if the weak reference still holds an activity. The
      // visible flag is set before the start.
      if (displayMode == 2) {
        // show the phone screen telling that the navigation runs on Android Auto

        if (BaseActivity.activityRef != null && BaseActivity.activityRef.get() != null) {
          AndroidAutoShownActivity.visible = true;
          Context context = BaseActivity.activityRef.get();

          Intent intent = new Intent(context, AndroidAutoShownActivity.class);
          BaseActivity.activityRef.get().startActivity(intent);
        }

      } else if (displayMode == 1) {
        NavigationSession session = PoibaseCarAppService.session;
        if (session != null && session.currentScreen != null) {
          String information = session.getCarContext().getString(R.string.activeOnSmartphone);
          ScreenManager manager = session.currentScreen.getScreenManager();
          CarContext carContext = session.getCarContext();
          Objects.requireNonNull(carContext);

          String title = session.getCarContext().getString(R.string.switchToAndroidAuto);
          CarIcon icon = CarIcon.APP_ICON;
          MessageScreen screen = new MessageScreen(carContext, information, title, icon, 1);
          OnScreenResultListener listener = new SurfaceRestartListener();
          manager.pushForResult(screen, listener);

        }
      }
    }
  }

  public static int getDisplayMode() {
    return displayMode;
  }

  public static void showToast(String message) {
    CarContext context = PoibaseCarAppService.session.getCarContext();
    Objects.requireNonNull(context);

    CarToast.makeText(context, message, CarToast.LENGTH_LONG).show();
  }

  /**
   * Does nothing without a session. The steps run in this order: refresh the render containers,
   * pass the best location to the bound service, mark the screen as navigating and redraw it,
   * schedule a location refresh, then register with the NavigationManager and report the start.
   */
  public static void startNavigation() {

    NavigationSession session = PoibaseCarAppService.session;
    if (session != null) {

      if (session.surfaceRenderer != null) {
        if (session.surfaceRenderer.renderState != null) {
          session.surfaceRenderer.renderState.updateContainers(true);
        }
      }

      // pass the current location to the service
      if (session.serviceBinder != null && session.serviceBinder.getService() != null) {
        session.serviceBinder.getService().processLocation(PoiwarnerService.getBestLocation());
      }

      if (session.currentScreen != null) {
        NavigationScreen screen = session.currentScreen;
        screen.isNavigating = true;

        screen.invalidate();
      }

      // restart the positioning after a delay
      Context context = session.getCarContext();
      Objects.requireNonNull(context);

      Looper looper = context.getMainLooper();

      new Handler(looper).postDelayed(new Runnable() {
        @Override
        public void run() {
          // The static session is read again when the delayed task runs, because the session may
          // have ended during the 5 s wait.
          NavigationSession current = PoibaseCarAppService.session;
          if (current != null) {
            current.refreshLocation(true);
          }
        }
      }, 5000L);

      CarContext carContext = session.getCarContext();
      Objects.requireNonNull(carContext);

      NavigationManager manager = (NavigationManager) carContext.getCarService(NavigationManager.class);
      navigationManager = manager;

      // The anonymous callback overrides nothing, so every host event falls back to the
      // interface's default methods.
      NavigationManagerCallback listener = new NavigationManagerCallback() {

      };

      // register the callback, executed on the main thread of the manager's context
      manager.setNavigationManagerCallback(listener);

      // report the start of the navigation to the host
      NavigationManager startedManager = navigationManager;

      // The manager reports the start only once, until stopNavigation reports the end.
      startedManager.navigationStarted();

    }

  }

  /**
   * Can be called from any thread. Off the main thread it posts itself to the main looper, so all
   * the work below always runs there. The flag is captured by the posted runnable.
   */
  public static void stopNavigation(boolean poiUpdatesEnabled) {

    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      Looper looper = Looper.getMainLooper();

      new Handler(looper).post(new Runnable() {
        @Override
        public void run() {
          stopNavigation(poiUpdatesEnabled);
        }
      });
    } else {
      NavigationManager manager = navigationManager;

      // The manager is cleared after reporting the end, so a second call skips navigationEnded and
      // does not report it again.
      if (manager != null) {

        // navigationEnded goes to the host only if a start was reported.
        manager.navigationEnded();
        navigationManager = null;
      }

      if (NotificationHelper.notificationManager != null) {
        NotificationHelper.notificationManager.cancelAll();
      }

      // Clearing the start coordinate and setting the POI update flag happen even when no session
      // exists.
      RouteManager.startCoordinate = null;
      RouteManager.setPoiUpdatesEnabled(poiUpdatesEnabled);

      NavigationSession session = PoibaseCarAppService.session;
      if (session != null) {
        CarContext carContext = session.getCarContext();
        Objects.requireNonNull(carContext);
        RouteOverlay.clearRoutes(carContext);

        if (PoibaseCarAppService.session.currentScreen != null) {
          PoibaseCarAppService.session.currentScreen.updateRouteState(false, false, null, null, null, null, 0, null, null, null, false);
        }

        if (PoibaseCarAppService.session.currentScreen != null) {
          NavigationScreen screen = PoibaseCarAppService.session.currentScreen;
          screen.isNavigating = false;

          screen.invalidate();

          // In mode 2 the navigation screen itself is popped, which returns the car to the screen
          // below it.
          if (displayMode == 2) {
            PoibaseCarAppService.session.currentScreen.getScreenManager().pop();
          }

        }

      }
    }
  }

  /**
   * Ignored when navigation has not been started. Off the main thread the update is posted, and
   * navigationManager is checked again when the post runs, since stopNavigation may have cleared
   * it in between.
   */
  public static void sendTrip(Trip trip) {
    if (navigationManager != null) {

      // make sure it is executed in the main thread
      if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
        AppUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            if (navigationManager != null) {
              navigationManager.updateTrip(trip);
            }
          }
        });
      } else {
        // updateTrip throws IllegalStateException when the host considers navigation not started.
        // That error is printed instead of being passed on.
        try {
          navigationManager.updateTrip(trip);
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }

    }
  }

  /**
   * Expects a live session and does nothing without a map. It adds the steps to the current zoom
   * level and clamps the result to the map's range; for example, level 18 plus 3 steps with a
   * maximum of 20 gives 20. Negative steps zoom out.
   */
  public static void zoomMap(int zoomSteps, SurfaceRenderer renderer) {

    Map map = PoibaseCarAppService.session.getMap();
    if (map != null) {
      double zoom = map.getZoomLevel() + zoomSteps;

      if (zoom > map.getMaxZoomLevel()) {
        zoom = map.getMaxZoomLevel();
      } else if (zoom < map.getMinZoomLevel()) {
        zoom = map.getMinZoomLevel();
      }

      map.setZoomLevel(zoom, Map.Animation.NONE);

      renderer.resetRenderTimestamp();
    }


  }
}
