package app.routing;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.MapEngine;

import java.util.List;
import java.util.Locale;

import ui.style.BearingUtils;

public final class GeoUtils {

	public static final class Bounds {

		public double minLat;
		public double maxLat;
		public double minLon;
		public double maxLon;
	}

	public static String formatDistance(final int distance) {
		if (distance < 1000) {
			return distance + "m";
		} else if (distance < 100_000) {
			return String.format(Locale.GERMANY, "%.1f", distance / 1000d) + "km";
		} else {
			return Math.round(distance / 1000d) + "km";
		}
	}

	public static double msToKmh(final double v) {
		return v / 1000 * 3600;
	}

	/**
	 * @return radians for the given degrees
	 */
	public static double toRadians(final double deg) {
		return deg / 180.0 * Math.PI;
	}

	public static Bounds boundsAround(final long radiusInMeters, final double lat, final double lon) {
		final double longitudeRadius = radiusInMeters / (111_120 * Math.cos(toRadians(lat))),
				latitudeRadius = radiusInMeters / 111_120d;
		final Bounds result = new Bounds();
		result.minLat = lat - latitudeRadius;
		result.maxLat = lat + latitudeRadius;
		if (result.minLat > result.maxLat) {
			final double tmp = result.minLat;
			result.minLat = result.maxLat;
			result.maxLat = tmp;
		}
		result.minLon = lon - longitudeRadius;
		result.maxLon = lon + longitudeRadius;
		if (result.minLon > result.maxLon) {
			final double tmp = result.minLon;
			result.minLon = result.maxLon;
			result.maxLon = tmp;
		}
		return result;
	}

	public static Bounds boundsAroundLocation(final long radiusInMeters, final Location location) {
		return boundsAround(radiusInMeters, location.getLatitude(), location.getLongitude());
	}

	/**
	 * check if two GeoBoxes are overlapping, i.e. if a corner of one box lies inside the other box
	 */
	public static boolean boxesOverlap(final GeoBoundingBox container, final GeoBoundingBox other) {
		if (MapEngine.isInitialized() && MapEngine.getInstance().getResourceReferenceCount() != 0) {

			final GeoCoordinate tr = container.getTopLeft();
			tr.setLongitude(container.getBottomRight().getLongitude());
			final GeoCoordinate bl = container.getBottomRight();
			bl.setLongitude(container.getTopLeft().getLongitude());

			final GeoCoordinate otherTr = other.getTopLeft();
			otherTr.setLongitude(other.getBottomRight().getLongitude());
			final GeoCoordinate otherBl = other.getBottomRight();
			otherBl.setLongitude(other.getTopLeft().getLongitude());

			return other.contains(container.getTopLeft()) || other.contains(tr) || other.contains(bl)
					|| other.contains(container.getBottomRight()) || container.contains(other.getTopLeft()) || container.contains(otherTr)
					|| container.contains(otherBl) || container.contains(other.getBottomRight());
		} else {
			return false;
		}

	}

	/**
	 * @return the difference angle in radians
	 */
	public static double angleDifference(final double a, final double b) {
		double a2 = a;
		double b2 = b;
		if (a2 < 0) {
			a2 = 2 * Math.PI - Math.abs(a2);
		}
		if (b2 < 0) {
			b2 = 2 * Math.PI - Math.abs(b2);
		}
		if (Math.abs(b2 - a2) > Math.PI) {
			if (b2 < a2) {
				b2 += 2 * Math.PI;
			} else {
				a2 += 2 * Math.PI;
			}
		}
		return Math.abs(b2 - a2);
	}

	/**
	 * converts a km/h value to a m/s value
	 */
	public static double kmhToMs(final double v) {
		return v * 1000 / 3600;
	}

