package de.calrenix.poibase.gui;

import android.view.View;

/**
 * Zooms the map out by one level, as long as the minimum zoom level is not reached.
 */
public final class ZoomOutClickListener implements View.OnClickListener {
  public final MapPoiController mapFragment;

  public ZoomOutClickListener(MapPoiController mapFragment) {
    this.mapFragment = mapFragment;
  }

  @Override
  public void onClick(View view) {
    // The zoom buttons are updated before the map check, so this call also happens when no map
    // exists.
    MapPoiController.updateZoomButtons(mapFragment, false);
    if (MapPoiController.hasMap(mapFragment.mapHolder)) {
      // Steps down one level only while above the minimum, so the level never drops below it.
      if (mapFragment.mapHolder.map.getZoomLevel() > mapFragment.mapHolder.map.getMinZoomLevel()) {
        mapFragment.mapHolder.map.setZoomLevel(mapFragment.mapHolder.map.getZoomLevel() - 1);
      }
    }
  }
}
