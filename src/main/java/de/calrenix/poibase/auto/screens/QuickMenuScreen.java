/*
 * Builds the Android Auto quick menu as a grid whose entries depend on the current state. Home and
 * last destinations are always shown. Next come either route-control entries, when a route is
 * active, or a load-route entry, when more than one saved route file exists. In variant two only,
 * POI category searches follow, limited so the grid holds at most six items. Each click plays the
 * click sound, and most entries first call NavigationScreen.confirmExitNavigation and stop if it
 * returns true. Follow-up screens are pushed for a result handled by ForwardingCallback,
 * ResultDispatcher or ScreenResultRouter, whose mode number selects what happens with that result.
 */
package de.calrenix.poibase.auto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapRoute;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.screens.search.RoutePreviewScreen;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen2;
import de.calrenix.poibase.settings.RouteCalculationSettings;

import app.car.screens.MainMenuScreen;
import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.routing.AppUtils;
import app.routing.LastDestinationDb;
import app.routing.PoiSearchTask;
import app.routing.RouteManager;
import app.routing.RouteManager2;

import java.util.ArrayList;
import java.util.Random;

/**
 * Grid of shortcuts: home, last destinations, route actions and POI categories.
 */
public final class QuickMenuScreen extends RouteSelectionScreen
{
   /**
    * Creating this screen clears the report flag on the shared session, so report mode is off
    * while the quick menu is used.
    */
   public QuickMenuScreen(CarContext carContext)
   {
      super(carContext);
      PoibaseCarAppService.session.reportMode = false;
   }

