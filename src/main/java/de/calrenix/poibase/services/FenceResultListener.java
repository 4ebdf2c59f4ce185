package de.calrenix.poibase.services;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognitionResult;

import common.Preconditions;

import snapshot.ActivitySnapshotResponse;
import snapshot.ActivitySnapshotResult;

import tasks.SuccessListener;

/**
 * Passes the activity from a successful snapshot to handleActivity, using the context captured
 * from the receiver.
 */
public final class FenceResultListener implements SuccessListener
{
    public final Context context;
    @Override
    public final void onSuccess(final Object response)
    {
        final ActivityRecognitionResult result = ((ActivitySnapshotResult) ((ActivitySnapshotResponse) response).result).getActivityRecognitionResult();
        // A snapshot without a recognition result throws here instead of reaching handleActivity.
        Preconditions.checkNotNull(result);
        ActivityRecognitionIntentService.handleActivity(this.context, result);
    }
    public FenceResultListener(final Context context) {
        this.context = context;
    }
}
