// Stand-in for com.google.android.gms.awareness.snapshot.DetectedActivityResponse (Google Awareness
// API, not served by any registry): the answer of SnapshotClient.getDetectedActivity.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.location.ActivityRecognitionResult;

public class DetectedActivityResponse {

    private final ActivityRecognitionResult result;

    public DetectedActivityResponse(ActivityRecognitionResult result) {
        this.result = result;
    }

    public ActivityRecognitionResult getActivityRecognitionResult() {
        return result;
    }
}
