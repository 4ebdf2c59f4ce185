/*
 * Runnable that can expand a group of an ExpandableListView without animation, then scrolls so the
 * row at groupPosition plus offset sits 5 pixels below the top.
 */
package app.ui2;

import android.widget.ExpandableListView;

import de.calrenix.poibase.gui.RouteListAdapter2;

public final class ExpandGroupTask implements Runnable {

    public final boolean expand;

    public final ExpandableListView listView;

    public final int groupPosition;

    public final int offset;

    public ExpandGroupTask(boolean expand, ExpandableListView listView, int groupPosition, int offset) {
        this.expand = expand;
        this.listView = listView;
        this.groupPosition = groupPosition;
        this.offset = offset;
    }

    @Override
    public void run() {
        if (expand) {
            listView.expandGroup(groupPosition, false);
        }
        // The target is clamped to 0..groupCount-1 using the RouteListAdapter2 the list must hold.
        // For example, group 2 with offset -4 gives 0, and group 8 with offset 4 among 10 groups
        // gives 9.
        int top = Math.max(0, groupPosition + offset);
        listView.setSelectionFromTop(Math.min(top, ((RouteListAdapter2) listView.getExpandableListAdapter()).getGroupCount() - 1), 5);
    }
}
