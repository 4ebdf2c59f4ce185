/*
 * Optionally expands one group of an expandable list, then scrolls so a group near it sits at the
 * top.
 */
package de.calrenix.poibase.gui;

import android.widget.ExpandableListView;

public final class GroupScrollRunnable implements Runnable
{
   public final boolean expand;
   public final ExpandableListView listView;
   public final int groupPosition;
   public final int offset;

   @Override
   public final void run()
   {
      if (expand)
      {
         listView.expandGroup(groupPosition, false);
      }
      // The target is groupPosition plus offset, clamped to 0..groupCount-1; e.g. group 2 with
      // offset -3 gives 0, and group 8 with offset 4 among 10 groups gives 9.
      int pos = Math.max(0, groupPosition + offset);
      // The adapter must be a RouteListAdapter2 or the cast fails.
      int lv = ((RouteListAdapter2) listView.getExpandableListAdapter()).getGroupCount() - 1;
      pos = Math.min(lv, pos);
      listView.setSelectionFromTop(pos, 5);
   }

   public GroupScrollRunnable(boolean expand, ExpandableListView listView, int groupPosition, int offset)
   {
      this.expand = expand;
      this.listView = listView;
      this.groupPosition = groupPosition;
      this.offset = offset;
   }
}
