/*
 * Zooms the map in one level per click, after updating the zoom buttons through the controller.
 * Nothing changes if there is no map or the zoom is already at its maximum.
 */
package de.calrenix.poibase.gui;

import android.view.View;

public final class ZoomInClickListener implements View.OnClickListener {
	public final MapPoiController owner;
	public ZoomInClickListener(MapPoiController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
	     MapPoiController.updateZoomButtons(owner, false);
	     MapPoiController.MapHolder mapHolder = owner.mapHolder;
	    	if (MapPoiController.hasMap(mapHolder)) {
	    		// For example, zoom level 12 becomes 13.
	    		if (mapHolder.map.getZoomLevel() < mapHolder.map.getMaxZoomLevel())
	    			mapHolder.map.setZoomLevel(mapHolder.map.getZoomLevel() + 1.0D);
	    	}
		
	}

}
