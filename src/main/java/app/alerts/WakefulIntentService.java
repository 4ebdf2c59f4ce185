package app.alerts;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Wakeful service implementation.
 */
public abstract class WakefulIntentService extends IntentService {

  /**
   * Shared wake lock held while intents are processed.
   */
  public static volatile PowerManager.WakeLock wakeLock;

  /**
   * Create new instance.
   */
  public WakefulIntentService() {
    super("DrivingRecognition");
    // If the process dies mid-handling, the intent is delivered again.
    setIntentRedelivery(true);
  }

  /**
   * One lock is shared by all subclasses and created lazily. The method is synchronized so only
   * one lock is ever made.
   */
  public static synchronized PowerManager.WakeLock getWakeLock(final Context ctx) {
    if (wakeLock == null) {
      PowerManager pm = (PowerManager) ctx.getSystemService(POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Roadwatch:WakefulIntentService");
      // The lock is reference counted, so every acquire needs a matching release before it is
      // actually freed.
      wakeLock.setReferenceCounted(true);
    }
    return wakeLock;
  }

  /**
   * onStartCommand override.
   *
   * @param intent  intent parameter.
   * @param flags  start flags.
   * @param id  startId.
   * @return  START_REDELIVER_INTENT.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int id) {
    PowerManager.WakeLock wakeB = getWakeLock(this.getApplicationContext());
    // Every start adds a count, matched by the release after its intent is handled.
    wakeB.acquire();
    super.onStartCommand(intent, flags, id);
    return Service.START_REDELIVER_INTENT | Service.START_NOT_STICKY;
  }

  /**
   * onHandleIntent override.
   * Derived classes must implement processIntent(Intent) instead.
   *
   * @param intent  intent parameter.
   */
  @Override
  public final void onHandleIntent(final Intent intent) {
    // The release sits in finally, so the lock is also released when processIntent throws. It is
    // released once per handled intent, and only if held.
    try {
      processIntent(intent);
    } finally {
      Context applicationContext = this.getApplicationContext();
      PowerManager.WakeLock wake = getWakeLock(applicationContext);
      if (wake.isHeld()) {
        try {
          wake.release();
        } catch (Exception e) {
          //releasing failed...
        }
      }
    }
  }

  /**
   * Process incoming intent.
   *
   * @param intent intent parameter.
   */
  public abstract void processIntent(Intent intent);
}
