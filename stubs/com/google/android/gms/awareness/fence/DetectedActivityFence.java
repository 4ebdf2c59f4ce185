// Stand-in for com.google.android.gms.awareness.fence.DetectedActivityFence (Google Awareness API,
// not served by any registry): fences on the detected activity types (the DetectedActivity codes).
package com.google.android.gms.awareness.fence;

import java.util.List;

public final class DetectedActivityFence {

    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int WALKING = 7;
    public static final int RUNNING = 8;

    private DetectedActivityFence() {
    }

    /** True while the user is doing one of the given activities. */
    public static AwarenessFence during(final int... activityTypes) {
        return new AwarenessFence() {
            @Override
            public boolean evaluate(int activity, int previousActivity, List<Integer> detected) {
                return contains(activityTypes, activity);
            }
        };
    }

    /** True when one of the given activities has just begun. */
    public static AwarenessFence starting(final int... activityTypes) {
        return new AwarenessFence() {
            @Override
            public boolean evaluate(int activity, int previousActivity, List<Integer> detected) {
                return contains(activityTypes, activity) && activity != previousActivity;
            }
        };
    }

    /** True when one of the given activities has just ended. */
    public static AwarenessFence stopping(final int... activityTypes) {
        return new AwarenessFence() {
            @Override
            public boolean evaluate(int activity, int previousActivity, List<Integer> detected) {
                return contains(activityTypes, previousActivity) && activity != previousActivity;
            }
        };
    }

    private static boolean contains(int[] types, int type) {
        for (int t : types) {
            if (t == type) return true;
        }
        return false;
    }
}
