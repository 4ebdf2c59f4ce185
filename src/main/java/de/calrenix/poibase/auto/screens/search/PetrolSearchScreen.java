/*
 * Turns a priced route search into results for the car screen. The search moves through four
 * callbacks: onSearchStarted, onRoutingFinished, onResultsReady and onRouteSelected. Up to three
 * stations are picked from priceResult: the on-route pick from prices, the cheapest from
 * chargingPrices and the optimum from fuelPrices. Each pick is coloured on the route, and when the
 * owning screen is a SearchResultsScreen it also becomes a SearchSection in the static sections
 * list. Everything drawn goes into one MapContainer, which is attached to the session map after
 * results arrive and removed when routing finishes. onRoutingFinished clears sections and the map
 * before state is reset, so the next onResultsReady starts from an empty list.
 */
package de.calrenix.poibase.auto.screens.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import androidx.car.app.Screen;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.routing.Route;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.settings.values.petrol.CacheLitresToFillRoute;
import de.calrenix.poibase.settings.values.petrol.CentsPerKm;
import de.calrenix.poibase.settings.values.petrol.MaxPriceCalculation;

import iconcache.IconCaches;
import iconcache.DiskIconCache;
import app.markers.ImageHolder;
import petrol.routing.PetrolRouteSelector;
import petrol.routing.PoisOnRouteBase;
import petrol.routing.PriceHolder;
import petrol.routing.RouteData;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.poi.data.PriceParser;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiRequest;
import app.routing.AppUtils;
import app.routing.RouteManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public final class PetrolSearchScreen extends PetrolRouteSelector {
   /**
    * The owning car screen. Its runtime type decides whether sections are built and whether
    * isActive is true, and it supplies the CarContext and ScreenManager used here.
    */
   public final Screen carContext;
   /**
    * Static, so every instance shares this list. addSection appends to it and onRoutingFinished
    * clears it.
    */
   public static final ArrayList<SearchSection> sections = new ArrayList<>(3);
   /**
    * Updated together with state by setState and by each branch of onRoutingFinished.
    */
   public boolean selectionFlag = false;
   /**
    * Holds every circle, tile and marker drawn here, so removeAllMapObjects and a single
    * removeMapObject take them all off the map at once.
    */
   public MapContainer mapContainer = null;

   public PetrolSearchScreen(Screen screen, RouteData routeData, int mode, boolean flag) {
      super(routeData, mode, flag);
      this.mapContainer = new MapContainer();
      this.carContext = screen;
   }

   @Override
   public final Activity getActivity() {
      return null;
   }

   @Override
   public final POIbaseMainActivity getMainActivity() {
      return null;
   }

   @Override
   public final LoadState getState() {
      return this.state;
   }

   @Override
   public final void setState(LoadState newState, boolean flag) {
      newState.toString();
      this.state = newState;
      this.selectionFlag = flag;
   }

   @Override
   public final void onSearchReset() {
      // On-route circles are drawn red and off-route circles green, with fill and border in the
      // same colour.
      ArrayList<PoisOnRouteBase.PoiResult> circles = this.onRoutePois;
      int red = PoisOnRouteBase.getRed();
      int redBorder = PoisOnRouteBase.getRed();
      MapContainer container = this.mapContainer;
      PoisOnRouteBase.drawCircles(container, circles, red, redBorder);
      PoisOnRouteBase.drawCircles(container, offRoutePois, PoisOnRouteBase.getGreen(), PoisOnRouteBase.getGreen());
   }

   @Override
   public final boolean isActive() {
      return this.carContext instanceof SearchResultsScreen;
   }

   @Override
   public final void onLoadComplete() {
      // The clone lets tileKeys be merged without adding them to visitedTiles itself. The tiles
      // get a fill with alpha 0, so they show only a blue outline at alpha 40 of 255.
      HashSet tiles = (HashSet) this.visitedTiles.clone();
      tiles.addAll(this.tileKeys);
      int fillColor = Color.argb(0, 0, 0, 0);
      int borderColor = Color.argb(40, 0, 0, 255);
      drawTiles(this.mapContainer, tiles, fillColor, borderColor);
   }

   @Override
   public final void onRouteCalculated(Context context, RouteManager.RouteSummary result) {
   }

   @Override
   public final void onSearchStarted(Activity activity) {
      // READY_FOR_SELECTION is set again with the flag false, and the results are rebuilt on a
      // results screen, with null passed since no activity exists here. Any other state is kept,
      // and only NOT_LOADED triggers a full reset through onRoutingFinished(true).
      this.getState().name();
      LoadState current = this.getState();
      LoadState ready = LoadState.READY_FOR_SELECTION;
      if (current == ready) {
         this.setState(ready, false);
         Screen screen = this.carContext;
         if (screen instanceof SearchResultsScreen) {
            this.onResultsReady(null);
         }
      } else {
         this.setState(this.getState(), this.selectionFlag);
         if (this.getState() == LoadState.NOT_LOADED) {
            this.onRoutingFinished(true);
         }
      }
   }

   @Override
   public final void onRoutingFinished(boolean reset) {
      // Empties the shared sections list, removes all drawn objects and detaches the container
      // from the session map when a map exists. It also clears the coloured routes.
      sections.clear();
      MapContainer container = this.mapContainer;
      if (container != null) {
         container.removeAllMapObjects();
         NavigationSession session = PoibaseCarAppService.session;
         if (session != null && session.getMap() != null) {
            PoibaseCarAppService.session.getMap().removeMapObject(container);
         }
      }

      this.clearMapRoutes();
      LoadState notLoaded = LoadState.NOT_LOADED;
      // A reset always ends in NOT_LOADED and drops PriceHolder.current. Without a reset, the
      // state becomes SELECTED only while a PriceHolder.current is still set. selectionFlag is
      // false in every branch.
      if (reset) {
         notLoaded.toString();
         this.state = notLoaded;
         this.selectionFlag = false;
         PriceHolder.current = null;
      } else if (PriceHolder.current != null) {
         LoadState selected = LoadState.SELECTED;
         selected.toString();
         this.state = selected;
         this.selectionFlag = false;
      } else {
         notLoaded.toString();
         this.state = notLoaded;
         this.selectionFlag = false;
      }

      RouteManager.refresh(this.carContext.getCarContext());
   }

   @Override
   public final void onLoadStart(Context context) {
   }

   @Override
   public final void onResultsReady(POIbaseMainActivity activity) {
      this.clearMapRoutes();
      PriceParser.RouteSummary summary = this.priceResult;
      double endLatitude = summary.endLatitude;
      // endLatitude is used when it is positive, otherwise totalDistance; for example, 0.0 falls
      // back to totalDistance.
      double referencePrice = endLatitude <= 0.0 ? summary.totalDistance : endLatitude;

      double totalDuration = summary.totalDuration;
      double lowestPrice;
      // A value of -1.0 marks an absent entry. For example, 1.79 and 1.75 give 1.75, and 1.79 and
      // -1.0 give 1.79. If both are -1.0, the result is -1.0.
      if (totalDuration == -1.0) {
         lowestPrice = summary.endLongitude;
      } else {
         double endLongitude = summary.endLongitude;
         lowestPrice = endLongitude == -1.0 ? totalDuration : Math.min(totalDuration, endLongitude);
      }

      PriceParser.PriceEntry optimum = PetrolRouteSelector.pickNextPoi(this.priceResult.fuelPrices, false);
      PriceParser.PriceEntry onRoute = PetrolRouteSelector.pickNextPoi(this.priceResult.prices, false);
      PriceParser.PriceEntry cheapest = PetrolRouteSelector.pickNextPoi(this.priceResult.chargingPrices, false);
      Screen screen = this.carContext;
      // When the on-route pick has the same mdmId as the cheapest, only the cheapest is shown, so
      // one station never appears twice.
      if (onRoute != null && (cheapest == null || !onRoute.mdmId.equals(cheapest.mdmId))) {
         int red = PoisOnRouteBase.getRed();
         if (screen instanceof SearchResultsScreen) {
            PriceParser.RouteSummary current = this.priceResult;
            this.addSection(R.id.section_petrol_onroute, onRoute, current.endLongitude, current.endLatitude, red, PoibaseApp.getInstance().getString(R.string.onRoute));
         }

         this.colorRoute(onRoute, red);
         (new Thread(new MarkerBitmapTask(this, red, onRoute))).start();
      }

      if (cheapest != null) {
         int green = PoisOnRouteBase.getGreen();
         if (screen instanceof SearchResultsScreen) {
            PriceParser.RouteSummary current = this.priceResult;
            this.addSection(R.id.section_petrol_cheapest, cheapest, current.totalDuration, current.totalDistance, green, PoibaseApp.getInstance().getString(R.string.bestPrice));
         }

         this.colorRoute(cheapest, green);
         (new Thread(new MarkerBitmapTask(this, green, cheapest))).start();
      }

      // the optimum is only shown when it beats both other picks
      boolean showOptimum;
      // The comparison uses distance and needs a strict win. For example, optimum 3.1, on-route
      // 3.4 and cheapest 2.9 hide the optimum, and so does a tie at 3.1. An absent pick is not
      // compared.
      if (optimum != null) {
         double lowest = optimum.distance;
         if (onRoute != null && onRoute.distance <= lowest) {
            lowest = onRoute.distance;
            showOptimum = false;
         } else {
            showOptimum = true;
         }

         if (cheapest != null && cheapest.distance <= lowest) {
            showOptimum = false;
         }
      } else {
         showOptimum = false;
      }

      if (showOptimum) {
         int orange = PoisOnRouteBase.getOrange();
         if (screen instanceof SearchResultsScreen) {
            this.addSection(R.id.section_petrol_optimum, optimum, lowestPrice, referencePrice, orange, "Optimal");
         }

         this.colorRoute(optimum, orange);
         (new Thread(new MarkerBitmapTask(this, orange, optimum))).start();
      }

      NavigationSession session = PoibaseCarAppService.session;
      if (session != null) {
         // The session stops waiting for a location once results are processed.
         session.awaitingLocation = false;
      }

      // The screen is marked loaded before the refresh task is posted to the main looper.
      if (screen instanceof SearchResultsScreen) {
         ((SearchResultsScreen) screen).loaded = true;
      }

      (new Handler(screen.getCarContext().getMainLooper())).post(new ScreenRefreshTask(this));
      NavigationSession current = PoibaseCarAppService.session;
      if (current != null && current.getMap() != null) {
         MapContainer container = this.mapContainer;
         if (container != null) {
            // The container is attached before the zoom, and the map zooms to the route's bounding
            // box without animation. The zoom is skipped when no box exists.
            PoibaseCarAppService.session.getMap().addMapObject(container);
            GeoBoundingBox box = this.route.getBoundingBox();
            new ViewRect(150, 150, PoibaseCarAppService.session.getMap().getWidth() - 300, PoibaseCarAppService.session.getMap().getHeight() - 300);
            if (box != null) {
               PoibaseCarAppService.session.getMap().zoomTo(box, Map.Animation.NONE, -1.0F);
            }
         }
      }
   }

   @Override
   public final void onRouteSelected() {
      PriceParser.RouteSummary summary = this.priceResult;
      // Draws every entry of all three lists, in orange, red and green, with matching fill and
      // border colours. Only the fuelPrices call passes true as the last argument.
      PoisOnRouteBase.drawPois(this.mapContainer, summary.fuelPrices, PoisOnRouteBase.getOrange(), PoisOnRouteBase.getOrange(), 800, "_", "|__|__", null, true);
      PoisOnRouteBase.drawPois(this.mapContainer, this.priceResult.prices, PoisOnRouteBase.getRed(), PoisOnRouteBase.getRed(), 800, "__|_", "|__", null, false);
      PoisOnRouteBase.drawPois(this.mapContainer, this.priceResult.chargingPrices, PoisOnRouteBase.getGreen(), PoisOnRouteBase.getGreen(), 800, "__|__|_", "", null, false);
   }

   @Override
   public final void updateMap() {
      // For each list, only the first entry that is valid and has a route is drawn. The loop
      // breaks after it, and the same list object is cleared and reused for the next colour.
      ArrayList<PriceParser.PriceEntry> list = new ArrayList<>();
      for (PriceParser.PriceEntry entry : this.priceResult.fuelPrices) {
         if (entry.isValid && entry.route != null) {
            list.add(entry);
            break;
         }
      }

      PoisOnRouteBase.drawPois(this.mapContainer, list, PoisOnRouteBase.getOrange(), PoisOnRouteBase.getOrange(), 1200, "", "_|__|__", "X", true);
      list.clear();
      for (PriceParser.PriceEntry entry : this.priceResult.prices) {
         if (entry.isValid && entry.route != null) {
            list.add(entry);
            break;
         }
      }

      PoisOnRouteBase.drawPois(this.mapContainer, list, PoisOnRouteBase.getRed(), PoisOnRouteBase.getRed(), 1200, "__|", "_|__", "X", false);
      list.clear();
      for (PriceParser.PriceEntry entry : this.priceResult.chargingPrices) {
         if (entry.isValid && entry.route != null) {
            list.add(entry);
            break;
         }
      }

      PoisOnRouteBase.drawPois(this.mapContainer, list, PoisOnRouteBase.getGreen(), PoisOnRouteBase.getGreen(), 1200, "__|__|", "_", "X", false);
      list.clear();
   }

   /**
    * Recomputes the same reference price and lowest price as onResultsReady, then fills a
    * SearchSection for the entry and appends it to the shared sections list.
    */
   public final void addSection(int sectionId, PriceParser.PriceEntry entry, double firstPrice, double secondPrice, int color, String label) {
      PriceParser.RouteSummary summary = this.priceResult;
      double referencePrice = summary.endLatitude;
      if (referencePrice <= 0.0) {
         referencePrice = summary.totalDistance;
      }

      double lowestPrice = summary.totalDuration;
      if (lowestPrice == -1.0) {
         lowestPrice = summary.endLongitude;
      } else {
         double endLongitude = summary.endLongitude;
         if (endLongitude != -1.0) {
            lowestPrice = Math.min(lowestPrice, endLongitude);
         }
      }

      final SearchSection section = new SearchSection();
      section.station = entry.resolveWaypoint();
      section.entry = entry;
      section.label = label;
      String priceText = String.format("%.3f", Double.valueOf(entry.price));
      // The price is truncated rather than rounded. For example, 1.759 is formatted as "1.759" and
      // cut to "1.75".
      section.price = priceText.substring(0, Math.min(priceText.length(), 4));
      String.format("%.2f\u20ac", Double.valueOf(lowestPrice));
      String.format("%.2f\u20ac", Double.valueOf(referencePrice));
      Route route = entry.route.getRoute();
      RouteData routeData = this.route;
      double detourKm;
      if (route != null) {
         // The detour is the entry's route length minus the base route length, in kilometres. For
         // example, 12,600 m against 12,000 m gives 0.6; a null route gives 0.
         detourKm = (entry.route.getRoute().getLength() - routeData.getTotalLength()) / 1000.0;
      } else {
         detourKm = 0.0;
      }

      // waypointIndex divided by 60 is used as minutes; for example, 150 gives 2.5.
      double detourMinutes = entry.waypointIndex / 60.0;
      // For example, 2.5 min and 0.6 km show the "without detour" text. The optimum section always
      // shows minutes, such as "3min".
      section.duration = sectionId != R.id.section_petrol_optimum && Math.abs(detourMinutes) <= 3.0 && detourKm <= 0.8
              ? PoibaseApp.getInstance().getString(R.string.withoutDetour) : String.format("%.0fmin", Double.valueOf(detourMinutes));

      // Setting 1 uses startLatitude, falling back to trafficDelay at -1.0. Setting 2 uses
      // tollCost, falling back to startLongitude. Any other value keeps the reference computed
      // above.
      if (MaxPriceCalculation.getInstance().getValue().intValue() == 1) {
         PriceParser.RouteSummary current = this.priceResult;
         referencePrice = current.startLatitude;
         if (referencePrice == -1.0) {
            referencePrice = current.trafficDelay;
         }
      } else if (MaxPriceCalculation.getInstance().getValue().intValue() == 2) {
         PriceParser.RouteSummary current = this.priceResult;
         referencePrice = current.tollCost;
         if (referencePrice == -1.0) {
            referencePrice = current.startLongitude;
         }
      }

      double saving;
      if (entry.route.getRoute() != null) {
         // Saving is the price difference times litres, minus detour km times cents per km / 100.
         // With reference 1.85, price 1.75 and 40 litres, that is 4.00. A 0.6 km detour at 30
         // cents costs 0.18, so the saving is 3.82. A station dearer than the reference gives a
         // negative difference.
         double fillSaving = (referencePrice - entry.price) * ((Integer) CacheLitresToFillRoute.getInstance().getValue()).intValue();
         // The setting is in cents, so dividing by 100 gives euros per kilometre.
         double costPerKm = ((Integer) CentsPerKm.getInstance().getValue()).intValue() / 100.0;
         saving = fillSaving - (entry.route.getRoute().getLength() - routeData.getTotalLength()) / 1000.0 * costPerKm;
      } else {
         saving = 0.0;
      }

      // Savings under 0.01, including any negative value, show the "no money saving" text instead
      // of an amount.
      section.saving = saving >= 0.01 ? String.format("%.2f\u20ac", Double.valueOf(saving))
              : PoibaseApp.getInstance().getString(R.string.noMoneySaving);

      if (sectionId != R.id.section_petrol_optimum && Math.abs(detourMinutes) <= 3.0 && detourKm <= 0.8) {
         PoibaseApp.getInstance().getString(R.string.withoutDetour);
      } else if (Math.abs(detourKm) >= 1.0) {
         String.format("%dkm", Long.valueOf(Math.round(detourKm)));
      } else {
         String.format("%.1fkm", Double.valueOf(detourKm));
      }

      if (entry.route.getRoute() != null) {
         String.format("in %dkm", Long.valueOf(Math.round(entry.getDistanceAlongRoute() / 1000.0)));
      }

      CampingPoi station = entry.resolveWaypoint();
      String contactValue = station.contact.telephone;
      final int categoryId;
      // The telephone field is read as a category id, and null or empty gives -1. Non-numeric text
      // makes Integer.parseInt throw NumberFormatException out of addSection.
      if (contactValue != null && contactValue.length() > 0) {
         categoryId = Integer.parseInt(station.contact.telephone);
      } else {
         categoryId = -1;
      }

      ImageHolder cached = IconCaches.diskIconCache.get(categoryId);
      // The fetch starts only for a known id that is missing from the disk cache. A cached icon
      // has its bitmap read right away.
      if (categoryId != -1 && cached == null) {
         // load the category and its icon in the background
         (new Thread(new Runnable() {
            @Override
            public final void run() {
               // Categories are synced only when the POI icon cache lacks this id. Each category
               // returned is stored in that cache before the disk cache is asked to load the icon.
               if (IconCaches.poiIconCache.get(categoryId) == null) {
                  PoiRequest request = new PoiRequest();
                  ArrayList ids = new ArrayList<>();
                  ids.add(Integer.valueOf(categoryId));
                  // The single id is formatted as a range string, and catId is set only when that
                  // string is non-empty.
                  String catIds = AppUtils.formatIntRanges(ids);
                  if (!catIds.isEmpty()) {
                     request.catId = catIds;
                  }

                  request.attributes = "all";
                  request.limit = "0";
                  PoibaseApp.getInstance().settings.syncCategories(request, new PoiApiClient.CategoryVisitor() {
                     @Override
                     public final void onCategory(Poi poi) {
                        IconCaches.poiIconCache.put(poi);
                     }

                     @Override
                     public final void onTotal(int total, String message) {
                     }
                  });
               }

               DiskIconCache icons = IconCaches.diskIconCache;
               if (icons.load(categoryId, 1)) {
                  ImageHolder holder = icons.get(categoryId);
                  if (holder != null) {
                     holder.image.getBitmap();
                  }
               }
            }
         })).start();
      } else if (cached != null) {
         cached.image.getBitmap();
      }

      if (entry.priceDate != null) {
         long age = new Date().getTime() - entry.priceDate.getTime();
         long minutes = age / 60000L;
         long hours = age / 3600000L;
         // Integer division splits the age into whole units. The date branch needs more than one
         // whole day, so 47 h of age still falls into the hours branch.
         if (age / 86400000L > 1L) {
            new SimpleDateFormat("dd.MM.yyyy").format(Long.valueOf(entry.priceDate.getTime()));
         } else if (hours >= 1L) {
            PoibaseApp.getInstance().getString(R.string.since);
            String.format(" %dh", Long.valueOf(hours));
         } else {
            PoibaseApp.getInstance().getString(R.string.since);
            String.format(" %d Min.", Long.valueOf(minutes));
         }
      }

      // onResultsReady calls this in the order on-route, cheapest, optimum, so sections keep that
      // order.
      sections.add(section);
   }

   @Override
   public final void showResults(Context context) {
      // Expects PoibaseCarAppService.session to be set, since its surfaceRenderer is passed to the
      // new results screen.
      this.carContext.getScreenManager().push(new SearchResultsScreen(this.carContext.getCarContext(), PoibaseCarAppService.session.surfaceRenderer, "", 9));
   }

   /**
    * Inner class holding one result's station, its entry and the texts prepared by addSection.
    */
   public final class SearchSection {
      public CampingPoi station;
      public PriceParser.PriceEntry entry;
      public String price;
      public String saving;
      public String duration;
      public String label;
   }
}
