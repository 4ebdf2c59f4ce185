package de.calrenix.poibase.gui;

import android.view.View;

public final class ZoomInClickListener implements View.OnClickListener {
	public final MapFragment owner;
	public ZoomInClickListener(MapFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
	     // The zoom buttons are updated before the map changes.
	     MapFragment.updateZoomButtons(owner, false);
	     MapFragment.MapHolder mapHolder = owner.mapHolder;
	    	if (MapFragment.hasMap(mapHolder)) {
	    		// Zoom increases by one whole level only while the current level is below the
	    		// map's maximum. At the maximum, a click does nothing.
	    		if (mapHolder.map.getZoomLevel() < mapHolder.map.getMaxZoomLevel())
	    			mapHolder.map.setZoomLevel(mapHolder.map.getZoomLevel() + 1.0D);
	    	}
		
	}

}
