/*
 * Detects when the whole app moves between foreground and background, using activity start and
 * stop callbacks, and notifies weakly held observers. A start marks the app as foreground at once.
 * A stop only schedules a check one second later on the handler, and any later start or stop
 * cancels that check. Configuration-change restarts never change the state, and observers that
 * have been garbage collected are dropped during dispatch.
 */
package app.routing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * getInstance throws until this is assigned.
     */
    public static ForegroundTracker instance;

    public boolean        foreground;
    /**
     * hashCode of the most recently started activity, or -1; the delayed stop check compares
     * against it, so stopping an activity other than the last one started does not report
     * background.
     */
    public int            activityId = -1;

    public Runnable pending_stop;
    public final ObserverList observers = new ObserverList();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the tracker.
     */
    public final Handler   handler = new Handler();
    /**
     * Incremented on every stop; each delayed check compares the value it captured, so only the
     * check from the latest stop can act.
     */
    public int             stop_retry_count = 0;

    public static ForegroundTracker getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("Foreground is not initialised - first invocation must use parameterised init/numObj");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != null){
            this.activityId = activity.hashCode();
        } else {
            this.activityId = -1;
        }

        // Cancels a background check still waiting from a recent stop, for example when one
        // activity stops and another starts within the second.
        if (this.pending_stop != null) {
            this.handler.removeCallbacks(this.pending_stop);
        }

        // Restarts for rotation and similar changes report isChangingConfigurations, so they
        // dispatch no foreground event.
        if (!this.foreground && (activity != null && !activity.isChangingConfigurations())) {
            this.foreground = true;
            Log.w("i5.b0", "became foreground");
            this.observers.dispatch(foregroundAction, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.pending_stop != null) {
            this.handler.removeCallbacks(this.pending_stop);
        }
        // The weak reference keeps the delayed task from holding a stopped activity alive; if it
        // has been collected, nothing is dispatched.
        final WeakReference<Activity> activityRef = new WeakReference(activity);
        final int stopToken = ++this.stop_retry_count;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) activityRef.get();
                // Every condition must hold: still foreground, same activity as the last start,
                // not restarting for a configuration change, and no newer stop since this task was
                // posted.
                if (foreground && activity != null && !activity.isChangingConfigurations() && activity.hashCode() == activityId && ((stopToken == -1) || stopToken == ForegroundTracker.this.stop_retry_count)) {
                    foreground = false;
                    Log.w("i5.b0", "went background");
                    observers.dispatch(backgroundAction, activity);
                }
            }
        };
        this.pending_stop = runnable;
        this.handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Passed to dispatch when the app becomes foreground; calls each observer's onExit.
     */
    public static final ActivityAction foregroundAction = (instance, activity) -> {
        instance.onExit();
    };

    /**
     * Passed to dispatch when the app goes to the background; calls onEnter with the stopped
     * activity.
     */
    public static final ActivityAction backgroundAction = (instance, activity) -> {
        instance.onEnter(activity);
    };

    public interface ActivityAction {
        void invoke(ForegroundObserver foregroundObserver, Activity activity);
    }

    public interface ForegroundObserver {
        void onEnter(Activity activity);

        void onExit();
    }

    public static final class ObserverList {
        public final CopyOnWriteArrayList<WeakReference<ForegroundObserver>> listeners;

        public ObserverList() {
            this.listeners = new CopyOnWriteArrayList();
        }

        /**
         * The copy-on-write list iterates over a snapshot, so removing cleared references during
         * the loop neither throws nor skips entries.
         */
        public final void dispatch(ActivityAction Action, Activity activity) {
            Iterator<WeakReference<ForegroundObserver>> it = this.listeners.iterator();
            while (it.hasNext()) {
                try {
                    WeakReference<ForegroundObserver> ref = it.next();
                    ForegroundObserver foregroundObserver = ref.get();
                    if (foregroundObserver != null) {
                        Action.invoke(foregroundObserver, activity);
                    } else {
                        this.listeners.remove(ref);
                    }
                } catch (Exception e) {
                    // a failing observer must not stop the others
                }
            }
        }
    }
}
