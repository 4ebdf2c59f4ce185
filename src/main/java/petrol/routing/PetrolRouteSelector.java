/*
 * Base for a selector that picks a fuel or charging stop along a route from three ranked price
 * lists. startLoading runs a PoiLoadTask on a new thread, which gathers POIs, fetches prices into
 * priceResult and then calls calculateRoute. chooseRoute loops: while a list's first valid entry
 * has no detour route, routeViaPoi requests one and RouteResultRunnable re-enters chooseRoute;
 * once every first valid entry has a route, it rejects entries whose detour is too long or costly,
 * computes costs and reports to the listener. Subclasses supply the UI hooks and the state
 * handling.
 */
package petrol.routing;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.settings.values.petrol.CacheDetourSecMax;
import de.calrenix.poibase.settings.values.petrol.CacheLitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.CentsPerKm;
import de.calrenix.poibase.settings.values.petrol.CostsPerTenMinutes;
import de.calrenix.poibase.settings.values.petrol.LevelDetail;
import de.calrenix.poibase.settings.values.petrol.OnRouteDetourMax;
import de.calrenix.poibase.settings.values.petrol.PriceThresholdNewSelection;
import de.calrenix.poibase.settings.values.petrol.RadiusHighwayPois;
import de.calrenix.poibase.settings.values.petrol.ToleratedDiffToCost;

import app.poi.data.PriceParser;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import iconcache.IconCaches;
import app.routing.RouteSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

public abstract class PetrolRouteSelector extends PoisOnRouteBase
{

  /**
   * Load phases in order; startLoading begins a new load only from NOT_LOADED or SELECTED.
   */
  public enum LoadState
  {
    NOT_LOADED,
    LOADING_POIS,
    LOADING_PRICES,
    LOADING_ROUTES,
    READY_FOR_SELECTION,
    SELECTED
  }


  public interface RouteResultListener
  {
    void onRouteResult(RoutingError error);
  }


  public abstract Activity getActivity();


  public abstract boolean isActive();


  public abstract void onRouteCalculated(Context context, RouteManager.RouteSummary summary);


  public abstract void onLoadStart(Context context);


  public abstract POIbaseMainActivity getMainActivity();


  public abstract void setState(LoadState state, boolean sendUpdates);


  public abstract void onLoadComplete();


  public abstract void onSearchStarted(Activity c);


  public abstract void onSearchReset();


  public abstract void onResultsReady(POIbaseMainActivity activity);


  public abstract void onRoutingFinished(boolean routeChanged);


  public abstract void updateMap();


  public abstract void onRouteSelected();


  public abstract void showResults(Context c);


  public static boolean forceReload = false;

  public static boolean reloadRequested = false;


  public GeoCoordinate lastCoordinate = null;
  public long lastRequestTime = 0;
  public long lastUpdateTime = 0;

  public boolean autoMode = false;


  public LoadState state = LoadState.NOT_LOADED;

  /**
   * The same map object as RouteManager.elementIndexMap, keyed by road element identifier text;
   * PoiLoadTask uses it to find the current road element's offset on the route.
   */
  public final HashMap<String, RouteManager.ElementOffset> roadElementIndex;
  public GeoCoordinate searchPosition = null;
  public RoadElement currentRoadElement = null;

  /**
   * Guards countdownTimer between the thread that schedules it and the click handlers that cancel
   * it.
   */
  public final Object lock = new Object();

  /**
   * Latest parsed price reply; PoiLoadTask sets it to null when the request fails, so chooseRoute
   * and hasCandidates need a successful load first.
   */
  public PriceParser.RouteSummary priceResult;
  public ArrayList<PoiResult> onRoutePois;
  public ArrayList<PoiResult> offRoutePois;
  /**
   * chooseRoute stores the summed base route duration in seconds here, and isWithinDetour
   * subtracts it from each detour route's duration.
   */
  public int totalRouteLength = 0;


  /**
   * Routes colored by colorRoute; clearMapRoutes must run first, because colorRoute needs the list
   * to exist.
   */
  public ArrayList<MapRoute> mapRoutes = null;


  /**
   * Non-null while the inline countdown runs; the listeners that set and cancel it do so under
   * lock.
   */
  public Timer countdownTimer = null;


