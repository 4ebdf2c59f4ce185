/*
 * Posted to the UI thread by PoiLoadTask; it starts route calculation with a
 * RouteCalcResultListener that reaches the load task through this object.
 */
package petrol.routing;

public final class RouteStartTask implements Runnable {

  public final PoiLoadTask loadTask;


  public RouteStartTask(PoiLoadTask loadTask) {
    this.loadTask = loadTask;
  }


  @Override
  public void run() {
    PetrolRouteSelector.calculateRoute(loadTask.owner,
        loadTask.context, new RouteCalcResultListener(this));
  }
}
