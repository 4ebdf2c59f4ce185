/*
 * Entry point that the car host binds to. onCreateSession initializes the app and the
 * notification, moves the service to the foreground, and creates a NavigationSession that it
 * stores in the static session field. A lifecycle observer keeps sessionActive and session in step
 * with that session, and NavigationHelper and other classes read these two statics.
 * createHostValidator decides which car hosts may connect.
 */
package de.calrenix.poibase.auto;

import android.content.pm.ApplicationInfo;

import androidx.car.app.AppManager;
import androidx.car.app.CarAppService;
import androidx.car.app.CarContext;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.app.PoibaseApp;

import iconcache.IconCaches;

import notification.NotificationHelper;

import java.util.Objects;

public class PoibaseCarAppService extends CarAppService {
  /**
   * True from the session's onStart until its onStop.
   */
  public static boolean sessionActive;
  /**
   * Replaced by each onCreateSession and set to null in onDestroy. Callers must check for null
   * before using it.
   */
  public static NavigationSession session;

  @Override
  public final Session onCreateSession() {
    PoibaseApp.getInstance().initializeApp(null, false);
    NotificationHelper.initialize(this);
    // Makes the service a foreground service with the app notification; onDestroy stops it and
    // removes the notification.
    this.startForeground(97294321, NotificationHelper.buildNotification(this));

    session = new NavigationSession();
    session.getLifecycle().addObserver(new DefaultLifecycleObserver() {
      @Override
      public void onCreate(LifecycleOwner lifecycleOwner) {
        // initialize back press listener
        CarContext context = session.getCarContext();
        Objects.requireNonNull(context);

        BackPressCallback callback = new BackPressCallback();
        // Binding the callback to the session's lifecycle makes the dispatcher drop it
        // automatically when the session is destroyed.
        context.getOnBackPressedDispatcher().addCallback(lifecycleOwner, callback);
      }

      @Override
      public void onResume(LifecycleOwner owner) {

      }

      @Override
      public void onStart(LifecycleOwner owner) {
        sessionActive = true;
        // The phone map comes from the current POI holder, and its current scheme is applied
        // again. On start this happens only when the map engine is initialized.
        Map phoneMap = PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null ? PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap() : null;
        if (MapEngine.isInitialized() && phoneMap != null) {
          phoneMap.setMapScheme(phoneMap.getMapScheme());
        }
        // The icon disk cache is cleared both on start and on stop.
        IconCaches.diskIconCache.clear();
      }

      @Override
      public void onStop(LifecycleOwner owner) {
        Map phoneMap = PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null ? PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap() : null;
        if (phoneMap != null) {
          phoneMap.setMapScheme(phoneMap.getMapScheme());
        }
        IconCaches.diskIconCache.clear();
        sessionActive = false;
      }

      @Override
      public void onDestroy(LifecycleOwner owner) {

        stopForeground(true);
        // clear the surface listener at the app manager

        CarContext context = session.getCarContext();
        Objects.requireNonNull(context);

        AppManager appManager = (AppManager) context.getCarService(AppManager.class);

        // Removing the surface callback means the host no longer calls into the ending session's
        // renderer.
        appManager.setSurfaceCallback(null);

        // After this, isSessionActive returns false, and helpers that check the session skip their
        // work.
        session = null;
      }

      @Override
      public void onPause(LifecycleOwner owner) {

      }
    });

    return session;
  }

  @Override
  public final HostValidator createHostValidator() {
    // Debuggable builds accept any host; other builds accept only the hosts in the library's
    // sample allowlist array.
    if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
    }
    return new HostValidator.Builder(getApplicationContext())
        .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
        .build();
  }

}
