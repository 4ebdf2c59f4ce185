/*
 * After the map finishes moving or zooming, loads POI tiles on a new thread for the render state's
 * new visible box. This happens only while the render state has a presenter and a map and its
 * autoCenter flag is on, which setAutoFollow in SurfaceRenderer switches.
 */
package de.calrenix.poibase.auto.map;

import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapState;

public final class MapTransformListener implements Map.OnTransformListener {
    public final RouteMapView renderState;

    public MapTransformListener(RouteMapView renderState) {
        this.renderState = renderState;
    }
    @Override
    public final void onMapTransformStart() {
    }

    @Override
    public final void onMapTransformEnd(MapState mapState) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                if(renderState.presenter != null && renderState.map != null && renderState.autoCenter)
                    renderState.presenter.loadTiles(renderState.map.getBoundingBox());
            }
        });
        thread.start();
    }
}
