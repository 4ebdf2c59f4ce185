/*
 * Main-thread step of RouteLoadTask: asks the task's activity to load its route id with its
 * completion callback.
 */
package de.calrenix.poibase.gui;

public final class ReloadRouteRunnable implements Runnable
{
   public final RouteLoadTask routeLoadTask;

   @Override
   public final void run()
   {
      routeLoadTask.activity.loadRoute(routeLoadTask.routeId, routeLoadTask.callback);
   }

   public ReloadRouteRunnable(RouteLoadTask routeLoadTask)
   {
      this.routeLoadTask = routeLoadTask;
   }
}
