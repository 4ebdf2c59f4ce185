/*
 * Runnable that hands a HERE map's current bounding box to the POI controller's tile loading.
 * Either reference may be null, and then running it does nothing.
 */
package app.routing;

import androidx.annotation.Nullable;

import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.gui.MapPoiController;

/**
 * Runnable, das den Kartenausschnitt an den Controller übergibt
 */
public final class MapBoundsUpdater implements Runnable {

    @Nullable
    public final MapPoiController poiController;

    @Nullable
    public final Map map;

    public MapBoundsUpdater(@Nullable MapPoiController poiController, @Nullable Map map) {
        this.poiController = poiController;
        this.map = map;
    }

    @Override
    public void run() {
        if (poiController != null && map != null) {
            // The bounding box is read when run executes, so a map moved after construction
            // reports its newer bounds.
            poiController.loadTiles(map.getBoundingBox());
        }
    }
}
