package de.calrenix.poibase.auto;

import androidx.car.app.AppManager;
import androidx.car.app.CarAppService;
import androidx.car.app.CarContext;
import androidx.car.app.Session;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.app.PoibaseApp;

import iconcache.IconCaches;

import notification.NotificationHelper;

import java.util.Objects;

public class PoibaseCarAppService extends CarAppService {
  /**
   * Set and cleared by the session lifecycle observer below. Helpers treat the session as usable
   * only while this is true and session is non-null.
   */
  public static boolean sessionActive;
  public static NavigationSession session;

  @Override
  public final Session c() {
    PoibaseApp.getInstance().initializeApp(null, false);
    NotificationHelper.initialize(this);
    // Runs as a foreground service while the session exists. The notification is built only after
    // NotificationHelper is initialized above.
    this.startForeground(97294321, NotificationHelper.buildNotification(this));

    session = new NavigationSession();
    session.b.a(new DefaultLifecycleObserver() {
      @Override
      public void c(LifecycleOwner lifecycleOwner) {
        // initialize back press listener
        CarContext context = session.c;
        Objects.requireNonNull(context);

        BackPressCallback callback = new BackPressCallback();
        context.a.a(lifecycleOwner, callback);
      }

      @Override
      public void h() {

      }

      @Override
      public void e() {
        sessionActive = true;
        // Re-setting the map scheme to its current value is skipped until MapEngine is
        // initialized.
        if (MapEngine.isInitialized()) {
          PoibaseApp.getInstance().mapHolder.setMapScheme(PoibaseApp.getInstance().mapHolder.getMapScheme());
        }
        IconCaches.diskIconCache.clear();
      }

      @Override
      public void g() {
        PoibaseApp.getInstance().mapHolder.setMapScheme(PoibaseApp.getInstance().mapHolder.getMapScheme());
        IconCaches.diskIconCache.clear();
        sessionActive = false;
      }

      @Override
      public void i(LifecycleOwner owner) {

        // true also removes the foreground notification.
        stopForeground(true);
        // clear the surface listener at the app manager

        CarContext context = session.c;
        Objects.requireNonNull(context);

        AppManager appManager = (AppManager) context.c.b(AppManager.class);

        androidx.car.app.a_2 listener = new androidx.car.app.a_2(appManager, null);

        appManager.c.a("app", "setSurfaceListener", listener);

        // Cleared last because the steps above still read the session's context.
        session = null;
      }

      @Override
      public void j() {

      }
    });

    return session;
  }

  @Override
  public final u.a_2 a() {
    return u.a_2.e;
  }

}
