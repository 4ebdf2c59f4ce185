// Stand-in for com.google.android.gms.awareness.SnapshotClient (Google Awareness API, not served
// by any registry): answers with the activity last reported to the Awareness stand-in.
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotClient {

    SnapshotClient(Context context) {
    }

    /** The current detected activity; its result is null while none has been reported. */
    public Task<DetectedActivityResponse> getDetectedActivity() {
        return Tasks.forResult(new DetectedActivityResponse(Awareness.getCurrentActivity()));
    }
}
