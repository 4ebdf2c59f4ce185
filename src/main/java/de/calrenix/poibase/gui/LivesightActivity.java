/*
 * Hosts a HERE SDK composite fragment with a map and AR controller, and overlays POI markers
 * through a MapPoiController whose tiles are reloaded as the position changes. The map engine
 * initialises asynchronously in onCreate, so map, arController and liveSightOverlay stay null
 * until its callback succeeds, and later lifecycle methods check for that. onStart binds to
 * PoiwarnerService. On connect the activity registers itself as the service's position listener
 * and pushes a starting location, and onStop undoes this and unbinds. Position callbacks from the
 * service reload overlay tiles only after the device has moved at least one metre.
 */
package de.calrenix.poibase.gui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.here.android.mpa.ar.ARController;
import com.here.android.mpa.ar.AndroidXCompositeFragment;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.RouteManager;
import app.routing.AppUtils;

import java.lang.ref.WeakReference;

public class LivesightActivity extends BaseMapActivity implements PoiwarnerService.LocationUpdateListener
{

   public ARController arController;

   public MapPoiController liveSightOverlay;

   public Map map;

   public AndroidXCompositeFragment compositeFragment = null;

   public Location lastLocation;

   public PoiwarnerService.ServiceBinder poiwarnerBinder;
   public boolean serviceBound;

   public final ServiceConnection serviceConnection = new ServiceConnection()
   {
      @Override
      public final void onServiceConnected(ComponentName className, IBinder binder)
      {
         poiwarnerBinder = (PoiwarnerService.ServiceBinder) binder;

         // The connection, listener and activity are registered under the service's shared lock,
         // the same lock onStop takes to remove them.
         synchronized (PoiwarnerService.stateLock)
         {
            poiwarnerBinder.addConnection(this);
            poiwarnerBinder.getService().autoPositionListener = LivesightActivity.this;
            poiwarnerBinder.registerActivity(LivesightActivity.this);
         }
         
         // Seeds the service with a starting position: the last known device location, else the
         // map centre if the engine has finished; with neither, nothing is sent.
         GeoCoordinate gc = null;
         Location loc = AppUtils.getLastLocation();
         if (loc != null)
         {
            gc = new GeoCoordinate(loc.getLatitude(), loc.getLongitude());
         }
         else if (map != null)
         {
            gc = map.getCenter();
         }
         if (gc != null)
         {
            // The chosen coordinate is rebuilt as a Location because processLocation takes one;
            // only latitude and longitude are set.
            loc = new Location("centerlocator");
            loc.setLatitude(gc.getLatitude());
            loc.setLongitude(gc.getLongitude());
            poiwarnerBinder.getService().processLocation(loc);
         }

         // Set only after registration has run; onStop's lock-guarded cleanup depends on this
         // flag.
         serviceBound = true;
      }

      @Override
      public final void onServiceDisconnected(ComponentName className)
      {
         serviceBound = false;
      }
   };

   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      PoibaseApp.getInstance().initializeApp(this, false);

