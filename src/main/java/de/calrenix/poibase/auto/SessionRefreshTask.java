package de.calrenix.poibase.auto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.TimerTask;

// clears the pending refresh flag and invalidates the current screen
public final class SessionRefreshTask extends TimerTask {

  public final NavigationSession session;

  public SessionRefreshTask(NavigationSession session) {
    this.session = session;
  }

  @Override
  public void run() {

    // run this in the main thread
    Context context = session.getCarContext();
    Objects.requireNonNull(context);

    // A TimerTask runs on the timer's thread, so the flag reset and the screen update are posted
    // to the context's main looper.
    Looper looper = context.getMainLooper();
    new Handler(looper).post(new Runnable() {
      @Override
      public void run() {

        session.refreshPending = false;

        if (session.currentScreen != null) {
          session.currentScreen.n();
        }
      }
    });
  }
}