  public LoadState getState() {
    return state;
  }


  /**
   * Takes the highway POI radius and the level of detail from settings for the base class;
   * offRoadPlotting becomes autoMode, which selects the bounding-box load and the
   * waypoint-replacement path.
   */
  public PetrolRouteSelector(RouteData route, int zoom, boolean offRoadPlotting) {
    super(route, zoom, (Integer) RadiusHighwayPois.getInstance().getValue(),
        (Integer) LevelDetail.getInstance().getValue());
    this.roadElementIndex = RouteManager.elementIndexMap;
    this.autoMode = offRoadPlotting;
  }


  /**
   * Outside autoMode the first route's plan is reused, its waypoints reset to the route data's
   * waypoints and a single result requested, then recalculated with a RouteCalcCallback holding
   * the listener. In autoMode the base route is kept and chooseRoute starts at once.
   */
  public static void calculateRoute(PetrolRouteSelector self, Context c, RouteResultListener listener) {

    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      assert Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    // choose the route to take
    if (!self.autoMode) {
      RouteData route = self.route;
      Route originalRoute = route.routes.get(0);
      RoutePlan newPlan = originalRoute.getRoutePlan();
      // set the intermediate destinations
      newPlan.removeAllWaypoints();
      ArrayList<RouteWaypoint> waypoints = route.getWaypoints();
      for (RouteWaypoint wp : waypoints) {
        newPlan.addWaypoint(wp);
      }
      newPlan.getRouteOptions().setRouteCount(1);

      RoutingError error = RoutingError.NONE;

      RouteManager.calculateRouteWithRetry(0, c, newPlan, error, RouteManager.RerouteMode.NO,
          new RouteCalcCallback(self, listener), null, true);
    }
    else {
      self.chooseRoute(listener);
    }
  }


  /**
   * Tells whether the new list's pick beats the kept pick by more than PriceThresholdNewSelection.
   * Example: kept pick 1.80, new pick 1.74, threshold 0.05: the difference 0.06 exceeds it, so the
   * result is true. Either pick being null gives false.
   */
  public static boolean hasBetterPrice(PetrolRouteSelector self, ArrayList<PriceParser.PriceEntry> servicePrices,
        ArrayList<PriceParser.PriceEntry> oldPrices, boolean costMode) {

    boolean retval = false;
    PriceParser.PriceEntry oldPrice = PetrolRouteSelector.pickNextPoi(oldPrices, false);
    ArrayList<String> oldIds = new ArrayList<>();
    for (PriceParser.PriceEntry e : oldPrices) {
      // Ids are added before the identity check, so the kept pick itself is included; with no kept
      // pick, every id is collected.
      oldIds.add(e.mdmId);
      if (oldPrice == e) {
        break;
      }
    }
    PriceParser.PriceEntry newPrice = null;
    // Each pass marks a station already offered as invalid so the next pickNextPoi call skips it,
    // ending at a new station or when none is left; these isValid changes on the new entries stay.
    do {
      newPrice = PetrolRouteSelector.pickNextPoi(servicePrices, true);
      if (newPrice != null) {
        if (oldIds.contains(newPrice.mdmId)) {
          newPrice.isValid = false;
        }
      }
    } while (newPrice != null && !newPrice.isValid);
    if (newPrice != null) {
      if (oldPrice != null) {
        double priceDifference = 0;
        if (costMode) {
          priceDifference = oldPrice.costWithDist - newPrice.costWithDist;
        }
        else {
          priceDifference = oldPrice.price - newPrice.price;
        }
        if (priceDifference > (Double) PriceThresholdNewSelection.getInstance().getValue()) {
          retval = true;
        }
      }
    }
    return retval;
  }


