/*
 * Orders route groups for the list. Null entries sort last. Otherwise groups are ordered by
 * numeric route id, or, when the activity's sortAscending flag is set, by case-insensitive text
 * with id 0 kept first.
 */
package de.calrenix.poibase.gui;

import java.util.Comparator;

public final class RouteItemComparator implements Comparator<RouteListAdapter.RouteGroup> {
    public RouteItemComparator(final RouteListAdapter routeListAdapter) {
        super();
        this.adapter = routeListAdapter;
    }

    public final RouteListAdapter adapter;

    @Override
    public final int compare(final RouteListAdapter.RouteGroup lhs,
                             final RouteListAdapter.RouteGroup rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }

        // When sortAscending is false, ids are compared numerically; Float.compare is applied to
        // the int values.
        if (!adapter.activity.sortAscending) {
            return Float.compare(lhs.routeId, rhs.routeId);
        }
        // when sorting by name, entries with id 0 stay in front
        if (lhs.routeId == rhs.routeId) {
            return 0;
        }
        if (lhs.routeId == 0) {
            return -1;
        }
        if (rhs.routeId == 0) {
            return 1;
        }
        return lhs.text.compareToIgnoreCase(rhs.text);
    }
}
