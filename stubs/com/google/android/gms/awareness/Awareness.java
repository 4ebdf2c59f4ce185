// Stand-in for com.google.android.gms.awareness.Awareness (Google Awareness API,
// play-services-awareness, not served by any registry). Hands out the fence and snapshot clients.
// Nothing here talks to Play services: the detected activity is what reportActivity is told, the
// fences registered through FenceClient are evaluated against it, and each fence whose state
// is re-evaluated to a new state, or sees the detected activity change, has its PendingIntent sent
// with the fence state extras that FenceState.extract reads.
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Awareness {

    /** One registered fence: its condition, where it reports and its last known state. */
    static final class Registration {
        final String key;
        final AwarenessFence fence;
        final PendingIntent pendingIntent;
        int state = FenceState.UNKNOWN;
        int previousState = FenceState.UNKNOWN;
        long lastUpdated;

        Registration(String key, AwarenessFence fence, PendingIntent pendingIntent) {
            this.key = key;
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    private static final Map<String, Registration> fences = new LinkedHashMap<>();
    private static ActivityRecognitionResult currentActivity;
    private static int previousActivityType = -1;

    private Awareness() {
    }

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient(context);
    }

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient(context);
    }

    /**
     * Tells the stand-in what activity is detected now (as the device's activity recognition
     * would). Every registered fence is evaluated; each one whose state changes, or whose input
     * changed because the most probable activity is another one than before, gets its
     * PendingIntent sent with the fence state extras.
     */
    public static void reportActivity(Context context, ActivityRecognitionResult result) {
        List<Registration> changed = new ArrayList<>();
        synchronized (fences) {
            if (currentActivity != null) {
                previousActivityType = currentActivity.getMostProbableActivity().getType();
            }
            currentActivity = result;
            for (Registration registration : fences.values()) {
                boolean activityChanged = previousActivityType != result.getMostProbableActivity().getType();
                if (evaluate(registration) || (activityChanged && registration.state != FenceState.UNKNOWN)) {
                    changed.add(registration);
                }
            }
        }
        for (Registration registration : changed) {
            deliver(context, registration);
        }
    }

    /** The last activity reported, or null. */
    public static ActivityRecognitionResult getCurrentActivity() {
        synchronized (fences) {
            return currentActivity;
        }
    }

    /** Keys of the fences registered now. */
    public static List<String> getRegisteredFenceKeys() {
        synchronized (fences) {
            return new ArrayList<>(fences.keySet());
        }
    }

    /** Forgets all fences and the reported activity. */
    public static void reset() {
        synchronized (fences) {
            fences.clear();
            currentActivity = null;
            previousActivityType = -1;
        }
    }

    static void addFence(Context context, String key, AwarenessFence fence, PendingIntent pendingIntent) {
        Registration registration = new Registration(key, fence, pendingIntent);
        boolean known;
        synchronized (fences) {
            fences.put(key, registration);
            known = evaluate(registration);
        }
        if (known) deliver(context, registration);
    }

    static void removeFence(String key) {
        synchronized (fences) {
            fences.remove(key);
        }
    }

    static void removeFences(PendingIntent pendingIntent) {
        synchronized (fences) {
            fences.values().removeIf(r -> r.pendingIntent != null && r.pendingIntent.equals(pendingIntent));
        }
    }

    /** Re-evaluates one fence; true when its state changed. Caller holds the lock. */
    private static boolean evaluate(Registration registration) {
        if (currentActivity == null) return false;
        List<Integer> current = new ArrayList<>();
        for (DetectedActivity activity : currentActivity.getProbableActivities()) {
            current.add(activity.getType());
        }
        int mostProbable = currentActivity.getMostProbableActivity().getType();
        boolean value = registration.fence.evaluate(mostProbable, previousActivityType, current);
        int state = value ? FenceState.TRUE : FenceState.FALSE;
        registration.lastUpdated = System.currentTimeMillis();
        registration.previousState = registration.state;
        if (state == registration.state) return false;
        registration.state = state;
        return true;
    }

    private static void deliver(Context context, Registration registration) {
        if (registration.pendingIntent == null) return;
        Intent fillIn = new Intent();
        fillIn.putExtra(FenceState.EXTRA_CURRENT_STATE, registration.state);
        fillIn.putExtra(FenceState.EXTRA_PREVIOUS_STATE, registration.previousState);
        fillIn.putExtra(FenceState.EXTRA_FENCE_KEY, registration.key);
        fillIn.putExtra(FenceState.EXTRA_LAST_UPDATED_TIME, registration.lastUpdated);
        try {
            registration.pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            removeFence(registration.key);
        }
    }
}