	/**
	 * calculate the projected position on a polyline/route segment for a given near, but not directly on top of position
	 */
	public static GeoCoordinate projectOntoPolyline(final GeoCoordinate position, final List<GeoCoordinate> polyline) {
		if (polyline == null || polyline.size() < 2) {
			return null;
		}
		GeoCoordinate lastPt = null, nextPt = null;
		double minDist = Double.MAX_VALUE;
		int pos = -1;
		for (int j = 0; j < polyline.size(); j++) {
			final double distance2 = position.distanceTo(polyline.get(j));
			if (distance2 < minDist) {
				pos = j;
				minDist = distance2;
			}
		}

		if (pos > 0) {
			lastPt = polyline.get(pos - 1);
		}
		GeoCoordinate followingPt = null;
		if (pos < polyline.size() - 1) {
			followingPt = polyline.get(pos + 1);
		}
		// segment end point: the following point, or the previous one at the end of the polyline
		nextPt = followingPt != null ? followingPt : lastPt;
		LatLng theNextPt = null;
		if (nextPt != null) {
			theNextPt = new LatLng(nextPt.getLatitude(), nextPt.getLongitude());
		}
		final LatLng latPos = new LatLng(position.getLatitude(), position.getLongitude());

		final LatLng thePos = new LatLng(polyline.get(pos).getLatitude(), polyline.get(pos).getLongitude());

		if (lastPt != null && followingPt != null) {
			final LatLng last = new LatLng(lastPt.getLatitude(), lastPt.getLongitude());
			final LatLng following = new LatLng(followingPt.getLatitude(), followingPt.getLongitude());

			final double mapPosBearing = Math.toRadians(BearingUtils.computeHeading(latPos, last));
			final double posPolylineBearing = Math.toRadians(BearingUtils.computeHeading(latPos, thePos));

			if (angleDifference(mapPosBearing, posPolylineBearing) >= Math.PI / 2) {
				nextPt = lastPt;
				theNextPt = last;
			} else {
				final double posPolylineBearing2 = Math.toRadians(BearingUtils.computeHeading(latPos, following));
				if (!(angleDifference(posPolylineBearing2, posPolylineBearing) >= Math.PI / 2)) {
					return null;
				}
				nextPt = followingPt;
				theNextPt = following;
			}
		}
		if (nextPt == null) {
			return null;
		}

		final double distMapPos = position.distanceTo(nextPt);
		final double distPolyline = nextPt.distanceTo(polyline.get(pos));

		// use law of cosines here

		if (distMapPos == 0 || distPolyline == 0) {
			if (distMapPos == 0) {
				return position;
			} else {
				return nextPt;
			}
		}

		final double a = distMapPos;
		final double b = distPolyline;
		final double c = minDist;

		final double gamma = Math.acos((Math.pow(b, 2) + Math.pow(a, 2) - Math.pow(c, 2)) / (2 * a * b));

		final double d = Math.cos(gamma) * a;

		return BearingUtils.destinationPoint(d, BearingUtils.computeHeading(theNextPt, thePos), nextPt);
	}

	/**
	 * to avoid position snap errors/snapping to road at junctions, one can describe a bearing of the position by an arbitrarily small vector in position heading /
	 * bearing direction , if reversed heading vector has a higher distance to the next route segment than the non-reversed, then the current route segment is behind
	 * the position
	 * 
	 * @param startPosition
	 * @param heading
	 * @param routeSegmentPointA
	 * 
	 * @result true if routeSegmentPointA can be considered to be 'behind' position
	 */
	public static boolean isBehind(final GeoCoordinate startPosition, final double heading, final GeoCoordinate routeSegmentPointA) {
		final double bearingDiff = heading - startPosition.getHeading(routeSegmentPointA);
		boolean behind = bearingDiff <= 0;
		if (Math.abs(bearingDiff) > 180) {
			behind = !behind;
		}
		return behind;
	}

	public static int bearingDifference(final int a, final int b) {
		final int diff = Math.abs(a - b) % 360;
		return diff > 180 ? 360 - diff : diff;
	}

	public static LatLng toLatLng(final GeoCoordinate g) {
		return new LatLng(g.getLatitude(), g.getLongitude());
	}

	public static GeoCoordinate toGeoCoordinate(final Location location) {
		if (MapEngine.isInitialized() && (location != null)) {
			final GeoCoordinate coordinate = new GeoCoordinate(location.getLatitude(),
					location.getLongitude());
			if (location.hasAltitude()) {
				coordinate.setAltitude(location.getAltitude());
			}
			return coordinate;
		} else {
			return null;
		}
	}

	public static GeoCoordinate toGeoCoordinateFromLatLng(final LatLng location) {
		if (MapEngine.isInitialized()) {
			final GeoCoordinate coordinate = new GeoCoordinate(location.latitude, location.longitude);
			return coordinate;
		} else {
			return null;
		}
	}

	/**
	 * @param gp
	 * @return an android.location.Location for the given position
	 */
	public static Location toLocation(final GeoPosition gp) {
		final Location loc = new Location("here_gps");
		loc.setAltitude(gp.getCoordinate().getAltitude());
		loc.setLatitude(gp.getCoordinate().getLatitude());
		loc.setLongitude(gp.getCoordinate().getLongitude());
		if ((gp.getSpeed() >= 0) && (gp.getSpeed() <= kmhToMs(270))) {
			loc.setSpeed((float) gp.getSpeed()); // in m/s !
		} else {
			loc.setSpeed(0f);
		}
		loc.setAccuracy(gp.getLongitudeAccuracy());
		loc.setBearing((float) gp.getHeading());
		return loc;
	}

	public static GeoCoordinate snapToPath(final List<GeoCoordinate> polyline, final GeoCoordinate position, final int maxError) {
		final GeoCoordinate snapped = projectOntoPolyline(position, polyline);
		if (snapped == null) {
			return position;
		}
		if (snapped.distanceTo(position) <= maxError) {
			return snapped;
		} else {
			return position;
		}
	}

	/**
	 * calculate the approximate distance in meters for a given speed and time period
	 */
	public static int estimateDistance(final int speedKmH, final int seconds) {
		int refSpeed = speedKmH;
		if (refSpeed < 30) {
			refSpeed = 30; // at minimum 30km/h
		}
		return (int) (refSpeed * (1000 / 3600.0) * seconds); // km/h to m/s
	}

}
