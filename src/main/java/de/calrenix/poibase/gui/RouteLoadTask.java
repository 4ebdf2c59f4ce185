/*
 * Background task that waits until RouteActivity.routeLock is free, then posts a
 * ReloadRouteRunnable to the main thread.
 */
package de.calrenix.poibase.gui;

import java.util.concurrent.Semaphore;

import app.routing.AppUtils;

public final class RouteLoadTask implements Runnable
{
   public final int routeId;
   public final RouteActivity.RouteCompletionCallback callback;
   public final RouteActivity activity;

   @Override
   public final void run()
   {
      Semaphore semaphore = RouteActivity.routeLock;
      boolean acquired = false;
      // The permit is taken and given back in finally before the reload is posted, only to wait
      // until a holder releases it; after an interrupt, the flag is restored and nothing is
      // posted.
      try {
         // warten, bis eine laufende Routenberechnung den Semaphor freigibt
         semaphore.acquire();
         acquired = true;
      } catch (InterruptedException e) {
         e.printStackTrace();
         Thread.currentThread().interrupt();
         return;
      }
      finally
      {
         if (acquired) {
            semaphore.release();
         }
      }

      AppUtils.runOnMainThread(new ReloadRouteRunnable(this));
   }

   public RouteLoadTask(RouteActivity activity, int routeId, RouteActivity.RouteCompletionCallback callback)
   {
      this.activity = activity;
      this.routeId = routeId;
      this.callback = callback;
   }
}
