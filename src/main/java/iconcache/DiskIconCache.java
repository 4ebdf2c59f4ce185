/*
 * Keeps decoded POI marker icons in memory by POI id, backed by PNG files in size folders under
 * the app's files directory. load does the main work: it finds the POI in the shared PoiIconCache,
 * downloads a file when none exists, decodes the largest size present, scales it with scaleBitmap
 * to the size computeSize gives for AppSettings.iconScale, and stores it through
 * IconCaches.diskIconCache. The map is guarded by lock, while each POI's load is serialized on
 * that POI's cacheLock.
 */
package iconcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.SparseArray;

import com.here.android.mpa.common.Image;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;
import app.routing.RouteManager2;

import app.markers.ImageHolder;
import app.poi.data.CategoryDatabase;
import app.poi.data.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DiskIconCache {
    /**
     * Every method of this class reads or writes it only inside synchronized (lock).
     */
    public final SparseArray<ImageHolder> memoryIcons;

    public final Object lock;

    /**
     * Built by the first load call for a non-waypoint id, with four threads from
     * IconThreadFactory.
     */
    public ExecutorService executor;

    public DiskIconCache() {
        lock = new Object();
        memoryIcons = new SparseArray<ImageHolder>(2048);
    }

    /**
     * Returns the icon edge in pixels for a size level n from 0 to 5, plus 14 for camping or 7 for
     * premium POIs, times the screen density; display mode 2 forces density 1.8. Example: a
     * camping POI at n 3 with density 2.0 gives (14 + 32) * 2 = 92, and no POI at n 0 in mode 2
     * gives 11 * 1.8 = 19.8, cut to 19. Any other n returns 0 before density applies.
     */
    public static int computeSize(final Poi poi, final int n) {
        int size = 0;
        float density = PoibaseApp.getInstance().getResources().getDisplayMetrics().density;

        if (NavigationHelper.displayMode == 2) {
            density = 1.8f;
        }

        if (poi != null) {
            if (poi.isCampingPoi()) {
                size += 14;
            } else if (poi.isPremium) {
                size += 7;
            }
        }

        switch (n) {
        case 0:
            size += 11;
            break;

        case 1:
            size += 18;
            break;

        case 2:
            size += 25;
            break;

        case 3:
            size += 32;
            break;

        case 4:
            size += 38;
            break;

        case 5:
            size += 44;
            break;

        default:
            return 0;
        }

        return (int) (size * density);
    }

    /**
     * Rescales only when n differs from AppSettings.iconScale, otherwise returns the input itself.
     * The input's bitmap is recycled after scaling, and a null bitmap yields an empty Image.
     */
    public static Image scaleImage(final Poi poi, final Image image, final int n) {
        if (n != AppSettings.iconScale) {
            final Image image2 = new Image();
            final Bitmap bitmap = image.getBitmap();
            if (bitmap != null) {
                image2.setBitmap(scaleBitmap(computeSize(poi, n), null, null, bitmap));
                bitmap.recycle();
            }
            return image2;
        }
        return image;
    }

    /**
     * Flips vertically (y scale -1), scales to size level 3, then recycles both the source and the
     * flipped intermediate.
     */
    public static Image flipImage(final Poi poi, final Image image) {
        final Image image2 = new Image();
        final int computeSize = computeSize(poi, 3);
        final Bitmap bitmap = image.getBitmap();
        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.postScale(1.0f, -1.0f);
            final Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            image2.setBitmap(scaleBitmap(computeSize, null, null, bitmap2));
            bitmap.recycle();
            bitmap2.recycle();
        }
        return image2;
    }

    public static void ensureDirectories() {
        final File directory = getDirectory();
        new File(directory, "/22x22/").mkdirs();
        new File(directory, "/44x44/").mkdirs();
        new File(directory, "/88x88/").mkdirs();
        new File(directory, "/warning/").mkdirs();
    }

    /**
     * Scales the first non-null of bitmap3, bitmap2, bitmap to an n by n square; load passes the
     * 88, 44 and 22 pixel files in that order, so the largest wins. All null gives null.
     */
    public static Bitmap scaleBitmap(final int n, final Bitmap bitmap, final Bitmap bitmap2, final Bitmap bitmap3) {
        if (bitmap3 != null) {
            return Bitmap.createScaledBitmap(bitmap3, n, n, true);
        }
        if (bitmap2 != null) {
            return Bitmap.createScaledBitmap(bitmap2, n, n, true);
        }
        if (bitmap != null) {
            return Bitmap.createScaledBitmap(bitmap, n, n, true);
        }
        return null;
    }

    public final void put(final int n, final ImageHolder holder) {
        synchronized (lock) {
            memoryIcons.put(n, holder);
        }
    }

    public final void clear() {
        synchronized (lock) {
            memoryIcons.clear();
        }
    }

    public final boolean contains(final int n) {
        synchronized (lock) {
            return memoryIcons.get(n) != null;
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
	public final void clearAll() {
        clear();
        AppUtils.deleteRecursively(new File(getDirectory(), "/22x22"));
        AppUtils.deleteRecursively(new File(getDirectory(), "/44x44"));
        AppUtils.deleteRecursively(new File(getDirectory(), "/88x88"));
        AppUtils.deleteRecursively(new File(getDirectory(), "/warning"));
        ensureDirectories();
    }

    public final ImageHolder get(final int n) {
        synchronized (lock) {
            return memoryIcons.get(n);
        }
    }

    /**
     * n is an index below the map size, not an id, and indexes shift when other threads add or
     * remove entries between calls.
     */
    public final Integer keyAt(final int n) {
        synchronized (lock) {
            return memoryIcons.keyAt(n);
        }
    }

    /**
     * SparseArray keeps keys ascending, so index 0 is the smallest id; it is returned when
     * negative, otherwise 0, which also covers an empty map.
     */
    public final int firstNegativeKey() {
        synchronized (lock) {
            return (memoryIcons.size() > 0 && memoryIcons.keyAt(0) < 0) ? memoryIcons.keyAt(0) : 0;
        }
    }

    /**
     * Returns whether the icon for id n is ready. Waypoint ids are rebuilt from scratch and always
     * give true, and unknown POIs give false. For the rest, mode 1 decodes and stores the icon,
     * while any other mode only checks the files and, if needed, downloads one.
     */
    public final boolean load(final int n, final int mode) {
        boolean result = true;

        // Ids in this range get a freshly generated waypoint icon instead of a file icon
        if (RouteManager2.isValidRange(n)) {
            IconCaches.poiIconCache.icons.remove(n);
            IconCaches.diskIconCache.remove(n);
            IconCaches.poiIconCache.updateWaypointLabels();
            IconCaches.poiIconCache.loadOrCreate(n);
            return true;
        }

        if (executor == null) {
            executor = Executors.newFixedThreadPool(4, new IconThreadFactory());
        }

        final Poi value = IconCaches.poiIconCache.get(n);

        if (value == null) {
            return false;
        }

        // Serializes downloads and decodes of one POI, while different POIs can load in parallel.
        synchronized (value.cacheLock) {
            final ImageHolder iconHolder = new ImageHolder();
            final File file = new File(PoibaseApp.getInstance().getFilesDir() + "/22x22/", n + ".png");
            final File file2 = new File(PoibaseApp.getInstance().getFilesDir() + "/44x44/", n + ".png");
            final boolean has88 = new File(PoibaseApp.getInstance().getFilesDir() + "/88x88/", n + ".png").exists();
            boolean has44 = file2.exists();
            boolean has22 = file.exists();
            value.downloadIcon();

            // Nothing cached yet: fetch the icon, but never on the main thread
            if (!has22 && !has44 && !has88 && Looper.getMainLooper().getThread() != Thread.currentThread()) {
                // The 44 URL is tried first and the 88 URL only when it is null; with neither, the
                // POI's category row is deleted. A failed download leaves the flags false.
                if (value.iconUrl44 != null) {
                    if (AppUtils.downloadToFilesDir(value.iconUrl44, "/44x44/" + n + ".png")) {
                        has44 = true;
                    }
                } else if (value.iconUrl88 != null) {
                    if (AppUtils.downloadToFilesDir(value.iconUrl88, "/22x22/" + n + ".png")) {
                        has22 = true;
                    }
                } else {
                    CategoryDatabase.deleteRow(n);
                }
            }

			if (mode == 1) {
                Bitmap bitmap = null;
                Bitmap bitmap2 = null;
                Bitmap bitmap3 = null;
                // Decodes one file only; a corrupt file decodes to null and is handled like a
                // missing one.
                if (has88) {
                    bitmap3 = BitmapFactory.decodeFile(getDirectory() + "/88x88/" + n + ".png");
                } else if (has44) {
                    bitmap2 = BitmapFactory.decodeFile(getDirectory() + "/44x44/" + n + ".png");
                } else if (has22) {
                    bitmap = BitmapFactory.decodeFile(getDirectory() + "/22x22/" + n + ".png");
                }

                boolean decoded = false;
                // When nothing decoded, a transparent square of size level 0 stands in, so a
                // placeholder holder is still stored.
                if (bitmap == null && bitmap2 == null && bitmap3 == null) {
                    final int size = computeSize(value, 0);
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                } else {
                    decoded = true;
                }

                if (bitmap == null && bitmap2 == null && bitmap3 == null) {
                    result = decoded;
                } else {
                    PoibaseApp.getInstance().awaitMapReady(2500);

                    final Image image = new Image();
                    // Scaled to the current iconScale level; the decoded sources are recycled
                    // because only the scaled copy is kept.
                    image.setBitmap(scaleBitmap(computeSize(value, AppSettings.iconScale), bitmap, bitmap2, bitmap3));
                    iconHolder.image = image;

                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    if (bitmap2 != null) {
                        bitmap2.recycle();
                    }

                    if (bitmap3 != null) {
                        bitmap3.recycle();
                    }
                }

                // Stored through the shared IconCaches.diskIconCache, replacing any older holder
                // for n.
                if (result) {
                    IconCaches.diskIconCache.remove(n);
                    IconCaches.diskIconCache.put(n, iconHolder);
                }
            }

            return result;
        }
    }

    public final void remove(final int n) {
        synchronized (lock) {
            memoryIcons.remove(n);
        }
    }

    /**
     * Keeps icons whose POI is a camping POI, lies in the waypoint id range, or is gone from
     * PoiIconCache, and drops the rest. Ids are collected first and removed afterwards so removals
     * do not shift indexes mid-walk; the inner keyAt and remove calls re-enter lock, which
     * synchronized allows.
     */
    public final void removeUnused() {
        ArrayList<Integer> list;
        synchronized (lock) {
            list = new ArrayList<Integer>(this.memoryIcons.size());

            for (int i = 0; i < this.memoryIcons.size(); ++i) {
                final Integer start = this.keyAt(i);
                final Poi value = IconCaches.poiIconCache.get(start);
                if (value != null && !value.isCampingPoi() && !RouteManager2.isValidRange(value.poiId)) {
                    list.add(start);
                }
            }
        }

        for (final Integer n : list) {
            this.remove(n);
        }
    }

    public static File getDirectory() {
        return PoibaseApp.getInstance().getFilesDir();
    }

}