  /**
   * Refreshes the kept entries in dest with the reply's values, matched by mdmId, so the kept
   * entries and their routes survive with current prices. A kept station missing from the reply
   * gets Double.MAX_VALUE price and cost and the current time, so any new pick beats it.
   */
  public static void copyPriceValues(PetrolRouteSelector self, ArrayList<PriceParser.PriceEntry> source,
                                      ArrayList<PriceParser.PriceEntry> dest) {
    for (PriceParser.PriceEntry oldPrice : dest) {
      boolean found = false;
      for (PriceParser.PriceEntry newPrice : source) {
        if (!newPrice.mdmId.equals(oldPrice.mdmId)) {
          continue;
        }
        oldPrice.costWithDist = newPrice.costWithDist;
        oldPrice.price = newPrice.price;
        oldPrice.priceDate = newPrice.priceDate;
        found=true;
        break;
      }
      if (!found) {
        oldPrice.costWithDist = Double.MAX_VALUE;
        oldPrice.price = Double.MAX_VALUE;
        oldPrice.priceDate = new Date();
      }
    }
  }


  /**
   * Returns the first valid entry. With requiresActivation true it returns that entry only if it
   * has no route yet, and null if it already has one, which tells chooseRoute whether a list still
   * needs a detour route. A null list or one with no valid entry gives null.
   */
  public static PriceParser.PriceEntry pickNextPoi(ArrayList<PriceParser.PriceEntry> pois, boolean requiresActivation) {
    if (pois != null) {
      for (PriceParser.PriceEntry p : pois) {
        // route loaded
        if (p.route != null) {
          // still needs evaluation
          if (p.isValid) {
            if (requiresActivation) {
              return null;
            }
            return p;
          }
        }
        else {
          if (p.isValid) {
            return p;
          }
        }
      }
    }
    return null;
  }


  public void colorRoute(PriceParser.PriceEntry p, int color) {
    if (p.route != null) {
      p.route.setColor(color);
      p.route.setUpcomingColor(color);
      if (!mapRoutes.contains(p.route)) {
        mapRoutes.add(p.route);
      }
    }
  }


  /**
   * The state check stops a second load while one is running or awaiting selection. The flags
   * reach PoiLoadTask as downloadPrices to pricesOnly, silentMode to silent and copyValues to
   * keepSelection.
   */
  public void startLoading(Context c, boolean downloadPrices, boolean silentMode, boolean copyValues) {
    if (state != LoadState.LOADING_POIS && state != LoadState.LOADING_PRICES
        && state != LoadState.LOADING_ROUTES && state != LoadState.READY_FOR_SELECTION) {
      new Thread(new PoiLoadTask(this, downloadPrices, silentMode, copyValues, c)).start();
    }
  }


  /**
   * Builds a plan through the target POI and requests a single route; RouteRequestCallback stores
   * the result on the entry and re-enters chooseRoute. The main activity, when present, supplies
   * the context and the routing options.
   */
  public void routeViaPoi(PriceParser.PriceEntry targetPoi, RouteResultListener listener) {
    POIbaseMainActivity mainActivity = getMainActivity();
    Activity oldActivity = (mainActivity == null ? getActivity() : mainActivity);
    ArrayList<RouteWaypoint> waypoints = this.route.getWaypoints();
    RouteWaypoint wp = new RouteWaypoint(targetPoi.getPosition());

    // route via the POI
    if (autoMode) {
      // In autoMode the waypoint right after the start is replaced by the POI, which needs at
      // least two waypoints.
      waypoints.remove(1);
      waypoints.add(1, wp);
    }
    else {
      wp.setWaypointType(RouteWaypoint.Type.STOP_WAYPOINT);
      // With more than one entry in IconCaches.retryCache, the stop goes after the route whose leg
      // is nearest the POI: index counts routes from 1, so a match on the second route inserts at
      // position 2. If no route matches, the waypoint list stays unchanged.
      if (IconCaches.retryCache.size() > 1) {
        Location l = new Location("herePos");
        l.setLatitude(wp.getOriginalPosition().getLatitude());
        l.setLongitude(wp.getOriginalPosition().getLongitude());
        RouteSegment seg = RouteManager2.findNearestLeg(l, false, false);

        int index = 0;
        waypoints = route.getWaypoints();
        for (Route r : route.routes) {
          index++;
          if (RouteManager2.routesMatch(r, seg.route)) {
            waypoints.add(index, wp);
            break;
          }
        }
      }
      else {
        waypoints.add(1, wp);
      }
    }

    RoutePlan plan = new RoutePlan();
    RouteOptions newOptions = RouteManager.buildRouteOptions(oldActivity);
    newOptions.setRouteCount(1);

    newOptions.setStartDirection(65535);

    plan.setRouteOptions(newOptions);
    for (RouteWaypoint wp2 : waypoints) {
      plan.addWaypoint(wp2);
    }

    RoutingError error = RoutingError.NONE;
    RouteManager.calculateRouteWithRetry(0, oldActivity, plan, error, RouteManager.RerouteMode.NO, new RouteRequestCallback(this, targetPoi, listener), null, true);
  }


