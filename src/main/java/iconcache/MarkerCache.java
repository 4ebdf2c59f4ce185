/*
 * Builds map markers for POIs and caches them per POI id in a SparseArray guarded by lock.
 * createEntry looks up the category Poi and applies the activity and speedcam visibility rules. It
 * then reuses the cached MarkerGroup, or builds one with a scaled icon, a title, a z-order,
 * optional speedcam area shapes from addAreaObjects and createSectorPolygon, and a price label; it
 * stores the group and can put it on the map. getOrCreateEntry builds lazily on a miss, while
 * removeEntry and removeVisibleObjects take markers off the map. The lock guards reads and writes
 * of entries and the removal loops, but it is not held while a marker is built.
 */
package iconcache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.MapCircle;
import com.here.android.mpa.mapping.MapLabeledMarker;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapPolygon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.petrol.PriceLabelIcon;
import de.calrenix.poibase.settings.values.pois.SpeedcamsVisible;

import app.markers.ImageHolder;
import app.markers.MarkerGroup;
import app.markers.TileLoader;

import app.poi.data.CampingPoi;
import app.poi.data.CategoryDatabase;
import app.poi.data.Poi;
import app.poi.data.PoiContact;

import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager2;

import ui.style.BearingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class MarkerCache {
    /**
     * Keyed by POI id. Each group's onMap flag records whether its objects were added to a map,
     * and findEntryByMarker and removeVisibleObjects rely on that flag.
     */
    public final SparseArray<MarkerGroup> entries = new SparseArray<>(512);
    public final Object lock = new Object();

    /**
     * Returns early for a null group, a POI or category Poi that cannot be found, a POI that
     * RouteManager2 contains, or addToMap without a map. With addToMap the old shapes are first
     * removed from the map; every path past these checks then clears or creates the objects list
     * and refills it.
     */
    public static void addAreaObjects(MapPoiController mapFragment, MarkerGroup markerGroup, int radius, boolean addToMap) {
        if (markerGroup == null) {
            return;
        }
        CampingPoi campingPoi = IconCaches.bitmapCache.getPoi(markerGroup.id);
        if (campingPoi == null) {
            return;
        }
        Poi poi = IconCaches.poiIconCache.get(campingPoi.categoryIds.get(0).intValue());
        if (poi == null) {
            return;
        }
        if (RouteManager2.INSTANCE.containsPoi(poi.poiId)) {
            return;
        }
        if ((mapFragment == null || mapFragment.getMap() == null) && addToMap) {
            return;
        }
        if (addToMap) {
            ArrayList<MapObject> objects = markerGroup.objects;
            if (objects != null) {
                for (MapObject object : objects) {
                    if (mapFragment != null && mapFragment.getMap() != null) {
                        mapFragment.getMap().removeMapObject(object);
                    }
                }
                objects.clear();
            }
        }
        // A radius of 0 or less takes the rounded speed limit when that is positive, and a radius
        // still at 0 becomes 50. Example: radius 0 with speed limit 79.6 gives 80 for
        // estimateDistance; radius 0 with no limit gives 50; a negative radius with no limit is
        // passed on unchanged.
        int speedLimit = (int) Math.round(poi.getSpeedLimitKmh());
        if (radius <= 0 && speedLimit > 0) {
            radius = speedLimit;
        }
        int distance = GeoUtils.estimateDistance(radius == 0 ? 50 : radius, AppSettings.firstWarning);
        if (campingPoi.hasNoDirections()) {
            // no heading known: a translucent red circle around the position
            MapCircle circle = new MapCircle(distance, new GeoCoordinate(campingPoi.latitude, campingPoi.longitude));
            circle.setFillColor(553582592);
            circle.setLineWidth(0);
            ArrayList<MapObject> objects = markerGroup.objects;
            if (objects == null) {
                markerGroup.objects = new ArrayList<>(1);
            } else {
                objects.clear();
            }
            markerGroup.objects.add(circle);
            circle.setZIndex(0);
            // The shape is hidden from zoom 0 to maxZoom and shown from maxZoom to 30, so it
            // appears only at zoom levels from maxZoom up.
            int maxZoom = MapPoiController.maxZoom;
            circle.unsetVisibleMask(0, maxZoom);
            circle.setVisibleMask(maxZoom, 30);
            if (addToMap) {
                mapFragment.getMap().addMapObject(circle);
            }
        } else {
            ArrayList<MapObject> objects = markerGroup.objects;
            if (objects == null) {
                markerGroup.objects = new ArrayList<>(2);
            } else {
                objects.clear();
            }
            // Only the first two direction ids get a wedge. createSectorPolygon itself adds each
            // wedge to the map when addToMap holds, so no add follows here.
            if (campingPoi.getDirectionCount() > 0) {
                MapObject object = createSectorPolygon(mapFragment, new GeoCoordinate(campingPoi.latitude, campingPoi.longitude),
                        campingPoi.directionIds.get(0).intValue(), distance, addToMap);
                int maxZoom = MapPoiController.maxZoom;
                object.unsetVisibleMask(0, maxZoom);
                object.setVisibleMask(maxZoom, 30);
                markerGroup.objects.add(object);
            }
            if (campingPoi.getDirectionCount() > 1) {
                MapObject object = createSectorPolygon(mapFragment, new GeoCoordinate(campingPoi.latitude, campingPoi.longitude),
                        campingPoi.directionIds.get(1).intValue(), distance, addToMap);
                int maxZoom = MapPoiController.maxZoom;
                object.unsetVisibleMask(0, maxZoom);
                object.setVisibleMask(maxZoom, 30);
                markerGroup.objects.add(object);
            }
        }
    }

    // Builds a translucent red wedge pointing against the given heading.
    public static MapPolygon createSectorPolygon(MapPoiController mapFragment, GeoCoordinate center, int heading, int radius, boolean addToMap) {
        // Angles are whole degrees. For headings 0..359 and searchAngle 0..360, start lies in
        // 0..539 and end in 180..719, so a single subtraction of 360 brings each into 0..359.
        int reversed = heading + 180;
        int halfAngle = AppSettings.searchAngle / 2;
        int start = reversed - halfAngle;
        int end = halfAngle + reversed;
        if (start >= 360) {
            start -= 360;
        }
        if (start < 0) {
            start += 360;
        }
        if (end >= 360) {
            end -= 360;
        }
        if (end < 0) {
            end += 360;
        }
        GeoPolygon geoPolygon = new GeoPolygon();
        geoPolygon.add(center);
        // Example: heading 90 and searchAngle 60 give start 240, end 300 and step 6. Arc points
        // then fall at 240, 246 … 294 with a closing point at 300, which makes twelve vertices
        // with the center. Integer division means searchAngle 45 gives half 22 and step 4, so the
        // last arc point sits 36 degrees past start and the closing point 44.
        int step = AppSettings.searchAngle / 10;
        for (int point = 0; point < 10; point++) {
            geoPolygon.add(BearingUtils.destinationPoint(radius, start, center));
            start += step;
            // Wraps across north: from start 350 with step 6, the next bearings are 356 and then
            // 2.
            if (start > 359) {
                start -= 360;
            }
        }
        geoPolygon.add(BearingUtils.destinationPoint(radius, end, center));
        MapPolygon mapPolygon = new MapPolygon(geoPolygon);
        mapPolygon.setFillColor(553582592);
        mapPolygon.setLineWidth(0);
        mapPolygon.setZIndex(0);
        if (addToMap && mapFragment != null && mapFragment.getMap() != null) {
            mapFragment.getMap().addMapObject(mapPolygon);
        }
        return mapPolygon;
    }

    /**
     * Returns null for a null campingPoi, for a potentially mobile POI with no recent activity
     * unless ignoreActivity is set, for a speedcam hidden by the setting, for a negative icon
     * size, or when buildLabeledImage gives null. enlarged adds 2 to the icon scale and makes a
     * cached group whose icon height differs be rebuilt.
     */
    public final MarkerGroup createEntry(MapPoiController mapFragment, CampingPoi campingPoi, int radius, boolean addToMap,
                                         boolean enlarged, boolean ignoreActivity) {
        MarkerGroup markerGroup = null;
        if (campingPoi == null) {
            return null;
        }
        Poi poi = IconCaches.poiIconCache.get(campingPoi.categoryIds.get(0).intValue());
        if (poi != null && !ignoreActivity && poi.isPotentialMobile() && !AppUtils.isRecentTimestamp(campingPoi.getLastActivityTime())) {
            return null;
        }
        PoiContact poiContact = campingPoi.contact;
        int sizeBoost = 2;
        Integer contactStatus;
        // A contact whose currentlyOpened is 2 switches poi to the first flagged category and
        // promotes it on campingPoi; if no category is flagged, poi stays the first category's
        // Poi.
        if (poiContact != null && (contactStatus = poiContact.currentlyOpened) != null && contactStatus.intValue() == 2) {
            // pick the first category that is marked as prioritized
            Iterator<Integer> iterator = campingPoi.categoryIds.iterator();
            while (iterator.hasNext()) {
                int categoryId = iterator.next().intValue();
                Poi candidate = IconCaches.poiIconCache.get(categoryId);
                if (candidate != null && candidate.isFlagged) {
                    campingPoi.promoteCategory(categoryId);
                    poi = candidate;
                    break;
                }
            }
        } else if (poi != null && poi.isFlagged) {
            // pick the first category outside the range 23990..23996
            for (Integer category : campingPoi.categoryIds) {
                int categoryId = category;
                if (categoryId >= 23990 && categoryId <= 23996) {
                    continue;
                }
                // Only campingPoi's categories change here, and poi keeps the earlier lookup. When
                // every category lies in 23990..23996, nothing is promoted.
                campingPoi.promoteCategory(categoryId);
                break;
            }
        }
        // Speedcams are built when the setting is 0 (always). When it is 1, they are built only
        // without a current screen, in CockpitActivity or while Android Auto navigates. When it
        // is 2 (never), null is returned.
        if (SpeedcamsVisible.getInstance().getValue().intValue() != 2 && (SpeedcamsVisible.getInstance().getValue().intValue() != 1
                || PoibaseApp.getInstance().mapHolder == null || PoibaseApp.getInstance().mapHolder.getCurrentPoi() == null
                || PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity() instanceof CockpitActivity
                || NavigationHelper.isAndroidAutoNavigating())
                || poi == null || !poi.isSpeedCams()) {
            // A POI whose Poi is null or is not a speedcam passes the check above whatever the
            // setting says. Only the cache lookup below runs under the lock.
            MarkerGroup existing;
            synchronized (lock) {
                existing = this.entries.get(campingPoi.poiId);
            }
            // Without enlarged the boost drops to 0, so the icon size is iconScale alone.
            if (!enlarged) {
                sizeBoost = 0;
            }
            if (existing != null && enlarged) {
                ImageHolder holder = IconCaches.diskIconCache.get(campingPoi.categoryIds.get(0).intValue());
                if (holder != null) {
                    // Example: iconScale 4 plus boost 2 is capped at 5. If the cached icon's
                    // height differs from the newly scaled one, the group is removed from cache
                    // and map and rebuilt below.
                    int size = Math.min(AppSettings.iconScale + sizeBoost, 5);
                    Image image = DiskIconCache.scaleImage(poi, holder.image, size);
                    if (existing.marker.getIcon().getHeight() != image.getHeight()) {
                        removeEntry(mapFragment, campingPoi.poiId);
                        existing = null;
                    }
                }
            }
            // A reused group is returned as it is, and its map state and price label are left
            // untouched.
            if (existing != null) {
                markerGroup = existing;
                System.currentTimeMillis();
            } else {
                int id = campingPoi.poiId;
                markerGroup = new MarkerGroup(id);
                System.currentTimeMillis();
                DiskIconCache diskIconCache = IconCaches.diskIconCache;
                ImageHolder holder = diskIconCache.get(campingPoi.categoryIds.get(0).intValue());
                // On a miss the icon is loaded from disk. If loading fails, the category's
                // database row is deleted and holder stays null, so a new MarkerGroup without a
                // marker is returned and never stored in entries.
                if (holder == null) {
                    Objects.toString(campingPoi.categoryIds.get(0));
                    if (!diskIconCache.load(campingPoi.categoryIds.get(0).intValue(), 1)) {
                        Objects.toString(campingPoi.categoryIds.get(0));
                        CategoryDatabase.deleteRow(campingPoi.categoryIds.get(0).intValue());
                    } else {
                        holder = diskIconCache.get(campingPoi.categoryIds.get(0).intValue());
                    }
                }
                if (holder != null) {
                    int size = Math.min(AppSettings.iconScale + sizeBoost, 5);
                    // Reachable only with a negative iconScale, since sizeBoost is 0 or 2.
                    if (size < 0) {
                        return null;
                    }
                    Image image = DiskIconCache.scaleImage(poi, holder.image, size);
                    Image icon = campingPoi.buildLabeledImage(image);
                    // If buildLabeledImage returns image itself rather than a new image, the price
                    // label below may be added.
                    if (icon == null) {
                        return null;
                    }
                    MapMarker marker;
                    // Valid main categories get a labeled marker carrying the POI name under six
                    // language codes; all other categories get a plain marker.
                    if (RouteManager2.isValidRange(campingPoi.getMainCategoryId())) {
                        MapLabeledMarker labeledMarker = new MapLabeledMarker(new GeoCoordinate(campingPoi.latitude, campingPoi.longitude), icon);
                        marker = labeledMarker;
                        labeledMarker.setLabelText("ger", campingPoi.getNameOrEmpty());
                        labeledMarker.setLabelText("eng", campingPoi.getNameOrEmpty());
                        labeledMarker.setLabelText("fre", campingPoi.getNameOrEmpty());
                        labeledMarker.setLabelText("ita", campingPoi.getNameOrEmpty());
                        labeledMarker.setLabelText("spa", campingPoi.getNameOrEmpty());
                        labeledMarker.setLabelText("dut", campingPoi.getNameOrEmpty());
                    } else {
                        marker = new MapMarker(new GeoCoordinate(campingPoi.latitude, campingPoi.longitude), icon);
                    }
                    campingPoi.getNameOrEmpty();
                    // The title falls back to the short description. Either is cut to 30
                    // characters plus "...", so a 45-character name becomes 33 characters.
                    if (campingPoi.getNameOrEmpty().length() > 0) {
                        if (campingPoi.getNameOrEmpty().length() > 30) {
                            marker.setTitle(campingPoi.getNameOrEmpty().substring(0, 30) + "...");
                        } else {
                            marker.setTitle(campingPoi.getNameOrEmpty());
                        }
                    } else if (campingPoi.getShortDescription() != null && campingPoi.getShortDescription().length() > 0) {
                        if (campingPoi.getShortDescription().length() > 30) {
                            marker.setTitle(campingPoi.getShortDescription().substring(0, 30) + "...");
                        } else {
                            marker.setTitle(campingPoi.getShortDescription());
                        }
                    }
                    // Z-order: navigation-flagged POIs get 500, other categories their
                    // iconPriority, and speedcams 1000 with no decluttering. With a null poi and
                    // no navigation flag, none of these branches runs.
                    if (campingPoi.hasNavigationFlag()) {
                        marker.setDeclutteringEnabled(true);
                        marker.setZIndex(500);
                    } else if (poi != null && !poi.isSpeedCams()) {
                        marker.setDeclutteringEnabled(true);
                        marker.setZIndex(poi.iconPriority);
                    } else if (poi != null && poi.isSpeedCams()) {
                        marker.setZIndex(1000);
                        boolean hasScreen;
                        // The area objects go onto the map only if a current screen exists or
                        // speedcamOnly is 1. In the other case mapHolder must not be null. The
                        // group is not yet in entries when addAreaObjects runs.
                        if (MapPoiController.speedcamOnly != 1) {
                            hasScreen = PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null;
                        } else {
                            hasScreen = true;
                        }
                        addAreaObjects(mapFragment, markerGroup, radius, addToMap && !hasScreen ? false : addToMap);
                        // Mobile speedcam icons get a lower anchor: half the width horizontally,
                        // and half the height plus a seventh of the width vertically. Example: a
                        // 70 by 80 icon gives an anchor of (35, 50).
                        if (poi.isPotentialMobile()) {
                            float anchorX = marker.getIcon().getWidth() / 2L;
                            float halfHeight = marker.getIcon().getHeight() / 2L;
                            float anchorY = marker.getIcon().getWidth() / 3.5F / 2.0F + halfHeight;
                            marker.setAnchorPoint(new PointF(anchorX, anchorY));
                        }
                        int maxZoom = MapPoiController.maxZoom;
                        marker.unsetVisibleMask(0, maxZoom);
                        marker.setVisibleMask(maxZoom, 30);
                    }
                    markerGroup.marker = marker;
                    float price = campingPoi.getPrice();
                    // A label is made only for a price above -1 with PriceLabelIcon 0 or 1, and
                    // only while the icon is the unlabeled scaled image. With priceRounding set,
                    // price times tankFillingSize is rounded and shown with a euro sign, so 1.759
                    // and 50 give 88; otherwise Float.toString prints the raw price.
                    if (price > -1.0F && (PriceLabelIcon.getInstance().getValue().intValue() == 1
                            || PriceLabelIcon.getInstance().getValue().intValue() == 0)
                            && icon == image) {
                        String priceText = AppSettings.priceRounding.isFlagSet()
                                ? Math.round(price * AppSettings.tankFillingSize) + " \u20ac" : Float.toString(price);
                        // Needs mapHolder and a current screen here, or this throws.
                        Activity activity = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity();
                        if (PoibaseApp.getInstance().mapHolder.getCurrentPoi().getMap() != null && markerGroup.marker != null
                                && markerGroup.labelMarker == null && activity != null) {
                            // render the price bubble into a bitmap shown above the marker
                            View view = LayoutInflater.from(activity).inflate(R.layout.info_bubble, null);
                            ((TextView) view.findViewById(R.id.label)).setText(priceText);
                            Space emptySpace = view.findViewById(R.id.emptySpace);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptySpace.getLayoutParams();
                            // The spacer takes the marker icon's height before measuring, so the
                            // bitmap's height includes it.
                            layoutParams.height = (int) markerGroup.marker.getIcon().getHeight();
                            emptySpace.setLayoutParams(layoutParams);
                            // Spec mode 0 is UNSPECIFIED, so the view is measured at its natural
                            // size and the bitmap is created at exactly that size.
                            view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                                    Bitmap.Config.ARGB_8888);
                            view.draw(new Canvas(bitmap));
                            Image labelImage = new Image();
                            labelImage.setBitmap(bitmap);
                            markerGroup.labelMarker = new MapMarker(markerGroup.marker.getCoordinate(), labelImage);
                            // The foreground overlay and the highest z-index make the label draw
                            // above other map objects.
                            markerGroup.labelMarker.setOverlayType(MapOverlayType.FOREGROUND_OVERLAY);
                            markerGroup.labelMarker.setZIndex(Integer.MAX_VALUE);
                        }
                    }
                    // The group is stored before it is added to the map, so getEntry can already
                    // return it.
                    synchronized (lock) {
                        this.entries.put(campingPoi.poiId, markerGroup);
                    }
                    // onMap becomes true whenever a marker exists and a fragment was given, even
                    // if hasMap reports no map and nothing was added.
                    if (addToMap && mapFragment != null) {
                        MapMarker groupMarker = markerGroup.marker;
                        if (groupMarker != null) {
                            MapPoiController.MapHolder holder1 = mapFragment.mapHolder;
                            if (MapPoiController.hasMap(holder1)) {
                                holder1.map.addMapObject(groupMarker);
                            }
                            MapMarker labelMarker = markerGroup.labelMarker;
                            if (labelMarker != null) {
                                MapPoiController.MapHolder holder2 = mapFragment.mapHolder;
                                if (MapPoiController.hasMap(holder2)) {
                                    holder2.map.addMapObject(labelMarker);
                                }
                            }
                            markerGroup.onMap = true;
                        }
                    }
                }
            }
            return markerGroup;
        }
        // Reached only when the speedcam setting hides this speedcam POI.
        return null;
    }

    public final void clear() {
        synchronized (lock) {
            this.entries.clear();
            return;
        }
    }

    /**
     * A linear scan that compares markers by identity and returns the first match in key order;
     * with onMapOnly, groups not on the map are skipped.
     */
    public final MarkerGroup findEntryByMarker(MapMarker mapMarker, boolean onMapOnly) {
        synchronized (lock) {
            for (int index = 0; index < this.entries.size(); index++) {
                MarkerGroup markerGroup = this.entries.valueAt(index);
                if (markerGroup != null && (!onMapOnly || markerGroup.onMap) && markerGroup.marker == mapMarker) {
                    return markerGroup;
                }
            }
            return null;
        }
    }

    public final MarkerGroup getOrCreateEntry(MapPoiController mapFragment, int id) {
        MarkerGroup markerGroup;
        synchronized (lock) {
            markerGroup = this.entries.get(id);
        }
        // On a miss the group is built without being added to the map, at radius 0, not enlarged
        // and with the activity check applied. A POI unknown to bitmapCache gives null.
        return markerGroup == null ? createEntry(mapFragment, IconCaches.bitmapCache.getPoi(id), 0, false, false, false) : markerGroup;
    }

    public final MarkerGroup getEntry(int id) {
        synchronized (lock) {
            return this.entries.get(id);
        }
    }

    /**
     * Map objects are removed only when mapFragment is given, but the entry always leaves the
     * cache and its onMap becomes false. The lock stays held during the map calls.
     */
    public final void removeEntry(MapPoiController mapFragment, int id) {
        synchronized (lock) {
            MarkerGroup markerGroup = this.entries.get(id);
            if (markerGroup != null) {
                if (mapFragment != null) {
                    MapMarker marker = markerGroup.marker;
                    MapPoiController.MapHolder holder1 = mapFragment.mapHolder;
                    if (MapPoiController.hasMap(holder1)) {
                        holder1.map.removeMapObject(marker);
                    }
                    MapMarker labelMarker = markerGroup.labelMarker;
                    if (labelMarker != null) {
                        MapPoiController.MapHolder holder2 = mapFragment.mapHolder;
                        if (MapPoiController.hasMap(holder2)) {
                            holder2.map.removeMapObject(labelMarker);
                        }
                    }
                    if (markerGroup.hasObjects()) {
                        for (MapObject object : markerGroup.objects) {
                            MapPoiController.MapHolder holder3 = mapFragment.mapHolder;
                            if (MapPoiController.hasMap(holder3)) {
                                holder3.map.removeMapObject(object);
                            }
                        }
                    }
                }
                this.entries.remove(id);
                markerGroup.onMap = false;
            }
            return;
        }
    }

    public final void removeVisibleObjects(MapPoiController mapFragment) {
        ArrayList<MapObject> arrayList = new ArrayList<>(128);
        try {
            // Takes 100 permits of the shared TileLoader semaphore, waiting up to 5 seconds; if
            // they cannot be had, nothing is removed or marked. Markers, labels and area shapes of
            // groups on the map are gathered under the lock and flagged as off the map, then
            // removed in one batch call. Groups stay in entries, so createEntry can reuse them
            // later.
            if (TileLoader.loadPermits.tryAcquire(100, 5000L, TimeUnit.MILLISECONDS)) {
                synchronized (lock) {
                    for (int index = 0; index < this.entries.size(); index++) {
                        MarkerGroup markerGroup = this.entries.valueAt(index);
                        if (markerGroup != null && markerGroup.onMap) {
                            arrayList.add(markerGroup.marker);
                            MapMarker labelMarker = markerGroup.labelMarker;
                            if (labelMarker != null) {
                                arrayList.add(labelMarker);
                            }
                            if (markerGroup.hasObjects()) {
                                arrayList.addAll(markerGroup.objects);
                            }
                            markerGroup.onMap = false;
                        }
                    }
                }
                if (mapFragment != null && !arrayList.isEmpty()) {
                    MapPoiController.MapHolder holder = mapFragment.mapHolder;
                    if (MapPoiController.hasMap(holder)) {
                        holder.map.removeMapObjects(arrayList);
                    }
                }
                // The permits are returned after the batch removal. An interrupt while waiting
                // skips all the work and is only printed.
                TileLoader.loadPermits.release(100);
            }
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }
}
