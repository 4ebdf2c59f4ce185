package de.calrenix.poibase.gui;

/**
 * Selection callback that ignores every map mode selection.
 */
public final class NoOpSelectionListener implements LiveSightOverlay.SelectionCallback
{
   @Override
   public final void onSelected(LiveSightOverlay.MapMode mapMode)
   {
   }
}
