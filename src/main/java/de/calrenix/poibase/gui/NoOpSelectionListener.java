/*
 * Ignores every map mode change; the callback body is empty.
 */
package de.calrenix.poibase.gui;

public final class NoOpSelectionListener implements MapPoiController.MapModeListener
{
   @Override
   public final void onMapModeChanged(MapPoiController.MapMode mapMode)
   {
   }
}
