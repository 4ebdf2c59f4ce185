/*
 * Expands one list group with animation and scrolls to it; expandGroupById posts it to the list
 * with a 100 ms delay.
 */
package de.calrenix.poibase.gui;

import android.widget.ExpandableListView;

public final class ExpandGroupTask implements Runnable {
    public final ExpandableListView listView;
    public final int groupPosition;

    public ExpandGroupTask(ExpandableListView listView,
                           int groupPosition) {
        this.listView = listView;
        this.groupPosition = groupPosition;
    }

    @Override
    public void run() {
        listView.expandGroup(groupPosition, true);
        listView.smoothScrollToPosition(groupPosition);
    }
}
