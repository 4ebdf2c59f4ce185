/*
 * Records the outcome of each purchase acknowledgment in a shared results list, while an atomic
 * counter tracks how many are still outstanding. When the counter reaches zero, the billing
 * manager's listener, if one is set, receives the output list together with the collected results.
 */
package app.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class PurchaseResultCollector implements AcknowledgePurchaseResponseListener {

    public final PurchaseSyncTask task;
    public final ArrayList results;
    public final AtomicInteger pending;
    public final List output;

    public PurchaseResultCollector(PurchaseSyncTask task, ArrayList results, AtomicInteger pending, List output) {
        this.task = task;
        this.results = results;
        this.pending = pending;
        this.output = output;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult status) {
        this.results.add(status);
        // The listener is told once the last pending result has arrived
        if(this.pending.decrementAndGet() == 0) {
            // The listener is read from the task's manager at that moment, so if none is set the
            // collected results are not delivered anywhere.
            if(this.task.manager.listener != null) {
                this.task.manager.listener.onResult(this.output, this.results);
            }
        }
    }
}
