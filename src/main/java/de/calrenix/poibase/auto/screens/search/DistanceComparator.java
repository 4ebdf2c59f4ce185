/*
 * Orders RouteGroup objects by their routeId compared as floats, ascending; null groups sort after
 * every non-null group, and two nulls compare equal.
 */
package de.calrenix.poibase.auto.screens.search;

import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

import java.util.Comparator;

public final class DistanceComparator implements Comparator<RouteGroup>
{

	@Override
	public final int compare(RouteGroup lhs, RouteGroup rhs)
	{
		if(lhs == null && rhs == null)
			return 0;
		
		if(lhs == null)
			return 1;
		
		if(rhs == null)
			return -1;
		
		return Float.compare(lhs.routeId, rhs.routeId);
	}
}
