/*
 * Handles activity detections from Play services, whether recognition results or transition
 * events, and rebroadcasts each one locally when the licence check passes. An in-vehicle detection
 * can autostart monitoring, and a lasting non-vehicle state stops the background service. The
 * static fields inVehicle, lastDetectionTime and autostartConfidence are shared by this service,
 * MyFenceReceiver and FenceResultListener. On API 35 and later, setMonitoring registers an
 * Awareness fence that reports to MyFenceReceiver. Below that, it asks for activity updates
 * delivered to this service. updateAutostartState chooses on or off from AppSettings.autostartMode
 * and enables or disables the autostart receiver component to match.
 */
package de.calrenix.poibase.services;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import alerts.RemoveFenceSuccessListener;
import app.alerts.ToastRunnable;
import app.alerts.WakefulIntentService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.tasks.Task;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.util.List;

import app.ui2.OverlayWidget;

import prefs.PreferencesHelper;

import registration.AddFenceListener;

import removal.RemoveFenceListener;

public class ActivityRecognitionIntentService extends WakefulIntentService {

    /**
     * SystemClock.elapsedRealtime() in milliseconds at the last in-vehicle detection, or 0 if none
     * has been seen yet.
     */
    public static long lastDetectionTime = 0;
    /**
     * Set true only by startAutostart when it starts the monitoring service. setMonitoring resets
     * it to false, so a vehicle detection after that can autostart again.
     */
    public static boolean inVehicle = false;
    /**
     * -1 means not yet read from preferences. handleActivity loads it once, and nothing in this
     * file sets it back to -1, so later preference changes are not picked up here.
     */
    public static int autostartConfidence = -1;