  public void chooseRoute(RouteResultListener listener) {

    // Phase one: in the order prices, chargingPrices, fuelPrices, a list whose first valid entry
    // lacks a route gets one detour request; the callback re-enters here until no first valid
    // entry lacks a route.
    PriceParser.PriceEntry p1 = PetrolRouteSelector.pickNextPoi(priceResult.prices, true);
    PriceParser.PriceEntry p2 = PetrolRouteSelector.pickNextPoi(priceResult.chargingPrices, true);
    PriceParser.PriceEntry p3 = PetrolRouteSelector.pickNextPoi(priceResult.fuelPrices, true);

    if (p1 != null) {
      routeViaPoi(p1, listener);
    }
    else if (p2 != null) {
      routeViaPoi(p2, listener);
    }
    else if (p3 != null) {
      routeViaPoi(p3, listener);
    }
    else {

      p1 = PetrolRouteSelector.pickNextPoi(priceResult.prices, false);
      p2 = PetrolRouteSelector.pickNextPoi(priceResult.chargingPrices, false);
      p3 = PetrolRouteSelector.pickNextPoi(priceResult.fuelPrices, false);

      RouteData routeData = this.route;
      // The summed base durations are the baseline seconds that isWithinDetour subtracts; a
      // negative sum returns without calling the listener.
      int routeDuration = 0;
      for (Route r : routeData.routes) {
        routeDuration += RouteManager.routeDurationSeconds(r);
      }
      totalRouteLength = routeDuration;
      if (routeDuration < 0) {
        return;
      }
      // An on-route pick is rejected if its detour reaches CacheDetourSecMax or OnRouteDetourMax,
      // or its route is more than 2000 longer than the base route; marking it invalid and
      // restarting may route the list's next entry.
      if (p1 != null
          && (!isWithinDetour(p1, (Integer) CacheDetourSecMax.getInstance().getValue())
          || !isWithinDetour(p1, (Integer) OnRouteDetourMax.getInstance().getValue())
          || (p1.route.getRoute() != null
          && p1.route.getRoute().getLength()-routeData.getTotalLength() > 2000))) {
        // reject price and re-select
        p1.isValid = false;
        chooseRoute(listener);
      }
      else if (p2 != null && !isWithinDetour(p2, (Integer) CacheDetourSecMax.getInstance().getValue())) {
        p2.isValid = false;
        chooseRoute(listener);
      }
      else {
        // Cost is litres times price plus detour time cost plus extra distance cost. Example:
        // waypointIndex 600, CostsPerTenMinutes 50 gives 5.0, and 600/60 × 5 = 50; 40 litres × 1.8
        // = 72; a route 5000 longer gives 5 km × 20/100 = 1.0; distance = 123. The max with 3 sets
        // a floor on the detour value.
        if (p1 != null && p1.route.getRoute() != null) {
          int driveTimeMinutes = Math.max(p1.waypointIndex, 3);
          double driveCostMinutes = (Integer) CostsPerTenMinutes.getInstance().getValue() / 10.0;
          double totalCostMinutes = driveTimeMinutes / 60.0 * driveCostMinutes;

          double costPerLiter = p1.price;
          double costCents = (Integer) CacheLitresToFillRoute.getInstance().getValue() * costPerLiter + totalCostMinutes;
          double deltaKm = (p1.route.getRoute().getLength()
              - routeData.getTotalLength()) / 1000.0;
          double deltaCostCents = (Integer) CentsPerKm.getInstance().getValue() / 100.0 * deltaKm;
          p1.distance = costCents + deltaCostCents;
        }
        if (p2 != null && p2.route.getRoute() != null) {
          int driveTimeMinutes = Math.max(p2.waypointIndex, 3);
          double driveCostMinutes = (Integer) CostsPerTenMinutes.getInstance().getValue() / 10.0;
          double totalCostMinutes = driveTimeMinutes / 60.0 * driveCostMinutes;

          double costPerLiter = p2.price;
          double costCents = (Integer) CacheLitresToFillRoute.getInstance().getValue()
              * costPerLiter + totalCostMinutes;
          double deltaKm = (p2.route.getRoute().getLength()
              - routeData.getTotalLength()) / 1000.0;
          double deltaCostCents = (Integer) CentsPerKm.getInstance().getValue() / 100.0 * deltaKm;
          p2.distance = costCents + deltaCostCents;
        }
        // A fuel pick beyond CacheDetourSecMax is rejected; otherwise its computed cost is
        // compared with the server's costWithDist below.
        if (p3 != null && !isWithinDetour(p3, (Integer) CacheDetourSecMax.getInstance().getValue())) {
          p3.isValid = false;
          chooseRoute(listener);
        }
        else if (p3 != null && p3.route.getRoute() != null) {
          int driveTimeMinutes = Math.max(p3.waypointIndex, 3);
          double driveCostMinutes = (Integer) CostsPerTenMinutes.getInstance().getValue() / 10.0;
          double totalCostMinutes = driveTimeMinutes / 60.0 * driveCostMinutes;

          double costPerLiter = p3.price;
          double costCents = (Integer) CacheLitresToFillRoute.getInstance().getValue()
              * costPerLiter + totalCostMinutes;
          double deltaKm = (p3.route.getRoute().getLength()
              - routeData.getTotalLength()) / 1000.0;
          double deltaCostCents = (Integer) CentsPerKm.getInstance().getValue() / 100.0 * deltaKm;
          p3.distance = costCents + deltaCostCents;

          // If the local cost exceeds the server's by more than ToleratedDiffToCost the pick is
          // rejected and selection restarts; otherwise the fuel list is re-flagged and sorted and
          // the listener gets NONE.
          double deltaCost = p3.distance - p3.costWithDist;
          if (deltaCost > (Double) ToleratedDiffToCost.getInstance().getValue()) {
            p3.route.getRoute().getLength();
            p3.isValid = false;
            chooseRoute(listener);
          }
          else {
            flagAndSort(priceResult.fuelPrices);
            listener.onRouteResult(RoutingError.NONE);
          }
        }
        else {
          flagAndSort(priceResult.fuelPrices);
          listener.onRouteResult(RoutingError.NONE);
        }
      }
    }
  }


