/*
 * Builds two circular HERE map markers for one price entry, sizes them from a cached category
 * icon, and adds them to the screen's map container. A run first picks a category id list by the
 * value of b1_2.d(). It then sets the marker size from the first cached icon that scales, or from
 * the list's first id after loading it. It draws a large marker with a translucent ring and an
 * opaque core, shown from MapPoiController.minZoom up, and a smaller black-cored marker shown
 * below that level. The price entry supplies the position and the color field supplies the fill.
 */
package de.calrenix.poibase.auto.screens.search;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.outline.b1_2;

import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import app.markers.ImageHolder;
import app.poi.data.PriceParser;
import app.routing.AppUtils;

import iconcache.DiskIconCache;
import iconcache.IconCaches;

import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.services.AppSettings;

import java.util.ArrayList;

/**
 * Each run creates and adds a new pair of markers, so running the same task twice adds the pair
 * twice.
 */
public final class MarkerBitmapTask implements Runnable {

    public final PriceParser.PriceEntry markerSource;
    public final PetrolSearchScreen screen;
    /**
     * Opaque fill of the large marker's core; its RGB channels also form both translucent outer
     * circles.
     */
    public final int color;

    public MarkerBitmapTask(final PetrolSearchScreen screenIn, final int colorIn, final PriceParser.PriceEntry markerSourceIn) {
        screen = screenIn;
        color = colorIn;
        markerSource = markerSourceIn;
    }

    @Override
    public void run() {

        final ArrayList<Integer> categoryIds;

        // b1_2.d() is called again in each branch; values 0 to 3 pick a list, and any other value
        // leaves categoryIds null and keeps the 77-pixel default size.
        if (b1_2.d() == 0) {
            categoryIds = CampingInfoFilters.categoryIdsD;
        }
        else if (b1_2.d() == 1) {
            categoryIds = CampingInfoFilters.categoryIdsA;
        }
        else if (b1_2.d() == 2) {
            categoryIds = CampingInfoFilters.categoryIdsB;
        }
        else if (b1_2.d() == 3) {
            categoryIds = CampingInfoFilters.categoryIdsC;
        }
        else {
            categoryIds = null;
        }

        // Fallback edge length in pixels, used when no icon can be scaled.
        int poiSize = 77;
        boolean ok = false;

        if (categoryIds != null) {
            for (Integer categoryId : categoryIds) {
                final ImageHolder imgHolder = IconCaches.diskIconCache.get(categoryId);

                if (imgHolder != null) {

                    // The user icon scale is capped at 5 before scaling.
                    final int iconScale = Math.min(AppSettings.iconScale, 5);
                    final Image icon = DiskIconCache.scaleImage(null, imgHolder.image, iconScale);

                    if (icon != null) {
                        ok = true;
                        // The marker is 1.75 times the scaled icon width, e.g. a 40-pixel icon
                        // gives 70; the loop stops at the first id whose icon scales.
                        poiSize = (int) (icon.getWidth() * 1.75);
                        break;
                    }
                }
            }

            //could not pre-load any category id
            if (ok == false) {
                // Only the first id of the list is retried after a load call; if this also yields
                // no icon, the 77 default stays.
                if (IconCaches.diskIconCache.load(categoryIds.get(0), 1) == true) {
                    final ImageHolder imgHolder = IconCaches.diskIconCache.get(categoryIds.get(0));
                    if (imgHolder != null) {

                        final int iconScale = Math.min(AppSettings.iconScale, 5);
                        final Image icon = DiskIconCache.scaleImage(null, imgHolder.image, iconScale);

                        if (icon != null) {
                            poiSize = (int) (icon.getWidth() * 1.75);
                        }
                    }
                }
            }
        }

        int blueA150;

        // Same color at alpha 150 of 255, for the outer circle behind the opaque core.
        blueA150 = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));


        final Bitmap bitmapA = Bitmap.createBitmap(poiSize, poiSize, Bitmap.Config.ARGB_8888);

        final int poiSizeHalf = poiSize / 2;
        AppUtils.drawCircleOnBitmap(bitmapA, poiSize, poiSizeHalf, poiSizeHalf, blueA150);
        // Dividing by the same 1.75 factor gives back about the icon width, e.g. 77 gives 44, and
        // half of that, 22, is passed for the core.
        final int innerCircleSize = (int) ((double) poiSize / 1.75);
            AppUtils.drawCircleOnBitmap(bitmapA, (innerCircleSize / 2), poiSizeHalf, poiSizeHalf, color);


        final Image imgA = new Image();
        imgA.setBitmap(bitmapA);

        final MapObject mapMarkerA = new MapMarker(markerSource.getPosition(), imgA);

        // Unset first and then set, so the large marker is hidden below minZoom and shown from
        // minZoom to 30.
        mapMarkerA.unsetVisibleMask(0, MapPoiController.minZoom);
        mapMarkerA.setVisibleMask(MapPoiController.minZoom, 30);

        // Without a container the markers are built but never added.
        if (screen.mapContainer != null) {
            screen.mapContainer.addMapObject(mapMarkerA);
        }



        //auch hier nochmal methode fuer bitmap
        blueA150 = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));

        final Image imgB = new Image();
        // The small marker is poiSize / 2.25 wide, e.g. 77 gives 34 with centre 17, and its black
        // core value is 34 / 3 = 11.
        final int poiSize2 = (int) ((double) poiSize / 2.25);
        final Bitmap bitmapB = Bitmap.createBitmap(poiSize2, poiSize2, Bitmap.Config.ARGB_8888);

        final int poiSizeHalf2 = poiSize2 / 2;
        AppUtils.drawCircleOnBitmap(bitmapB, poiSize2, poiSizeHalf2, poiSizeHalf2, blueA150);

        final int innerCircleSize2 = (int) ((double) poiSize2 / 3);
        AppUtils.drawCircleOnBitmap(bitmapB, innerCircleSize2, poiSizeHalf2, poiSizeHalf2, Color.BLACK);


        imgB.setBitmap(bitmapB);

        final MapObject mapMarkerB = new MapMarker(markerSource.getPosition(), imgB);

        // Mirror of marker A's mask: below minZoom only this small marker shows, and from minZoom
        // up only the large one.
        mapMarkerB.setVisibleMask(0, MapPoiController.minZoom);
        mapMarkerB.unsetVisibleMask(MapPoiController.minZoom, 30);

        if (screen.mapContainer != null) {
            screen.mapContainer.addMapObject(mapMarkerB);
        }
    }
}
