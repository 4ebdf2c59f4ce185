/*
 * Runnable that makes one notifyDataSetChanged call on the held expandable list adapter, so the
 * list views attached to it redraw their groups and children.
 */
package app.ui2;

import android.widget.BaseExpandableListAdapter;

public final class AdapterRefreshTask implements Runnable {

    public final BaseExpandableListAdapter adapter;

    public AdapterRefreshTask(BaseExpandableListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