  public boolean hasCandidates() {
    return (pickNextPoi(priceResult.prices, false) != null
        || pickNextPoi(priceResult.chargingPrices, false) != null
        || pickNextPoi(priceResult.fuelPrices, false) != null
        );
  }


  public void clearMapRoutes() {
    if (mapRoutes != null) {
      mapRoutes.clear();
    } else {
      mapRoutes = new ArrayList<>(3);
    }
  }


  /**
   * Re-validates every entry whose route is within CacheDetourSecMax, including entries rejected
   * earlier for other reasons, then sorts the list by computed cost, ascending.
   */
  public void flagAndSort(ArrayList<PriceParser.PriceEntry> prices) {
    if (prices != null) {
      for (PriceParser.PriceEntry p : prices) {
        if (p.route != null) {
          if (isWithinDetour(p, (Integer) CacheDetourSecMax.getInstance().getValue())) {
            p.isValid = true;
          }
        }
      }
      Collections.sort(prices, new PriceComparator());
    }
  }


  /**
   * waypointIndex caches the detour in seconds: -1 means not yet computed, and it is filled once
   * as route duration minus totalRouteLength, so totalRouteLength must already be set. Example:
   * 4200 s via the POI on a 3600 s base gives 600, within a 900 s limit. Entries without a route
   * are never within.
   */
  public boolean isWithinDetour(PriceParser.PriceEntry e, int detourSeconds) {
    boolean retval = false;
    if (e.route != null) {
      if (e.waypointIndex == -1) {
        e.waypointIndex = RouteManager.routeDurationSeconds(e.route.getRoute()) - totalRouteLength;
      }
      if (e.waypointIndex < detourSeconds) {
        retval = true;
      }
    }
    return retval;
  }
}