   /**
    * Rebuilds the whole grid on every call, reading the active route, saved route files and app
    * variant at that moment, so the entries follow state changes whenever the template is
    * requested again.
    */
   @NonNull
   @Override
   public Template onGetTemplate()
   {
      CarContext carContext = getCarContext();
      // List of items to show in the GridTemplate
      ItemList.Builder listBuilder = new ItemList.Builder();

      // The home entry uses only the first location returned by FavoriteStore.getFavorites(1); any
      // further entries in that list are ignored.
      GridItem.Builder homeBuilder = new GridItem.Builder();
      IconCompat iconCompat1 = IconCompat.createWithResource(carContext,
            R.drawable.ic_aa_home);
      CarIcon carIcon1 = new CarIcon.Builder(iconCompat1).build();
      homeBuilder.setImage(carIcon1, 2);
      homeBuilder.setTitle(carContext.getString(R.string.startDestHome));
      homeBuilder.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();
            ArrayList<FavoriteStore.FavoriteLocation> home = FavoriteStore.getFavorites(1);
            // With no home favorite, the click shows a MessageScreen with the alert icon and the
            // aaGoHomeFillInApp text instead of routing.
            if (home.size() == 0)
            {
               getScreenManager().push(
                  new MessageScreen(carContext,
                     carContext.getString(
                        R.string.startDestHome),
                     carContext.getString(
                        R.string.aaGoHomeFillInApp),
                     CarIcon.ALERT,
                     1));
            } else
            {
               if (NavigationScreen.confirmExitNavigation(
                  QuickMenuScreen.this))
               {
                  return;
               }
               // Without a last known location the click does nothing at all: no preview is pushed
               // and no history entry is written.
               if (AppUtils.getLastLocation() != null)
               {
                  // Resets the shared reroute counter before a new route is started.
                  RouteManager.rerouteCount = 0;

                  GeoCoordinate coord = new GeoCoordinate(
                     home.get(0).lat,
                     home.get(0).lon);
                  // Wraps the home coordinates in a CampingPoi, so the preview screen receives the
                  // same kind of object as a searched POI, with the marker icon from
                  // PoiSearchTask.
                  CampingPoi poi = new CampingPoi();
                  poi.longitude = coord.getLongitude();
                  poi.latitude = coord.getLatitude();
                  poi.promoteCategory(PoiSearchTask.createMarkerIcon(carContext));
                  poi.name = home.get(0).name;

                  // pick a random id that is not in use yet
                  Random rand = new Random();
                  // Draws random non-negative ids until one is not yet held by the bitmap cache,
                  // so caching the home POI does not collide with a POI already stored there.
                  int id = Math.abs(rand.nextInt());
                  while (iconcache.IconCaches.bitmapCache.containsPoi(id))
                  {
                     id = Math.abs(rand.nextInt());
                  }

                  poi.poiId = id;

                  iconcache.IconCaches.bitmapCache.cachePoi(poi);

                  // The preview gets the instance read back from the cache by the new id, not the
                  // local object built above.
                  final CampingPoi addedItem = iconcache.IconCaches.bitmapCache.getPoi(poi.poiId);

                  // ForwardingCallback with mode 0 receives whatever the preview screen returns.
                  getScreenManager().pushForResult(
                     new RoutePreviewScreen(carContext,
                        PoibaseCarAppService.session.surfaceRenderer,
                        addedItem.getCoordinate(), addedItem),
                     new ForwardingCallback(QuickMenuScreen.this, 0));
                  // The destination is recorded in the history after the preview is pushed, with
                  // longitude before latitude as createDestination takes them and the current time
                  // in milliseconds.
                  LastDestinationDb lastDestinationDb = new LastDestinationDb(
                     carContext);
                  lastDestinationDb
                     .insertDestination(LastDestinationDb.createDestination(
                           home.get(0).lon,
                        home.get(0).lat, home.get(0).name,
                        System.currentTimeMillis()));
               }
            }
         }
      });
      GridItem item = homeBuilder.build();
      listBuilder.addItem(item);

      GridItem.Builder builder2 = new GridItem.Builder();
      IconCompat iconCompat2 = IconCompat.createWithResource(carContext,
            R.drawable.ic_aa_last_dest);
      CarIcon carIcon2 = new CarIcon.Builder(iconCompat2).build();
      builder2.setImage(carIcon2, 2);
      builder2.setTitle(carContext.getString(R.string.last_destinations));
      builder2.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();
            if (NavigationScreen.confirmExitNavigation(
               QuickMenuScreen.this))
            {
               return;
            }

            // An empty query with mode 3 makes SearchResultsScreen list the last destinations; its
            // result goes to ForwardingCallback mode 0.
            getScreenManager().pushForResult(
               new SearchResultsScreen(carContext,
                  PoibaseCarAppService.session.surfaceRenderer,
                  "", 3),
               new ForwardingCallback(QuickMenuScreen.this, 0));
         }
      });
      GridItem item2 = builder2.build();
      listBuilder.addItem(item2);

      // Starts at 3 although only two items exist so far: the park-and-pause entry added later is
      // counted in advance, because it does not increment the counter. For example, an active
      // route with a leg gives 3+1+1=5, and eat-and-drink raises it to 6. The grid then holds
      // home, last destinations, cancel waypoint, exit, park and eat, and both optional categories
      // are skipped.
      int numItems = 3;
      MapRoute route = RouteManager.getActiveMapRoute();
      if(route != null)
      {
         // Cancel-next-waypoint appears only when RouteManager2 finds a leg for the active route;
         // otherwise only the exit entry is added.
         if(RouteManager2.findLegForRoute(RouteManager.getActiveMapRoute().getRoute()) != null)
         {
            GridItem.Builder homeBuilder2 = new GridItem.Builder();
            IconCompat iconCompat = IconCompat.createWithResource(carContext,
               R.drawable.ic_aa_remove_next_wp);
            CarIcon carIcon = new CarIcon.Builder(iconCompat).build();
            homeBuilder2.setImage(carIcon, 2);
            homeBuilder2.setTitle(
               carContext.getString(R.string.cancelNextWaypoint));
            homeBuilder2.setOnClickListener(new OnClickListener()
            {
               @Override
               public void onClick()
               {
                  NavigationHelper.playClickSound();
                  // Recalculates the route and closes the quick menu right away, without asking
                  // for confirmation.
                  RouteManager2.recalculateRoute(carContext);
                  finish();
               }
            });
            GridItem gridItem = homeBuilder2.build();
            listBuilder.addItem(gridItem);
            ++numItems;
         }

         // The exit entry is added whenever a route is active, whether or not a waypoint leg
         // exists.
         GridItem.Builder homeBuilder2 = new GridItem.Builder();
         IconCompat iconCompat = IconCompat.createWithResource(carContext,
            R.drawable.ic_aa_remove_next_wp);
         CarIcon carIcon = new CarIcon.Builder(iconCompat).build();
         homeBuilder2.setImage(carIcon, 2);
         homeBuilder2.setTitle(
            carContext.getString(R.string.aaExitNavigation));
         homeBuilder2.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick()
            {
               NavigationHelper.playClickSound();
               // Ends the navigation session through RouteManager and closes this screen; no
               // confirmation step comes first.
               RouteManager.resetSession(carContext, true, true,
                  true, null);
               finish();
            }
         });
         GridItem gridItem = homeBuilder2.build();
         listBuilder.addItem(gridItem);
         ++numItems;
      }
      else
      {
         // check if there are saved route files
         RouteCalculationSettings.IterateRoutes iterateRoutes = new RouteCalculationSettings.IterateRoutes();
         int n = iterateRoutes.routeFiles.size();
         // The load entry needs at least two saved route files; with exactly one, no entry is
         // shown.
         if(n > 1)
         {
            GridItem.Builder homeBuilder2 = new GridItem.Builder();
            IconCompat iconCompat = IconCompat.createWithResource(carContext,
               R.drawable.ic_load);
            CarIcon carIcon = new CarIcon.Builder(iconCompat).build();
            homeBuilder2.setImage(carIcon, 2);
            homeBuilder2.setTitle(
               carContext.getString(R.string.loadRoute));
            homeBuilder2.setOnClickListener(new OnClickListener()
            {
               @Override
               public void onClick()
               {
                  NavigationHelper.playClickSound();
                  // ResultDispatcher mode 0 means an Integer result of 1 makes this screen also
                  // set result 1 and finish, passing the outcome up the stack.
                  getScreenManager().pushForResult(
                     new SearchResultsScreen2(carContext,
                        PoibaseCarAppService.session.surfaceRenderer),
                     new ResultDispatcher(QuickMenuScreen.this, 0));
               }
            });
            GridItem gridItem = homeBuilder2.build();
            listBuilder.addItem(gridItem);
            ++numItems;
         }
      }

      // In variant two, park-and-pause and eat-and-drink are always added; stay-for-night and
      // shopping only fill the slots still free below six.
      if(AppUtils.isVariantTwo())
      {
         GridItem.Builder builder3 = new GridItem.Builder();
         IconCompat iconCompat3 = IconCompat.createWithResource(carContext,
               R.drawable.ic_aa_park_rast);
         CarIcon carIcon3 = new CarIcon.Builder(iconCompat3).build();
         builder3.setImage(carIcon3, 2);
         builder3.setTitle(carContext.getString(R.string.parkAndPause));
         builder3.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick()
            {
               NavigationHelper.playClickSound();

               if (NavigationScreen.confirmExitNavigation(
                  QuickMenuScreen.this))
               {
                  return;
               }

               // SearchResultsScreen mode 5 lists park-and-pause POIs; the result goes to
               // ForwardingCallback mode 1.
               getScreenManager().pushForResult(
                  new SearchResultsScreen(carContext,
                     PoibaseCarAppService.session.surfaceRenderer,
                     "", 5), new ForwardingCallback(
                     QuickMenuScreen.this, 1));
            }
         });
         GridItem item3 = builder3.build();
         listBuilder.addItem(item3);

         GridItem.Builder builder4 = new GridItem.Builder();
         IconCompat iconCompat4 = IconCompat.createWithResource(carContext,
               R.drawable.ic_aa_eat_drink);
         CarIcon carIcon4 = new CarIcon.Builder(iconCompat4).build();
         builder4.setImage(carIcon4, 2);
         builder4.setTitle(carContext.getString(R.string.eatAndDrink));
         builder4.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick()
            {
               NavigationHelper.playClickSound();
               if (NavigationScreen.confirmExitNavigation(
                  QuickMenuScreen.this))
               {
                  return;
               }
               // Mode 6 lists food POIs; ScreenResultRouter mode 0 passes the result to this
               // screen's onRouteResult.
               getScreenManager().pushForResult(
                  new SearchResultsScreen(carContext,
                     PoibaseCarAppService.session.surfaceRenderer,
                     "", 6), new ScreenResultRouter(QuickMenuScreen.this, 0));
            }
         });
         GridItem item4 = builder4.build();
         listBuilder.addItem(item4);
         ++ numItems;

         // Checked again after eat-and-drink is counted. With no route and at most one route file,
         // the count is 4 here, so stay-for-night makes it 5 and shopping makes it 6.
         if(numItems < 6)
         {
            GridItem.Builder builder5 = new GridItem.Builder();
            IconCompat iconCompat5 = IconCompat
                  .createWithResource(carContext,
                        R.drawable.ic_aa_stay_for_night);
            CarIcon carIcon5 = new CarIcon.Builder(iconCompat5).build();
            builder5.setImage(carIcon5, 2);
            builder5.setTitle(carContext.getString(R.string.stayForNight));
            builder5.setOnClickListener(new OnClickListener()
            {
               @Override
               public void onClick()
               {
                  NavigationHelper.playClickSound();
                  if (NavigationScreen.confirmExitNavigation(
                     QuickMenuScreen.this))
                  {
                     return;
                  }
                  getScreenManager().pushForResult(
                     new SearchResultsScreen(carContext,
                        PoibaseCarAppService.session.surfaceRenderer,
                        "", 7), new ForwardingCallback(
                        QuickMenuScreen.this, 1));
               }
            });
            GridItem item5 = builder5.build();
            listBuilder.addItem(item5);
            ++ numItems;
         }

         // Re-tested after the stay-for-night step, so shopping is dropped when that entry filled
         // the sixth slot.
         if(numItems < 6)
         {
            GridItem.Builder builder6 = new GridItem.Builder();
            IconCompat iconCompat6 = IconCompat.createWithResource(carContext,
                  R.drawable.ic_aa_shopping);
            CarIcon carIcon6 = new CarIcon.Builder(iconCompat6).build();
            builder6.setImage(carIcon6, 2);
            builder6.setTitle(carContext.getString(R.string.shopping));
            builder6.setOnClickListener(new OnClickListener()
            {
               @Override
               public void onClick()
               {
                  NavigationHelper.playClickSound();
                  if (NavigationScreen.confirmExitNavigation(
                     QuickMenuScreen.this))
                  {
                     return;
                  }
                  // ResultDispatcher mode 1 passes the shopping result to this screen's
                  // onRouteResult.
                  getScreenManager().pushForResult(
                     new SearchResultsScreen(carContext,
                        PoibaseCarAppService.session.surfaceRenderer,
                        "", 8), new ResultDispatcher(
                        QuickMenuScreen.this, 1));
               }
            });
            GridItem item6 = builder6.build();
            listBuilder.addItem(item6);
            ++numItems;
         }
      }

      GridTemplate.Builder b = new GridTemplate.Builder();
      b.setHeaderAction(Action.APP_ICON);
      b.setSingleList(listBuilder.build());
      b.setTitle("Quick Menu");
      ActionStrip.Builder actionStripBuilder = new ActionStrip.Builder();
      // Settings sit in the action strip rather than the grid, so the grid count above does not
      // include them.
      final Action.Builder btnSettings = new Action.Builder();
      {
         IconCompat iconCompat7 = IconCompat.createWithResource(carContext,
               R.drawable.ic_settings);
         CarIcon next = new CarIcon.Builder(iconCompat7).build();
         btnSettings.setIcon(next);
         btnSettings.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick()
            {
               NavigationHelper.playClickSound();
               // MainMenuScreen is pushed with a DismissListener to receive its result.
               getScreenManager().pushForResult(new MainMenuScreen(carContext),
                  new DismissListener());
            }
         });
         actionStripBuilder.addAction(btnSettings.build());
      }
      b.setActionStrip(actionStripBuilder.build());

      // This call replaces the app icon header action set above, so the header shows the back
      // action.
      b.setHeaderAction(Action.BACK);
      return b.build();
   }
}
