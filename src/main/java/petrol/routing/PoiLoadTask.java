/*
 * Background load of POIs and prices for a PetrolRouteSelector. Unless pricesOnly, it first
 * collects tiles: outside autoMode by sweeping a buffer along the route elements from the start up
 * to a forecast distance, keeping highway and other tiles apart, and in autoMode from one box
 * around the start; the POIs found become on-route and off-route results on the owner. It then
 * builds a request (a short follow-up by ticket id, or a full one listing every POI distance) and
 * parses the reply into priceResult. When a selection is kept it decides whether the new prices
 * are worth showing, and otherwise starts route calculation.
 */
package petrol.routing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.RouteElement;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.screens.search.PetrolSearchScreen;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.petrol.CacheLitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.CacheMaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.CentsPerKm;
import de.calrenix.poibase.settings.values.petrol.FactorDistancePenalty;
import de.calrenix.poibase.settings.values.petrol.LevelDetail;
import de.calrenix.poibase.settings.values.petrol.RadiusHighwayExits;
import de.calrenix.poibase.settings.values.petrol.RadiusHighwayPois;
import de.calrenix.poibase.settings.values.petrol.RadiusOnRoutePois;
import de.calrenix.poibase.settings.values.petrol.SizeResultSet;
import de.calrenix.poibase.settings.values.petrol.SpritSort;

