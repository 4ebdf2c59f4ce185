/*
 * On every broadcast it receives, whatever the intent, it calls notifyDataSetChanged on the list
 * adapter given at construction, so that list redraws.
 */
package de.calrenix.poibase.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AdapterRefreshReceiver extends BroadcastReceiver {
    public final MoreFragment2.MoreListAdapter adapter;

    public AdapterRefreshReceiver(MoreFragment2.MoreListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.adapter.notifyDataSetChanged();
    }
}
