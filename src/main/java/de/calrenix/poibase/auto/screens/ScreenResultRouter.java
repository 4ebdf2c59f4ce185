/*
 * Receives the result of a screen pushed with pushForResult and routes it by mode. Mode 0 passes
 * the result to QuickMenuScreen.onRouteResult, and any mode other than 0 and 1 passes it to
 * SearchScreen.onRouteResult. Mode 1 closes a SearchResultsScreen with the result. Each branch
 * casts target, so the mode must match the screen that created this router.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.OnScreenResultListener;

import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;
import de.calrenix.poibase.auto.screens.search.SearchScreen;

import app.routing.RouteManager;

public final class ScreenResultRouter implements OnScreenResultListener
{
   public final RouteSelectionScreen target;
   public final int mode;

   public ScreenResultRouter(RouteSelectionScreen target, int n)
   {
      this.mode = n;
      this.target = target;
   }

   @Override
   public final void onScreenResult(Object object)
   {
      switch (this.mode)
      {
         default:
         {
            ((SearchScreen) this.target).onRouteResult(object);
            break;
         }
         case 1:
         {
            SearchResultsScreen searchResultsScreen = (SearchResultsScreen) target;
            // A null result resets the navigation session and leaves the results screen open.
            if (object == null)
            {
               RouteManager.resetSession(searchResultsScreen.getCarContext(), true,
                  false, true, null);
               break;
            }
            // Hides the markers of this screen's POIs on the renderer, then hands the result one
            // level up and closes the screen.
            searchResultsScreen.renderer.showMarkers(
               false, searchResultsScreen.poiIds, null);
            searchResultsScreen.setResult(object);
            searchResultsScreen.finish();
            break;
         }
         case 0:
         {
            ((QuickMenuScreen) this.target).onRouteResult(object);
            break;
         }
      }

   }
}