import app.poi.data.ApiClient;
import app.poi.data.NameValue;
import app.poi.data.OfflinePoiManager;
import app.poi.data.CampingPoi;
import app.poi.data.PoiQuery;
import app.poi.data.PriceParser;
import app.poi.data.ResultCollector;
import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.RouteManager;
import ui.style.BearingUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public final class PoiLoadTask implements Runnable {

  /**
   * RouteStartTask and the result listeners read these fields later through this object; the type
   * of context decides how results are presented.
   */
  public final PetrolRouteSelector owner;
  public final boolean pricesOnly;
  public final boolean silent;
  public final boolean keepSelection;
  public final Context context;


  public PoiLoadTask(PetrolRouteSelector owner,
                     boolean pricesOnly,
                     boolean silent,
                     boolean keepSelection,
                     Context c) {
    this.owner = owner;
    this.pricesOnly = pricesOnly;
    this.silent = silent;
    this.keepSelection = keepSelection;
    this.context = c;
  }


  @Override
  public void run() {
    // Determine which tiles are located within multiple buffers around the route
    if (!pricesOnly) {
      owner.setState(PetrolRouteSelector.LoadState.LOADING_POIS, !silent);
      // tileKeys and visitedTiles are the owner's sets; this code adds to them and does not clear
      // them.
      HashSet<String> tileKeys = owner.tileKeys;
      if (!owner.autoMode) {
        List<RouteElement> routeElements = owner.routeElements;
        RouteData route = owner.route;
        HashSet<String> visitedTiles = owner.visitedTiles;

        // d sums road length from the start element and is compared with CacheMaxForecastMeters:
        // -1 sweeps the whole route, while 0 or any other negative value adds no tiles.
        double d = 0.0D;
        int petrolStationRadius = (Integer) CacheMaxForecastMeters.getInstance().getValue();
        int startIndex;

        int icount = routeElements.size();
        // The route position nearest the first route's start is mapped to a road element and then
        // to its index in the route elements, where the sweep begins.
        GeoCoordinate nearestPosition = route.getPolyline().getNearest(route.routes.get(0).getStart());
        RoadElement nearestRoadElement = nearestPosition != null
            ? RoadElement.getRoadElement(nearestPosition, "GER") : null;
        RouteManager.RouteElementRef nearestElementRef = null;
        if (nearestPosition != null) {
          // fast path: get the road element from the polyline
          nearestElementRef = route.findElement(nearestRoadElement);

          // slow path: get bounding box
          if (nearestElementRef == null) {
            // Fallback: among road elements in a 100 by 100 box around that position that belong
            // to the route, the one whose nearer end point is closest wins.
            double distance = Double.MAX_VALUE; // current best distance
            List<RoadElement> elements = RoadElement.getRoadElements(new GeoBoundingBox(nearestPosition, 100, 100),
                    "GER");
            for (RoadElement e : elements) {
              RouteManager.RouteElementRef newRef = route.findElement(e);
              if (newRef != null && newRef.match.getRoadElement() != null) {
                List<GeoCoordinate> newGeometry = newRef.match.getRoadElement().getGeometry();
                double dStart = newGeometry.get(0).distanceTo(nearestPosition);
                double dEnd = newGeometry.get(newGeometry.size() - 1).distanceTo(nearestPosition);
                dStart = (dEnd < dStart) ? dEnd : dStart;
                if (dStart < distance) {
                  distance = dStart;
                  nearestElementRef = newRef;
                }
              }
            }
          }
        }
        // Without a start element no tiles are swept, but the offline queries below still run on
        // the owner's current tile sets.
        if (nearestElementRef != null) {
          startIndex = nearestElementRef.elementIndex;
          nearestElementRef.match.getRoadElement();

          for (int i = startIndex; i < icount; i++) {
            RouteElement routeElement = routeElements.get(i);

            // only calculate up to a certain distance
            if (petrolStationRadius > 0) {
              RoadElement rE = routeElement.getRoadElement();
              if (rE != null) {
                d += rE.getGeometryLength();
              }
            }

            List<GeoCoordinate> geom = routeElement.getGeometry();
            // Elements with fewer than two geometry points have no direction and are skipped.
            if ((petrolStationRadius == -1 || d < petrolStationRadius) && geom.size() > 1) {
              // Buffer width is tileX for ordinary roads and tileY for highways.
              int radius = owner.tileX;
              boolean isHighway = false;

              if (routeElement.getRoadElement() != null) {
                if (routeElement.getRoadElement().getAttributes().contains(RoadElement.Attribute.HIGHWAY)) {
                  radius = owner.tileY;
                  isHighway = true;
                }
              }

              // calculate line segment
              GeoCoordinate c1 = geom.get(0);
              GeoCoordinate c2 = geom.get(geom.size() - 1);

              LatLng l1 = new LatLng(c1.getLatitude(), c1.getLongitude());
              LatLng l2 = new LatLng(c2.getLatitude(), c2.getLongitude());

              // position is 0 for element 0, 2 for the last element and 1 otherwise; since i
              // starts at startIndex, 0 occurs only when the sweep starts at the route's first
              // element.
              final int position = ((i == 0) ? 0 : ((i == (icount - 1)) ? 2 : 1));
              double angle = BearingUtils.computeHeading(l1, l2);
              // Perpendicular headings stay within 0 to 360: heading 30 gives left 300 and right
              // 120.
              double leftAngle = angle - 90.0D;
              leftAngle = (leftAngle < 0. ? leftAngle + 360. : leftAngle);
              double rightAngle = angle + 90.0D;
              rightAngle = (rightAngle > 360. ? rightAngle - 360. : rightAngle);

              // For the first element the start point moves the radius ahead along the heading;
              // for the last, the end point moves the radius beyond it.
              if (position == 0) {
                l1 = BearingUtils.destinationPoint(l1, radius, angle);
              }
              if (position == 2) {
                l2 = BearingUtils.destinationPoint(l2, radius, angle);
              }
              // Offsetting both ends by the radius to each side gives a rectangle 2 × radius wide
              // around the segment; the corners are listed left1, right1, right2, left2 so they go
              // round the shape.
              LatLng left1 = BearingUtils.destinationPoint(l1, radius, leftAngle);
              LatLng right1 = BearingUtils.destinationPoint(l1, radius, rightAngle);
              LatLng left2 = BearingUtils.destinationPoint(l2, radius, leftAngle);
              LatLng right2 = BearingUtils.destinationPoint(l2, radius, rightAngle);

              ArrayList<LatLng> corners = new ArrayList<>(4);
              corners.add(left1);
              corners.add(right1);
              corners.add(right2);
              corners.add(left2);

              // Each returned point is used as a tile x and y at owner.zoom.
              List<Point> tiles = BearingUtils.boundingCorners(corners.get(0), corners.get(1), corners.get(2),
                      corners.get(3), owner.zoom);
              for (Point p : tiles) {
                String tileKey = BearingUtils.tileKey(p.x, p.y, owner.zoom);
                // Two key forms are kept: "x-y" text in the tile sets, later split and rebuilt,
                // and tileKey strings for the element maps. Ordinary-road tiles go to tileKeys and
                // elementsByTileNear, highway tiles to visitedTiles and elementsByTile, each tile
                // getting one RouteElementInfo per element that covers it.
                if (!isHighway) {
                  // not highway -> fetch POIs
                  tileKeys.add(Integer.toString(p.x) + "-" + Integer.toString(p.y));
                  ArrayList<PoisOnRouteBase.RouteElementInfo> offRoutePois = owner.elementsByTileNear.get(tileKey);
                  if (offRoutePois == null) {
                    offRoutePois = new ArrayList<>();
                    owner.elementsByTileNear.put(tileKey, offRoutePois);
                  }
                  offRoutePois.add(new PoisOnRouteBase.RouteElementInfo(routeElement));
                } else {
                  visitedTiles.add(Integer.toString(p.x) + "-" + Integer.toString(p.y));
                  ArrayList<PoisOnRouteBase.RouteElementInfo> onRoutePois = owner.elementsByTile.get(tileKey);
                  if (onRoutePois == null) {
                    onRoutePois = new ArrayList<>();
                    owner.elementsByTile.put(tileKey, onRoutePois);
                  }
                  onRoutePois.add(new PoisOnRouteBase.RouteElementInfo(routeElement));
                }
              }
            }
          }

          // Highway tiles are queried locally with a fixed category id, their ids sorted and
          // comma-joined; substring(1) drops the leading comma and relies on the set being
          // non-empty, as checked.
          if (visitedTiles.size() > 0) {
            ArrayList<CampingPoi> remotePois = new ArrayList<>(500);
            if (visitedTiles.size() > 0) {
              PoiQuery params = new PoiQuery();
              params.categoryId = Integer.toString(167867);
              ArrayList<String> queryTiles = new ArrayList<>(visitedTiles.size());
              for (String tile : visitedTiles) {
                String[] parts = tile.split("-");
                queryTiles.add(BearingUtils.tileKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), owner.zoom));
              }

              BearingUtils.sortTileIds(owner.zoom, queryTiles);

              String tileIds = "";
              for (String tile : queryTiles) {
                tileIds += ("," + tile);
              }
              params.tileId = tileIds.substring(1);
              params.campingMode = 0;
              ResultCollector rc = new ResultCollector(remotePois);
              PoibaseApp.getInstance().settings.queryLocalPois(params, rc, null);
            }
            // The queried POIs become owner.pois and are matched to route elements within
            // RadiusHighwayExits through a TileCollector.
            owner.pois = remotePois;
            owner.matchElements(remotePois, (Integer) RadiusHighwayExits.getInstance().getValue(), false, false, true,
                    new TileCollector(owner));
          }
        }

        // Offline POIs from highway tiles become the on-route results at RadiusHighwayPois; those
        // from ordinary-road tiles are collected twice, at RadiusOnRoutePois and appended to the
        // on-route results, and at tileX as the off-route results.
        ArrayList<CampingPoi> onRoutePois = OfflinePoiManager.queryPoisByTiles(visitedTiles,
                        (Integer) LevelDetail.getInstance().getValue(), true);
        onRoutePois.size();
        owner.onRoutePois = owner.collectPois(onRoutePois, (Integer) RadiusHighwayPois.getInstance().getValue(), false, true, true);
        ArrayList<CampingPoi> offRoutePois = OfflinePoiManager.queryPoisByTiles(tileKeys, (Integer) LevelDetail.getInstance().getValue(), false);
        offRoutePois.size();
        tileKeys.size();
        ArrayList<PoisOnRouteBase.PoiResult> nearRouteResults = owner.collectPois(offRoutePois,
                (Integer) RadiusOnRoutePois.getInstance().getValue(), true, false, false);
        owner.onRoutePois.addAll(nearRouteResults);
        for (PoisOnRouteBase.PoiResult r : nearRouteResults) {
          r.poi.getNameOrEmpty();
        }
        owner.offRoutePois = owner.collectPois(offRoutePois, owner.tileX, true, false, false);
      }
      else {
        // autoMode: one square of side tileX around the start; every POI in its tiles becomes an
        // off-route result with its straight-line distance in whole meters and no arrival time,
        // and the on-route list is empty.
        RouteData route = owner.route;
        GeoCoordinate start = route.routes.get(0).getStart();
        GeoBoundingBox boundingBox = new GeoBoundingBox(start, (float)owner.tileX, (float)owner.tileX);
        GeoCoordinate c1 = boundingBox.getTopLeft();
        GeoCoordinate c2 = new GeoCoordinate(boundingBox.getTopLeft().getLatitude(), boundingBox.getBottomRight().getLongitude());
        GeoCoordinate c3 = new GeoCoordinate(boundingBox.getBottomRight().getLatitude(), boundingBox.getTopLeft().getLongitude());
        GeoCoordinate c4 = boundingBox.getBottomRight();

        ArrayList<LatLng> corners = new ArrayList<>(4);
        corners.add(GeoUtils.toLatLng(c1));
        corners.add(GeoUtils.toLatLng(c2));
        corners.add(GeoUtils.toLatLng(c3));
        corners.add(GeoUtils.toLatLng(c4));

        List<Point> tiles = BearingUtils.boundingCorners(corners.get(0), corners.get(1), corners.get(2), corners.get(3), owner.zoom);
        tiles.size();

        for (Point p : tiles) {
          tileKeys.add(Integer.toString(p.x) + "-" + Integer.toString(p.y));
        }
        ArrayList<CampingPoi> onRoutePois = OfflinePoiManager.queryPoisByTiles(tileKeys, (Integer) LevelDetail.getInstance().getValue(), null);
        onRoutePois.size();
        owner.onRoutePois = new ArrayList<>(0);
        owner.offRoutePois = new ArrayList<>();
        for (CampingPoi p : onRoutePois) {
          PoisOnRouteBase.PoiResult r = new PoisOnRouteBase.PoiResult();
          r.poi = p;
          r.distance = (int) start.distanceTo(p.getCoordinate());
          r.startTime = null;
          owner.offRoutePois.add(r);
        }
      }
      // Both callbacks depend on settings flags and run only after the POI phase, not for
      // pricesOnly loads.
      if (AppSettings.abstractThirdBit4096.isFlagSet()) {
        owner.onLoadComplete();
      }
      if (AppSettings.abstractThirdBit16384.isFlagSet()) {
        owner.onSearchReset();
      }

    }

    owner.setState(PetrolRouteSelector.LoadState.LOADING_PRICES, !silent);
    ArrayList<PriceParser.PriceEntry> newFuelPois = null;
    ArrayList<PriceParser.PriceEntry> newChargingPois = null;
    ArrayList<PriceParser.PriceEntry> newPetrolPois = null;

    // With keepSelection the current lists are shallow-copied: the copies share the PriceEntry
    // objects and their loaded routes, and are put back if the new prices are not better.
    if (keepSelection && owner.priceResult != null) {
      newFuelPois = (owner.priceResult.fuelPrices != null ? (ArrayList<PriceParser.PriceEntry>) owner.priceResult.fuelPrices.clone() : null);
      newChargingPois = owner.priceResult.chargingPrices != null ? (ArrayList<PriceParser.PriceEntry>) owner.priceResult.chargingPrices.clone() : null;
      newPetrolPois = owner.priceResult.prices != null ? (ArrayList<PriceParser.PriceEntry>) owner.priceResult.prices.clone() : null;
    }
    PriceParser.RouteSummary summary = null;

    ArrayList<NameValue> nvp = new ArrayList<>();
    int sizeResultSet = 0;
    int litresToFill = 0;
    int centsPerKm = 0;
    float factorDistance = 0;
    ArrayList<PoisOnRouteBase.PoiResult> routePois = null;
    ArrayList<PoisOnRouteBase.PoiResult> offHighwayPois = null;
    Date filterFromTime = null;

    // A follow-up request (pricesOnly with a valid earlier ticket) sends only the ticket id and,
    // when found, filterFromTime: the start time of the road element at the current position.
    if (pricesOnly && owner.priceResult != null && owner.priceResult.priceCount != -1) {
      if (owner.currentRoadElement != null && PoiwarnerService.getBestLocation() != null && owner.roadElementIndex != null) {
        // The current road element is looked up in roadElementIndex by identifier; if it is
        // absent, the route position nearest the search position is tried instead.
        RouteManager.ElementOffset offset = null;
        if (owner.currentRoadElement.getIdentifier() != null) {
          offset = owner.roadElementIndex.get(owner.currentRoadElement.getIdentifier().toString());
        }
        RouteData data = owner.route;
        List<RouteElement> routeElements = data.getRouteElements();

        // request time if we are still standing on the road of
        // calculation time
        if (offset == null) {
          GeoCoordinate coord = data.getPolyline().getNearest(owner.searchPosition);
          if (coord != null) {
            RoadElement roadElement = RoadElement.getRoadElement(coord, "GER");
            if (roadElement != null && roadElement.getIdentifier() != null) {
              offset = owner.roadElementIndex.get(roadElement.getIdentifier().toString());
            }
          }
        }

        // The index check keeps an out-of-date offset from reading past the route elements.
        if (offset != null && routeElements != null && routeElements.size() > offset.index) {
          RouteElement element = routeElements.get(offset.index);
          if (element != null && element.getRoadElement() != null) {
            filterFromTime = element.getRoadElement().getStartTime();
            Objects.toString(filterFromTime);
          }
        }
      }

      nvp.add(new NameValue("ticketId", Integer.toString(owner.priceResult.priceCount)));
      if (filterFromTime != null) {
        nvp.add(new NameValue("filterFromTime", AppUtils.formatIsoDate(filterFromTime.getTime())));
      }
    } else {
      // Full request: cost settings and sort order, then the distance and optional ISO arrival
      // time of each on-route and off-highway POI, keyed by POI name in bracketed parameter names.
      routePois = owner.onRoutePois;
      offHighwayPois = owner.offRoutePois;
      centsPerKm = (Integer) CentsPerKm.getInstance().getValue();
      factorDistance = ((Double) FactorDistancePenalty.getInstance().getValue()).floatValue();
      litresToFill = (Integer) CacheLitresToFillRoute.getInstance().getValue();
      sizeResultSet = (Integer) SizeResultSet.getInstance().getValue();

      nvp.add(new NameValue("sizeresultset", Integer.toString(sizeResultSet)));
      nvp.add(new NameValue("litrestofill", Integer.toString(litresToFill)));
      nvp.add(new NameValue("centsperkm", Integer.toString(centsPerKm)));
      nvp.add(new NameValue("factordistancepenalty", Float.toString(factorDistance)));
      nvp.add(new NameValue("petrolsort", Integer.toString(SpritSort.getInstance().getValue().intValue())));

      for (PoisOnRouteBase.PoiResult r : routePois) {
        nvp.add(new NameValue("routepoisonroute[" + r.poi.getNameOrEmpty() + "][distance]", Integer.toString(r.distance)));
        if (r.startTime != null) {
          nvp.add(new NameValue("routepoisonroute[" + r.poi.getNameOrEmpty() + "][arrival]",
                  AppUtils.formatIsoDate(r.startTime.getTime())));
        }
      }
      for (PoisOnRouteBase.PoiResult r : offHighwayPois) {
        nvp.add(new NameValue("routepoisoffhighways[" + r.poi.getNameOrEmpty() + "][distance]", Integer.toString(r.distance)));
        if (r.startTime != null) {
          nvp.add(new NameValue("routepoisoffhighways[" + r.poi.getNameOrEmpty() + "][arrival]",
                  AppUtils.formatIsoDate(r.startTime.getTime())));
        }
      }
    }

    // The session parameter is added to both kinds of request.
    if (PoibaseApp.getInstance().settings.sessionParamName != null) {
      nvp.add(new NameValue(PoibaseApp.getInstance().settings.sessionParamName,
              PoibaseApp.getInstance().settings.sessionId));
    }

    try {
      ApiClient.ApiResponse response = PoibaseApp.getInstance().settings
              .fetchBestPetrol(nvp);
      // If the session is not logged in after the first call, the request is sent once more and
      // the second reply is used.
      if (!PoibaseApp.getInstance().settings.isLoggedIn(false)) {
        response = PoibaseApp.getInstance().settings.fetchBestPetrol(nvp);
      }
      if (response != null) {
        try {
          // ticketId becomes priceCount for the next follow-up request; the price statistics land
          // in RouteSummary fields with unrelated names (maxPriceOffRoad to totalDistance,
          // minPriceOffRoad to totalDuration, maxPriceOnRoad to endLatitude, minPriceOnRoad to
          // endLongitude), and missing values default to -1.
          summary = new PriceParser.RouteSummary();
          response.json.toString();
          summary.priceCount = response.json.getInt("ticketId");
          summary.totalDistance = response.json.optDouble("maxPriceOffRoad", -1);
          summary.totalDuration = response.json.optDouble("minPriceOffRoad", -1);
          summary.endLatitude = response.json.optDouble("maxPriceOnRoad", -1);
          summary.endLongitude = response.json.optDouble("minPriceOnRoad", -1);
          // Each minimum falls back to the other when missing: with minPriceOffRoad absent and
          // minPriceOnRoad 1.69, both become 1.69; with both absent, both stay -1.
          if (summary.totalDuration == -1) {
            summary.totalDuration = summary.endLongitude;
          }
          if (summary.endLongitude == -1) {
            summary.endLongitude = summary.totalDuration;
          }
          summary.trafficDelay = response.json.optDouble("meanPriceOnRoad", -1);
          summary.tollCost = response.json.optDouble("medianPriceOnRoad", -1);
          summary.startLatitude = response.json.optDouble("meanPriceOffRoad", -1);
          summary.startLongitude = response.json.optDouble("medianPriceOffRoad", -1);
          // routePoisOnRoute fills prices, routePoisOptimum fills fuelPrices and
          // routePoisOffHighways fills chargingPrices; each array is required, so a missing one
          // throws and discards the whole summary.
          JSONArray jsonPrices = response.json.getJSONArray("routePoisOnRoute");
          summary.prices = new ArrayList<>(jsonPrices.length());
          for (int i = 0; i < jsonPrices.length(); i++) {
            PriceParser.PriceEntry e = PriceParser.parsePrice(jsonPrices.getJSONObject(i));
            summary.prices.add(e);
          }
          jsonPrices = response.json.getJSONArray("routePoisOptimum");
          summary.fuelPrices = new ArrayList<>(jsonPrices.length());
          for (int i = 0; i < jsonPrices.length(); i++) {
            PriceParser.PriceEntry e = PriceParser.parsePrice(jsonPrices.getJSONObject(i));
            summary.fuelPrices.add(e);
          }
          jsonPrices = response.json.getJSONArray("routePoisOffHighways");
          summary.chargingPrices = new ArrayList<>(jsonPrices.length());
          for (int i = 0; i < jsonPrices.length(); i++) {
            PriceParser.PriceEntry e = PriceParser.parsePrice(jsonPrices.getJSONObject(i));
            summary.chargingPrices.add(e);
          }
        } catch (JSONException e) {
          summary = null;
          AtomicInteger i = AppUtils.idCounter;
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      // Any failure leaves summary null, which below clears priceResult and resets the state.
      summary = null;
      e.printStackTrace();
    }

    // priceResult is replaced even with null, so earlier prices are dropped on failure.
    owner.priceResult = summary;
    if (summary != null) {
      owner.setState(PetrolRouteSelector.LoadState.LOADING_ROUTES, !silent);
      boolean loadComplete = true;
      // Only when all three kept lists exist do the kept entries take the new values; loadComplete
      // is then true if any list's new pick beats its kept pick. The || chain stops at the first
      // true, so later lists are not re-flagged by hasBetterPrice.
      if (keepSelection && newFuelPois != null && newPetrolPois != null && newChargingPois != null) {
        PetrolRouteSelector.copyPriceValues(owner, owner.priceResult.fuelPrices, newFuelPois);
        PetrolRouteSelector.copyPriceValues(owner, owner.priceResult.chargingPrices, newChargingPois);
        PetrolRouteSelector.copyPriceValues(owner, owner.priceResult.prices, newPetrolPois);
        loadComplete = PetrolRouteSelector.hasBetterPrice(owner, owner.priceResult.fuelPrices, newFuelPois, true)
        || PetrolRouteSelector.hasBetterPrice(owner, owner.priceResult.chargingPrices, newChargingPois, false)
        || PetrolRouteSelector.hasBetterPrice(owner, owner.priceResult.prices, newPetrolPois, false);
      }
      // No improvement: the kept lists, now carrying refreshed prices, replace the new ones and
      // the state becomes SELECTED without route calculation.
      if (!loadComplete) {
        owner.setState(PetrolRouteSelector.LoadState.SELECTED, false);
        owner.priceResult.fuelPrices = newFuelPois;
        owner.priceResult.chargingPrices = newChargingPois;
        owner.priceResult.prices = newPetrolPois;
      }
      else {
        if (AppSettings.abstractThirdBit32768.isFlagSet()) {
          owner.onRouteSelected();
        }

        // With an activity, route calculation runs on its UI thread through RouteStartTask; a
        // PetrolSearchScreen owner without one calls it from this thread with the fallback
        // listener; otherwise the load ends at NOT_LOADED.
        if (owner.getActivity() != null) {
          owner.getActivity().runOnUiThread(new RouteStartTask(PoiLoadTask.this));
        }
        else if (owner instanceof PetrolSearchScreen) {
          PetrolRouteSelector.calculateRoute(owner, context, new RouteCalcFallbackListener(PoiLoadTask.this));
        }
        else {
          owner.setState(PetrolRouteSelector.LoadState.NOT_LOADED, false);
        }
      }
    } else {
      owner.setState(PetrolRouteSelector.LoadState.NOT_LOADED, false);
      // The error toast is posted only when the context is an Activity.
      if (context instanceof Activity) {
        ((Activity)context).runOnUiThread(new ShowPriceErrorToast());
      }
    }
  }
}
