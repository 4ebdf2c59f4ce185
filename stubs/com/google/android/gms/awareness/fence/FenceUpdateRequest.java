// Stand-in for com.google.android.gms.awareness.fence.FenceUpdateRequest (Google Awareness API, not
// served by any registry): an ordered list of fence additions and removals for FenceClient.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the real API, whose requests are sent to Google Play services, this stub keeps only an
 * ordered list of Operation steps, which the stub FenceClient applies one by one inside the app.
 */
public class FenceUpdateRequest {

    /** One step: an addition (fence set), a removal by key, or a removal by PendingIntent. */
    public static final class Operation {
        public final String key;
        public final AwarenessFence fence;
        public final PendingIntent pendingIntent;

        Operation(String key, AwarenessFence fence, PendingIntent pendingIntent) {
            this.key = key;
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    private final List<Operation> operations;

    FenceUpdateRequest(List<Operation> operations) {
        this.operations = Collections.unmodifiableList(new ArrayList<>(operations));
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public static class Builder {
        private final List<Operation> operations = new ArrayList<>();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            if (fenceKey == null || fenceKey.isEmpty()) throw new IllegalArgumentException("fence key must not be empty");
            if (fence == null || pendingIntent == null) throw new NullPointerException();
            operations.add(new Operation(fenceKey, fence, pendingIntent));
            return this;
        }

        public Builder removeFence(String fenceKey) {
            if (fenceKey == null || fenceKey.isEmpty()) throw new IllegalArgumentException("fence key must not be empty");
            operations.add(new Operation(fenceKey, null, null));
            return this;
        }

        public Builder removeFence(PendingIntent pendingIntent) {
            if (pendingIntent == null) throw new NullPointerException();
            operations.add(new Operation(null, null, pendingIntent));
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(operations);
        }
    }
}
