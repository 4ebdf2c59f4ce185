/*
 * Pairs each maneuver with its distance from the start and its original list index, then orders
 * the pairs by distance.
 */
package app.routing;

import com.here.android.mpa.routing.Maneuver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ManeuverList
{
	public final ArrayList<SortedManeuver>	maneuvers;

	public ManeuverList(List<Maneuver> list)
	{
		maneuvers = new ArrayList<SortedManeuver>(list.size());

		for (int i = 0; i < list.size(); i++)
		{
			Maneuver maneuver = list.get(i);
			// i records the position before sorting.
			this.maneuvers.add(new SortedManeuver(maneuver, maneuver.getDistanceFromStart(), i));
		}
		// nach Entfernung vom Start sortieren
		Collections.sort(this.maneuvers);
	}

	public static final class SortedManeuver implements Comparable
	{
		public final Maneuver	maneuver;
		public final int		distance;
		/** position in the original maneuver list */
		public final int		index;

		public SortedManeuver(Maneuver maneuver, int distance, int index)
		{
			this.maneuver = maneuver;
			this.distance = distance;
			this.index = index;
		}

		@Override
		public int compareTo(Object another)
		{
			// Collections.sort is stable, so maneuvers at equal distance keep their original
			// order; for example, indices 3 and 4, both at 500, stay as 3 then 4.
			return Integer.compare(this.distance, ((SortedManeuver) another).distance);
		}
	}
}
