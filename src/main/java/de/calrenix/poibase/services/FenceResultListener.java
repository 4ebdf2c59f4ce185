/*
 * Adapts a successful Awareness snapshot to the shared activity handling. It passes the snapshot's
 * recognition result to ActivityRecognitionIntentService.handleActivity with the Context given at
 * construction.
 */
package de.calrenix.poibase.services;

import android.content.Context;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.tasks.OnSuccessListener;

public final class FenceResultListener implements OnSuccessListener<DetectedActivityResponse>
{
    public final Context context;
    @Override
    public final void onSuccess(final DetectedActivityResponse response)
    {
        final ActivityRecognitionResult result = response.getActivityRecognitionResult();
        // Throws when the snapshot holds no recognition result, instead of passing null on to
        // handleActivity.
        Preconditions.checkNotNull(result);
        ActivityRecognitionIntentService.handleActivity(this.context, result);
    }
    public FenceResultListener(final Context context) {
        this.context = context;
    }
}