    @Override
    public final void processIntent(final Intent intent) {

        // Extra key that carries a serialized transition result. It is checked only after the
        // intent is found to hold no ActivityRecognitionResult.
        final String ACTIVITY_EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

        // check if ActivityRecognitionResult
        if (ActivityRecognitionResult.hasResult(intent)) {

            final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            // extractResult can return null even when hasResult was true, so the intent is dropped
            // in that case.
            if (result == null) return;

            handleActivity(ActivityRecognitionIntentService.this, result);

        } else if (intent != null && intent.hasExtra(ACTIVITY_EXTRA)) {

            final boolean containsResult = (intent != null) && intent.hasExtra(ACTIVITY_EXTRA);
            // extractResult is called only when the extra really holds a byte array; otherwise the
            // result stays null and the intent is ignored.
            final byte[] transitionBytes = containsResult ? intent.getByteArrayExtra(ACTIVITY_EXTRA) : null;
            final ActivityTransitionResult activityTransitionResult =
                    transitionBytes != null
                            ? ActivityTransitionResult.extractResult(intent)
                            : null;

            if (activityTransitionResult != null) {
                // getTransitionEvents is cast to a typed list so that each event can be read as an
                // ActivityTransitionEvent.
                for (final ActivityTransitionEvent event : (List<ActivityTransitionEvent>) activityTransitionResult.getTransitionEvents()) {

                    final int activityType = event.getActivityType();
                    final int transitionType = event.getTransitionType();

                    if (PoibaseApp.getInstance().isLicensed(true)) {
                        final Intent triggerIntent = new Intent("ActivityDetected");
                        triggerIntent.putExtra("activity_type", activityType);
                        triggerIntent.putExtra("transition_type", transitionType);
                        // Transition events carry no confidence, so a fixed 100 is sent. The
                        // ActivityTransitionResult marker and transition_type are sent only on
                        // this path, never by handleActivity.
                        triggerIntent.putExtra("confidence", 100);
                        triggerIntent.putExtra("ActivityTransitionResult", 1);
                        LocalBroadcastManager.getInstance(ActivityRecognitionIntentService.this).sendBroadcast(triggerIntent);
                    }

                    // Only activity type 0 (DetectedActivity.IN_VEHICLE) is acted on; every other
                    // type is only broadcast.
                    switch (activityType) {
                        case 0:
                            // Transition type 0 is ENTER and 1 is EXIT. Entering a vehicle records
                            // the time and may autostart.
                            if (transitionType == 0) {
                                lastDetectionTime = SystemClock.elapsedRealtime();
                                if (!inVehicle && !PoibaseApp.serviceRunning && !PoibaseApp.getInstance().isLicensed(false)) {
                                    startAutostart();
                                }
                            } else if (transitionType == 1 && inVehicle
                                    && SystemClock.elapsedRealtime() - lastDetectionTime > 180000) {
                                PoibaseApp.getInstance().stopBackgroundService();
                            }
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {

        super.onStartCommand(intent, flags, startId);

        // START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
        // killed before the work finishes.
        return START_REDELIVER_INTENT;
    }

    /**
     * Uses only the first probable activity of the result, so an empty list throws here. Called from this
     * service, MyFenceReceiver and FenceResultListener with whatever Context they hold.
     */
    public static void handleActivity(Context context, final ActivityRecognitionResult result)  {

        final DetectedActivity probableActivity = (DetectedActivity) result.getProbableActivities().get(0);

        // The confidence is checked against autostartConfidence further down, not here.
        final int confidence = probableActivity.getConfidence();
        final int activityType = probableActivity.getType();

        if (PoibaseApp.getInstance().isLicensed(true)) {
            final Intent triggerIntent = new Intent("ActivityDetected");
            triggerIntent.putExtra("activity_type", activityType);
            triggerIntent.putExtra("confidence", confidence);
            LocalBroadcastManager.getInstance(context).sendBroadcast(triggerIntent);
        }

        // Default threshold 60: a detection with confidence 55 is only broadcast, while one with
        // confidence 75 may start or stop monitoring.
        if (ActivityRecognitionIntentService.autostartConfidence == -1)
            ActivityRecognitionIntentService.autostartConfidence = PreferencesHelper.getPreferences(PoibaseApp.getInstance()).getInt("key_autostart_confidence", 60);

        if (confidence >= ActivityRecognitionIntentService.autostartConfidence) {

            // A vehicle detection at or above the threshold always refreshes lastDetectionTime,
            // even when no autostart follows.
            if (activityType == 0) {
                lastDetectionTime = SystemClock.elapsedRealtime();
                if (!inVehicle && !PoibaseApp.serviceRunning && !PoibaseApp.getInstance().isLicensed(false)) {
                    startAutostart();
                }
            } else if (activityType != 0 && inVehicle && SystemClock.elapsedRealtime() - lastDetectionTime > 180000) {
                PoibaseApp.getInstance().stopBackgroundService();
            }
        }
    }

    /**
     * Initializes the app and then either starts monitoring or opens the cockpit overlay.
     * inVehicle is set only in the monitoring branch, so after the cockpit opens, later vehicle
     * detections call this method again.
     */
    public static void startAutostart() {

        PoibaseApp.getInstance().initializeApp(null,false);

        if (PoibaseApp.getInstance().hasActiveMonitoring()) {
            inVehicle = true;
            PoibaseApp.getInstance().startMonitoringService(null);
        } else {
            OverlayWidget.openCockpit();
        }
    }

    /**
     * Modes 0 and 3 turn activity monitoring off and disable PoiwarnerAutostartReceiver. Every
     * other mode turns monitoring on and enables the receiver. DONT_KILL_APP keeps the process
     * alive while the component state changes.
     */
    public static void updateAutostartState(Context context) {

        if (context != null) AppSettings.loadSettings(context,false);

        if (AppSettings.autostartMode == 0 || AppSettings.autostartMode == 3) {
            // With mode 3, setMonitoring only builds the Bluetooth toast text and neither
            // registers nor removes updates.
            ActivityRecognitionIntentService.setMonitoring(false, context);
            ComponentName receiver = new ComponentName(PoibaseApp.getInstance(), PoiwarnerAutostartReceiver.class);
            PackageManager pm = PoibaseApp.getInstance().getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            ActivityRecognitionIntentService.setMonitoring(true, context);
            ComponentName receiver = new ComponentName(PoibaseApp.getInstance(), PoiwarnerAutostartReceiver.class);
            PackageManager pm = PoibaseApp.getInstance().getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void setMonitoring(boolean on, Context context) {

        if (context != null) AppSettings.loadSettings(context,false);

        final Context globalContext = PoibaseApp.getInstance().getApplicationContext();
        PendingIntent sender = null;
        // Both branches use request code 0 and a fixed intent, so the on and off calls resolve to
        // the same PendingIntent. FLAG_MUTABLE lets the system fill in the result extras when it
        // sends the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            final Intent intent = new Intent(globalContext, MyFenceReceiver.class);
            intent.setAction("de.calrenix.poibase.myFence");
            sender = PendingIntent.getBroadcast(PoibaseApp.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);

        } else {

            final Intent intent = new Intent(globalContext, ActivityRecognitionIntentService.class);
            sender = PendingIntent.getService(PoibaseApp.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        }

        // The toast text contains HTML font and bold tags; the status word is appended further
        // down.
        String txt = "POIbase " + PoibaseApp.getInstance().getResources().getString(R.string.startagent);
        if (AppSettings.autostartMode == 3) {
            txt += " (Bluetooth): <font color=#1f9433><b>" + PoibaseApp.getInstance().getResources().getString(R.string.activated)+"</b></font>";
        } else {
            if (on) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    // register the driving fence over activity types 0, 2, 3 and 1
                    final AwarenessFence drivingFence = AwarenessFence.or(
                            DetectedActivityFence.during(DetectedActivityFence.IN_VEHICLE),
                            DetectedActivityFence.during(DetectedActivityFence.ON_FOOT),
                            DetectedActivityFence.during(DetectedActivityFence.STILL),
                            DetectedActivityFence.during(DetectedActivityFence.ON_BICYCLE));
                    // Both branches above assign sender, so this check holds on every SDK level.
                    Preconditions.checkNotNull(sender);
                    final FenceUpdateRequest updateRequest = new FenceUpdateRequest.Builder()
                            .addFence("poibase.drivingFence", drivingFence, sender)
                            .build();
                    // updateFences runs asynchronously, and only failures are observed here
                    // through AddFenceListener.
                    final Task<Void> task = Awareness.getFenceClient(globalContext).updateFences(updateRequest);
                    task.addOnFailureListener(new AddFenceListener());

                } else {

                    // request activity recognition updates
                    ActivityRecognition.getClient(globalContext).requestActivityUpdates(30000L, sender);
                }
                txt += " <font color=#1f9433><b>" + PoibaseApp.getInstance().getResources().getString(R.string.activated) + "</b></font>";

                // Passes false when monitoring is switched on and true when it is switched off.
                PoibaseApp.showAgentNotification(false);
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    // unregister the driving fence
                    // Removal needs only the key, with no PendingIntent.
                    final FenceUpdateRequest updateRequest = new FenceUpdateRequest.Builder()
                            .removeFence("poibase.drivingFence")
                            .build();
                    final Task<Void> task = Awareness.getFenceClient(globalContext).updateFences(updateRequest);
                    task.addOnFailureListener(new RemoveFenceListener());
                    task.addOnSuccessListener(new RemoveFenceSuccessListener());

                } else {

                    // stop activity recognition updates
                    // The sender equals the one used to request updates because intent and request
                    // code are identical.
                    ActivityRecognition.getClient(globalContext).removeActivityUpdates(sender);
                }
                txt += " <b>" + PoibaseApp.getInstance().getResources().getString(R.string.deactivated)+"</b>";

                PoibaseApp.showAgentNotification(true);
            }
        }

        // new Handler() binds to the calling thread's Looper and throws on a thread without one.
        // The toast is posted to run on that thread.
        final Handler handler = new Handler();
        handler.post(new ToastRunnable(txt));

        // Runs for on, off and mode 3 alike, so every monitoring change clears the in-vehicle
        // state.
        inVehicle = false;
    }
}
