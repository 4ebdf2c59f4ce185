package app.ui2;

import de.calrenix.poibase.gui.RouteListAdapter2;

/**
 * Runnable wrapper for notifyDataSetChanged. Adapters must be notified on the main thread.
 */
public final class AdapterRefreshTask implements Runnable {

    public final RouteListAdapter2 adapter;

    public AdapterRefreshTask(RouteListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
