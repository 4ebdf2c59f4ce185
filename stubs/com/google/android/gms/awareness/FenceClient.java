// Stand-in for com.google.android.gms.awareness.FenceClient (Google Awareness API, not served by
// any registry): registers and removes fences with the Awareness stand-in.
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FenceClient {

    private final Context context;

    FenceClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Applies the request's additions and removals in order; the task succeeds when done. */
    public Task<Void> updateFences(FenceUpdateRequest request) {
        for (FenceUpdateRequest.Operation op : request.getOperations()) {
            if (op.fence != null) {
                Awareness.addFence(context, op.key, op.fence, op.pendingIntent);
            } else if (op.key != null) {
                Awareness.removeFence(op.key);
            } else {
                Awareness.removeFences(op.pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }
}