      setContentView(R.layout.livesight_activity);
      compositeFragment = (AndroidXCompositeFragment) getSupportFragmentManager().findFragmentById(R.id.compositeFragment);
      if (compositeFragment != null)
      {
         // Everything that needs the map is built inside this callback, because the engine may
         // finish after onCreate returns.
         compositeFragment.init(error ->
         {
            if (error == OnEngineInitListener.Error.NONE)
            {
               // get a handle from composite fragment
               map = compositeFragment.getMap();

               // Get AR Overlay
               liveSightOverlay = new MapPoiController(this, map, null, false);
               liveSightOverlay.updateOfflineToggle();
               liveSightOverlay.framesBetweenClick = 50;

               arController = compositeFragment.getARController();

               // The overlay gets only a weak reference to the controller, and onPause swaps it
               // for an empty one.
               liveSightOverlay.arControllerRef = new WeakReference<>(arController);

               arController.setUseDownIconsOnMap(true);

               // Centring happens before the first tile load, so that load covers the area around
               // the service's last fix.
               if (PoiwarnerService.lastLocation != null)
               {
                  map.setCenter(new GeoCoordinate(PoiwarnerService.lastLocation.getLatitude(), PoiwarnerService.lastLocation.getLongitude(), 0), Map.Animation.NONE);
               }

               liveSightOverlay.loadTiles(map.getBoundingBox());
               arController.start();

               // Half a second after the AR controller starts, the layout and the fragment view
               // are invalidated so they redraw.
               new Handler().postDelayed(() ->
               {
                  ((FrameLayout) findViewById(R.id.compositeLayout)).postInvalidate();
                  if (compositeFragment.getView() != null)
                  {
                     compositeFragment.getView().postInvalidate();
                  }
               }, 500);

            }
            else
            {
               Log.e("LivesightActivity", "Map engine initialisation failed: " + error.name());
            }
         });
      }
      // The keep-screen-on flag is set even when the fragment is missing or engine initialisation
      // fails.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   @Override
   public final void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);
      // Stores the new intent, so later getIntent() calls return it instead of the intent that
      // first started the activity.
      setIntent(intent);
   }

   @Override
   public final void onPause()
   {
      super.onPause();
      // The overlay goes to the map holder before its controller reference is cleared and the
      // holder's target is reset to null; it can still be null if the engine never initialised.
      PoibaseApp.getInstance().mapHolder.applyTarget(liveSightOverlay);
      if (liveSightOverlay != null)
         liveSightOverlay.arControllerRef = new WeakReference<>(null);

      PoibaseApp.getInstance().mapHolder.setTarget(null);
   }

   @Override
   public final void onResume()
   {
      // Both checks are needed because onResume can run before the engine callback has built the
      // map and overlay.
      super.onResume();
      if (liveSightOverlay != null)
         liveSightOverlay.updateOfflineToggle();

      if (map != null && liveSightOverlay != null)
         liveSightOverlay.loadTiles(map.getBoundingBox());
   }

   @Override
   public final void onStart()
   {
      super.onStart();
      Intent intent = new Intent(this, PoiwarnerService.class);
      // BIND_AUTO_CREATE starts the service if it is not running; the connection callback finishes
      // the setup.
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
   }

   @Override
   public final void onStop()
   {
      super.onStop();

      // Cleanup runs only if the connection completed, and the service's listener fields are
      // cleared only when removeConnection returns true.
      if (serviceBound)
      {
         synchronized (PoiwarnerService.stateLock)
         {
            if (poiwarnerBinder.removeConnection(serviceConnection))
            {
               poiwarnerBinder.getService().autoPositionListener = null;
               poiwarnerBinder.getService().poiHandler = null;
               poiwarnerBinder.getService().autoWarningListener = null;
            }
         }
         serviceBound = false;
         poiwarnerBinder = null;
      }
      if (serviceConnection != null)
      {
         unbindService(serviceConnection);
      }

   }

   @Override
   public final boolean isSightEnabled()
   {
      return true;
   }

   /**
    * Callback for handling when service detects a new position
    */
   @Override
   public final void updateLocation(Location loc, RoadElement me, RouteManager.RouteElementRef routeCallback)
   {
      // Distance is measured from the last accepted fix, so small steps add up: fixes 0.6 m apart
      // skip the second but accept the third, 1.2 m from the first.
      boolean skipUpdate = false;
      if (loc != null)
      {
         if (lastLocation != null)
         {
            if (loc.distanceTo(lastLocation) < 1.0f)
               skipUpdate = true;

         }

         if (!skipUpdate)
         {
            lastLocation = loc;

            if (liveSightOverlay != null && map != null)
            {
               // Tiles are loaded for the map's current visible box, not for an area around loc.
               final GeoBoundingBox boundingBox = map.getBoundingBox();
               liveSightOverlay.loadTiles(boundingBox);
            }
         }
      }
   }
}
