// Stand-in for com.google.android.gms.awareness.fence.FenceState (Google Awareness API, not served
// by any registry): the state of one fence as delivered in the intent of its PendingIntent.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    public static final String EXTRA_CURRENT_STATE = "context_fence_current_state";
    public static final String EXTRA_PREVIOUS_STATE = "context_fence_previous_state";
    public static final String EXTRA_FENCE_KEY = "context_fence_key";
    public static final String EXTRA_LAST_UPDATED_TIME = "context_fence_last_updated_time";

    private final int currentState;
    private final int previousState;
    private final String fenceKey;
    private final long lastFenceUpdateTimeMillis;

    public FenceState(int currentState, long lastFenceUpdateTimeMillis, String fenceKey, int previousState) {
        this.currentState = currentState;
        this.lastFenceUpdateTimeMillis = lastFenceUpdateTimeMillis;
        this.fenceKey = fenceKey;
        this.previousState = previousState;
    }

    /** Reads the fence state from a fence callback intent (UNKNOWN and a null key when absent). */
    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN),
                intent.getLongExtra(EXTRA_LAST_UPDATED_TIME, 0L),
                intent.getStringExtra(EXTRA_FENCE_KEY),
                intent.getIntExtra(EXTRA_PREVIOUS_STATE, UNKNOWN));
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public long getLastFenceUpdateTimeMillis() {
        return lastFenceUpdateTimeMillis;
    }
}
