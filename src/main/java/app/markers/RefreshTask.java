/*
 * Timer task that drops its thread to lowest priority and asks the owning SyncManager for a full
 * incremental sync.
 */
package app.markers;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    public final SyncManager owner;


    public RefreshTask(SyncManager syncManager) {
        owner = syncManager;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        owner.syncPois(-1);
    }
}
