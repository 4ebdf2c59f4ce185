package app.routing;

import app.poi.data.CampingPoi;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.Comparator;

public final class DistanceComparator implements Comparator
{
	public final GeoCoordinate origin;

	public DistanceComparator(GeoCoordinate origin)
	{
		this.origin = origin;
	}

	@Override
	public final int compare(Object x, Object y)
	{
		CampingPoi ccx = (CampingPoi) x;
		CampingPoi ccy = (CampingPoi) y;

		// The distances are compared exactly, so a difference of 0.6 does not compare as
		// equal.
		return Double.compare(ccx.getCoordinate().distanceTo(origin), ccy.getCoordinate().distanceTo(origin));
	}
}
