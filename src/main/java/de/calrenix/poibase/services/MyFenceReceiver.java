package de.calrenix.poibase.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apicall.ApiHub;

import awareness.AwarenessApis;
import awareness.AwarenessOptions;
import awareness.SnapshotClient;

import client.ApiClient;

import com.google.android.gms.internal.contextmanager.b_2;
import com.google.android.gms.internal.contextmanager.c_2;
import com.google.android.gms.internal.contextmanager.g_2;
import com.google.android.gms.internal.contextmanager.m_2;
import com.google.android.gms.internal.contextmanager.v_2;
import com.google.android.gms.internal.contextmanager.z2_2;
import com.google.android.gms.location.ActivityRecognitionResult;

import common.ResultConverter;
import common.TaskCompletionCallback;

import fence.FenceApi;

import tasks.SuccessListenerEntry;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;

import java.util.ArrayList;

import parcel.ParcelUtils;

import snapshot.ActivitySnapshotResponse;
import snapshot.ActivitySnapshotResult;

/**
 * Receives driving-fence callbacks on Android 15 and later. It also accepts plain recognition
 * results and passes them to handleActivity.
 */
public class MyFenceReceiver extends BroadcastReceiver {

    public MyFenceReceiver() {}

    @Override
    public final void onReceive(Context context, Intent intent) {

        int currentState = intent.getIntExtra("context_fence_current_state", 0);
        long lastUpdatedTime = intent.getLongExtra("context_fence_last_updated_time", 0L);
        String fenceKeyExtra = intent.getStringExtra("context_fence_key");
        int previousState = intent.getIntExtra("context_fence_previous_state", 0);
        ArrayList contextData = ParcelUtils.deserializeList(intent, "context_data_list", m_2.CREATOR);
        String fenceKey = new v_2(currentState, lastUpdatedTime, fenceKeyExtra, previousState, contextData).c;
        // The key is compared ignoring case; any other key falls through to the recognition-result
        // check.
        if (fenceKey != null && "poibase.drivingFence".compareToIgnoreCase(fenceKey) == 0) {

            // query the current activity snapshot
            FenceApi fenceApi = AwarenessApis.fenceApi;
            String packageName = context.getPackageName();
            AwarenessOptions options = new AwarenessOptions(packageName);
            ApiClient snapshotClient = new SnapshotClient(context, options);
            ApiHub apiHub = snapshotClient.apiHub;
            c_2 snapshotCall = new c_2(apiHub);
            // The fence callback itself is not used for the activity. A snapshot is queried and
            // its result goes to FenceResultListener on the main thread. Only a success listener
            // is attached, so a failed snapshot does nothing.
            apiHub.dispatcher.dispatch(0, snapshotCall);
            z2_2<ActivitySnapshotResult, g_2> pendingResult = new b_2(snapshotCall);
            ActivitySnapshotResponse response = new ActivitySnapshotResponse();
            ResultConverter converter = new ResultConverter(response);
            TaskCompletionSource completionSource = new TaskCompletionSource<>();
            pendingResult.b(new TaskCompletionCallback(pendingResult, completionSource, converter));
            FenceResultListener listener = new FenceResultListener(context);
            Task task = completionSource.task;
            task.listenerQueue.add(new SuccessListenerEntry(TaskExecutors.MAIN_THREAD, listener));
            task.flushIfComplete();
        } else if (ActivityRecognitionResult.hasResult(intent)) {
            final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            if (result != null) ActivityRecognitionIntentService.handleActivity(context, result);
        }
    }

}
