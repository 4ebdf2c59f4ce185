package ui.style;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Geo math on the sphere (headings, destination points) and the map-tile scheme: Web Mercator
 * pixels (256-pixel tiles) and quadkeys ('0'..'3' per level, most significant level first).
 */
public final class BearingUtils {
    /** Mean earth radius in meters. */
    public static final double EARTH_RADIUS = 6371009.0D;
    private static final int TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878D;

    private BearingUtils() {
    }

    /** Initial heading from one point to another, in degrees within [-180, 180). */
    public static double computeHeading(final LatLng from, final LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double toLat = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng)));
        return wrap(heading);
    }

    /** The point reached from a start point after distance meters on the given heading (degrees). */
    public static LatLng destinationPoint(final LatLng from, final double distance, final double heading) {
        double[] p = destination(from.latitude, from.longitude, distance, heading);
        return new LatLng(p[0], p[1]);
    }

    public static GeoCoordinate destinationPoint(final double distance, final double heading, final GeoCoordinate from) {
        double[] p = destination(from.getLatitude(), from.getLongitude(), distance, heading);
        return new GeoCoordinate(p[0], p[1]);
    }

    private static double[] destination(final double lat, final double lng, final double distance, final double heading) {
        double angular = distance / EARTH_RADIUS;
        double h = Math.toRadians(heading);
        double fromLat = Math.toRadians(lat);
        double cosA = Math.cos(angular);
        double sinA = Math.sin(angular);
        double sinLat = cosA * Math.sin(fromLat) + sinA * Math.cos(fromLat) * Math.cos(h);
        double toLat = Math.asin(sinLat);
        double dLng = Math.atan2(sinA * Math.cos(fromLat) * Math.sin(h), cosA - Math.sin(fromLat) * sinLat);
        return new double[]{Math.toDegrees(toLat), wrap(lng + Math.toDegrees(dLng))};
    }

    private static double wrap(final double degrees) {
        double d = (degrees + 180.0D) % 360.0D;
        if (d < 0) {
            d += 360.0D;
        }
        return d - 180.0D;
    }

    /** Global pixel position of a coordinate at the zoom level (the world is 256 * 2^zoom pixels wide). */
    public static Point latLngToPixel(final double latitude, final double longitude, final int zoom) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double x = (longitude + 180.0D) / 360.0D;
        double sinLat = Math.sin(Math.toRadians(lat));
        double y = 0.5D - Math.log((1.0D + sinLat) / (1.0D - sinLat)) / (4.0D * Math.PI);
        long size = (long) TILE_SIZE << zoom;
        return new Point((int) clip(x * size, size - 1), (int) clip(y * size, size - 1));
    }

    /** The coordinate at a global pixel position at the zoom level. */
    public static LatLng pixelToLatLng(final int pixelX, final int pixelY, final int zoom) {
        double size = (double) ((long) TILE_SIZE << zoom);
        double x = (pixelX / size) - 0.5D;
        double y = 0.5D - (pixelY / size);
        double latitude = 90.0D - Math.toDegrees(2.0D * Math.atan(Math.exp(-y * 2.0D * Math.PI)));
        double longitude = 360.0D * x;
        return new LatLng(latitude, longitude);
    }

    private static double clip(final double value, final double max) {
        return Math.max(0.0D, Math.min(max, value));
    }

    /** Quadkey of the tile with the given tile indices at the zoom level. */
    public static String tileKey(final int tileX, final int tileY, final int zoom) {
        StringBuilder key = new StringBuilder(zoom);
        for (int level = zoom; level > 0; level--) {
            int mask = 1 << (level - 1);
            char digit = '0';
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit += 2;
            }
            key.append(digit);
        }
        return key.toString();
    }

    /** Quadkey of the tile holding the coordinate at the zoom level. */
    public static String tileKeyAt(final double latitude, final double longitude, final int zoom) {
        Point pixel = latLngToPixel(latitude, longitude, zoom);
        return tileKey(pixel.x / TILE_SIZE, pixel.y / TILE_SIZE, zoom);
    }

    /** Tile indices of all tiles at the zoom level covering the box around the four corners. */
    public static ArrayList<Point> boundingCorners(final LatLng c1, final LatLng c2, final LatLng c3, final LatLng c4, final int zoom) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (LatLng corner : new LatLng[]{c1, c2, c3, c4}) {
            Point pixel = latLngToPixel(corner.latitude, corner.longitude, zoom);
            minX = Math.min(minX, pixel.x / TILE_SIZE);
            minY = Math.min(minY, pixel.y / TILE_SIZE);
            maxX = Math.max(maxX, pixel.x / TILE_SIZE);
            maxY = Math.max(maxY, pixel.y / TILE_SIZE);
        }
        ArrayList<Point> tiles = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                tiles.add(new Point(x, y));
            }
        }
        return tiles;
    }

    /** Sorts quadkeys of one zoom level in place (tree order) and drops repeats. */
    public static void sortTileIds(final int zoom, final ArrayList<String> tileIds) {
        TreeSet<String> sorted = new TreeSet<>(tileIds);
        tileIds.clear();
        tileIds.addAll(sorted);
    }
}
