/*
 * On each click, the owner's map mode steps to the next MapMode and wraps to the first one past
 * owner.maxMapMode. The new mode is then applied and reported to the owner's mode listener.
 */
package de.calrenix.poibase.gui;

import android.view.View;

public final class NextModeClickListener implements View.OnClickListener {
   public final MapPoiController owner;

   public NextModeClickListener(MapPoiController owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View View) {
      // Example: with maxMapMode 2 and the current ordinal 2, 3 > 2 so the mode wraps to
      // values()[0].
      if(this.owner.mapMode.ordinal() + 1 > this.owner.maxMapMode) {
         this.owner.mapMode = MapPoiController.MapMode.values()[0];
      } else {
         this.owner.mapMode = MapPoiController.MapMode.values()[this.owner.mapMode.ordinal() + 1];
      }

      this.owner.setMapMode(this.owner.mapMode);
      this.owner.modeListener.onMapModeChanged(this.owner.mapMode);
   }
}
