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

		// The distance difference is truncated toward zero, so a difference of 0.6 compares as
		// equal.
		return (int) (ccx.getCoordinate().distanceTo(origin) - ccy.getCoordinate().distanceTo(origin));
	}
}
