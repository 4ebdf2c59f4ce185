package de.calrenix.poibase.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.tasks.Task;

/**
 * Receives driving-fence callbacks on Android 15 and later. It also accepts plain recognition
 * results and passes them to handleActivity.
 */
public class MyFenceReceiver extends BroadcastReceiver {

    public MyFenceReceiver() {}

    @Override
    public final void onReceive(Context context, Intent intent) {

        String fenceKey = FenceState.extract(intent).getFenceKey();
        // The key is compared ignoring case; any other key falls through to the recognition-result
        // check.
        if (fenceKey != null && "poibase.drivingFence".compareToIgnoreCase(fenceKey) == 0) {

            // query the current activity snapshot
            // The fence callback itself is not used for the activity. A snapshot is queried and
            // its result goes to FenceResultListener on the main thread. Only a success listener
            // is attached, so a failed snapshot does nothing.
            Task<DetectedActivityResponse> task = Awareness.getSnapshotClient(context).getDetectedActivity();
            FenceResultListener listener = new FenceResultListener(context);
            task.addOnSuccessListener(listener);
        } else if (ActivityRecognitionResult.hasResult(intent)) {
            final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            if (result != null) ActivityRecognitionIntentService.handleActivity(context, result);
        }
    }

}
