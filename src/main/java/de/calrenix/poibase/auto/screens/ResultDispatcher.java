/*
 * Receives the result of a screen pushed with pushForResult and acts on the target screen
 * according to mode. Mode 0 treats the target as QuickMenuScreen and mode 1 passes the result to
 * its onRouteResult. Any other mode treats the target as SearchResultsScreen2. In modes other than
 * 1, an Integer result of 1 makes the target set result 1 and finish.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.OnScreenResultListener;

import de.calrenix.poibase.auto.screens.search.SearchResultsScreen2;

public final class ResultDispatcher implements OnScreenResultListener
{
   public final RouteSelectionScreen target;
   /**
    * The mode must match the target's concrete type, because each branch casts target and a
    * mismatch throws ClassCastException.
    */
   public final int mode;

   public ResultDispatcher(RouteSelectionScreen target, int n)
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
            SearchResultsScreen2 screen = (SearchResultsScreen2) this.target;
            // Results that are not the Integer 1, including null, leave the target open and
            // unchanged.
            if (object instanceof Integer)
            {
               if (((Integer) object).intValue() == 1)
               {
                  screen.setResult(1);
                  screen.finish();
               }
            }
            break;
         }
         case 1:
         {
            ((QuickMenuScreen) this.target).onRouteResult(object);
            break;
         }
         case 0:
         {
            QuickMenuScreen screen = (QuickMenuScreen) this.target;
            if (object instanceof Integer)
            {
               if (((Integer) object).intValue() == 1)
               {
                  screen.setResult(1);
                  screen.finish();
               }
            }
            break;
         }
      }
   }
}
