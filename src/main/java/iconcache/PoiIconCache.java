/*
 * Holds POI records keyed by POI id under a single lock, and builds the numbered blue icons for
 * route waypoints, which use negative ids. put tags POIs known to RouteManager2 as speed cameras
 * before storing them. loadOrCreate draws a waypoint icon into the shared DiskIconCache and
 * registers a new POI, and updateWaypointLabels renames the stored waypoints by their number.
 */
package iconcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.car.app.Session;

import com.here.android.mpa.common.Image;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.gui.BaseActivity;

import app.routing.RouteManager2;

import app.markers.ImageHolder;
import app.poi.data.Poi;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Objects;

public final class PoiIconCache {
    public final SparseArray<Poi> icons;

    public final Object lock;

    public PoiIconCache() {
        lock = new Object();
        icons = new SparseArray<Poi>(3000);
    }

    /**
     * Route-managed ids become read-only speed cameras; only ids that are not special route ids
     * get potentialMobile, and loaded ones are renamed to the daily speedcam string. The passed
     * object is changed before storing and replaces any entry with the same id.
     */
    public final void put(final Poi object) {
        if (RouteManager2.INSTANCE.containsPoi(object.poiId)) {
            object.isEditable = false;
            object.type = "speedcams";

            if (!RouteManager2.isSpecialRouteId(object.poiId)) {
                object.speedCamType = "potentialMobile";
            }

            if (RouteManager2.INSTANCE.containsLoadedPoi(object.poiId)) {
                object.name = PoibaseApp.getInstance().getString(R.string.daily_speedcam);
            }
        }

        synchronized (lock) {
            icons.put(object.poiId, object);
        }
    }

    public final void clear() {
        synchronized (lock) {
            icons.clear();
        }
    }

    public final boolean contains(final int n) {
        synchronized (lock) {
            return icons.get(n) != null;
        }
    }

    public final Poi get(final int n) {
        synchronized (lock) {
            return icons.get(n);
        }
    }

    /**
     * Returns a copy of the ids in ascending order, taken under lock, so callers can iterate it
     * while the map changes.
     */
    public final ArrayList<Integer> keys() {
        final ArrayList<Integer> list = new ArrayList<Integer>(this.icons.size());
        synchronized (lock) {
            final int size = icons.size();
            for (int i = 0; i < size; ++i) {
                list.add(icons.keyAt(i));
            }
        }
        return list;
    }

    /**
     * Walks ids -2, -3 and onward while each exists, naming each with the waypoint string plus its
     * positive number; a gap ends the walk, and it stops after -30, so at most 29 POIs are
     * renamed. Example: id -4 gets the string followed by " 4".
     */
    public final void updateWaypointLabels() {
        int n = -2;
        Poi value = this.get(n);

        while (value != null) {
            value.name = PoibaseApp.getInstance().getString(R.string.routeDestWaypoint) + " " + -n;

            if (-n >= 30) {
                break;
            }

            value = this.get(--n);
        }
    }

	@SuppressWarnings("SameParameterValue")
	public final Poi loadOrCreate(final int poiId) {
        Poi poi = get(poiId);

        if (poi == null) {
            poi = new Poi();
            poi.poiId = poiId;
            poi.isEditable = true;
            poi.iconPriority = 4000;

            Context context = PoibaseApp.getInstance();
            // Evaluates to -poiId, so id -3 gets the label "3".
            final String waypointLabel = Integer.toString(1 + (-poiId - 1));
			final String buf = waypointLabel;

            // Fall back to the last activity or the car session when no application context is available
            if (context == null) {
                final Reference reference = BaseActivity.activityRef;
                if (reference != null) {
                    context = (Context) reference.get();
                } else {
                    final Session session = PoibaseCarAppService.session;
                    if (session != null) {
                        context = session.getCarContext();
                        Objects.requireNonNull(context);
                    }
                }
            }

            if (context != null) {
                final VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), de.calrenix.poibase.R.drawable.ic_round_blue, context.getTheme());
                if (drawable != null) {
                    final ImageHolder iconHolder = new ImageHolder();
                    iconHolder.image = new Image();
                    // Size level 5 with no POI bonus, so 44 times the density computeSize uses,
                    // for example 88 pixels at density 2.
                    final int size = DiskIconCache.computeSize(null, 5);
                    final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);
				    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				    drawable.draw(canvas);
                    iconHolder.image.setBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true));
                    bitmap.recycle();
                    final Bitmap scaledBitmap = iconHolder.image.getBitmap();

                    if (scaledBitmap != null) {
                        final Canvas scaledBitmapCanvas = new Canvas(scaledBitmap);
                        // Flag 1 turns on antialiasing; the number is drawn white, fake bold, at
                        // 16 dp.
                        final Paint paint = new Paint(1);
                        paint.setFakeBoldText(true);
					    paint.setColor(Color.rgb(255, 255, 255));
                        paint.setTextSize((int) (16.0f * PoibaseApp.getInstance().getResources().getDisplayMetrics().density));

                        if (buf != null && buf.length() > 0) {
                            final Rect rect = new Rect();
                            paint.getTextBounds(buf, 0, buf.length(), rect);
                            // Centers the number: with an 88 pixel icon and 20 by 22 pixel text
                            // bounds, x = 68 / 2.15 = 31 and the baseline y = 88 - 33 = 55.
                            final int x = (int) ((scaledBitmap.getWidth() - rect.width()) / 2.15);
                            final int y = scaledBitmap.getHeight() - (int) ((scaledBitmap.getHeight() - rect.height()) / 2.0);
                            paint.setTextAlign(Paint.Align.LEFT);
                            scaledBitmapCanvas.drawText(buf, x, y, paint);
                        }

                        final Image image = new Image();
                        image.setBitmap(scaledBitmap);
                        iconHolder.image = image;
                        // Stored under the POI's own id, so DiskIconCache.get(poiId) returns this
                        // icon.
                        IconCaches.diskIconCache.put(poiId, iconHolder);
                    }

                }
            }

            put(poi);
        }

        updateWaypointLabels();
		return poi;
	}
}
