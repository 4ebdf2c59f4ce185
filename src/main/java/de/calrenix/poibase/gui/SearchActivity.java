/*
 * Drives the map search screen: a typed place is geocoded into the shared static searchPosition,
 * and a POI search then runs around it through a retained task fragment. onCreate builds the
 * location client and the form and task fragments and starts map init, whose listener fills map.
 * searchPlace holds the single-permit searchLock while a geocode is pending. scheduleSearch waits
 * for that lock on a worker thread and then runs startSearch2 on the UI thread, which executes a
 * PoiSearchTask whose results return through onResults.
 */
package de.calrenix.poibase.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.outline.b1_2;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapCircle;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.Request;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.SearchRequest;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import app.camera.CategoryCache;
import app.poi.data.FavoriteStore;
import app.poi.data.Preferences;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.ChoiceDialogBuilder;
import app.routing.PoiSearchTask;
import app.routing.RouteManager;
import app.ui2.BackgroundModeListener;
import app.ui2.NavigationListeners;
import app.ui2.RetainedTaskFragment;
import app.ui2.SearchBarUpdater;

import java.nio.charset.StandardCharsets;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import geo.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Activity handling address searches and POI searches.
 */
public class SearchActivity extends BaseActivity implements PoiSearchTask.SearchTaskCallbacks,
    SearchFormFragment.SearchFormFragmentCallbacks, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, SearchActivityBarFragment.OnSearchActivityBarViewCreatedListener {

  /**
   * Route currently drawn on the map; resetRoute replaces it with the one RouteManager reports as
   * active.
   */
  public MapRoute route = null;
  /**
   * Holds the transit markers that RouteManager adds for the route; created on first use in
   * resetRoute and emptied when the route is removed.
   */
  public MapContainer mapContainer;
  public AndroidXMapFragment mapFragment = null;
  /**
   * Radius handed to each PoiSearchTask; stays 5000 until the form calls setSearchRadius. At 0 or
   * less, startSearch and focus loss skip place geocoding, and a geocode without matches still
   * starts a requested search.
   */
  public int searchRadius = 5000;
  /**
   * True from startSearch until startSearch2 runs; a geocode that finishes while it is set
   * schedules the POI search itself. onResume clears it.
   */
  public boolean searchRequested = false;
  /**
   * Single permit held while a place geocode is in flight, so that a scheduled POI search waits
   * for the resolved searchPosition.
   */
  public final Semaphore searchLock = new Semaphore(1);
  /**
   * Retained fragment found or added in onCreate; onResults opens results through its
   * taskController.
   */
  public RetainedTaskFragment searchTask;
  public GoogleApiClient positioning;
  public SearchFormFragment searchForm;
  /**
   * Set by the favorites toggle, and only when the favorites store is non-empty; copied into each
   * PoiSearchTask as showFavorites.
   */
  public boolean favoritesOnly = false;
  // Keep a static reference to the main GeoPoint of the search session
  public static GeoPoint searchPosition = null;
  /**
   * Null until EngineInitListener succeeds; most map work in this class checks it first.
   */
  public Map map;
  /**
   * Static like searchPosition, so the circle and marker outlive a single activity instance; the
   * form reaches them through the setter and getter callbacks.
   */
  public static MapCircle circle;
  public static MapMarker marker;

  /**
   * Called when the activity is first created. *
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Preferences.load();

    setContentView(R.layout.search_activity);

    // Connect to position provider
    synchronized (this) {
      // This activity is both the connection and the failure callback, so onConnected or
      // onConnectionFailed later fills an unset searchPosition.
      GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
      builder.addConnectionCallbacks(this);
      builder.addOnConnectionFailedListener(this);
      builder.addApi(LocationServices.API);
      positioning = builder.build();
      positioning.connect();
    }

    // Initialize Fragments
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    searchForm = new SearchFormFragment();
    ft.replace(R.id.searchformframe, searchForm);

    // The retained fragment is added only once. If it already exists, the searchTask field refers
    // to the existing fragment; startSearch2 looks the fragment up by tag.
    searchTask = (RetainedTaskFragment) fm.findFragmentByTag("search_task_fragment");
    if (searchTask == null) {
      searchTask = new RetainedTaskFragment();
      ft.add(searchTask, "search_task_fragment");
    }
    ft.commit();

    // The map fragment comes from the support fragment manager, while the form and task fragments
    // above use the framework manager.
    mapFragment = (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

    if (mapFragment != null) {
      // Engine init is asynchronous; EngineInitListener sets map and draws the route once it
      // completes.
      mapFragment.init(PoibaseApp.createMapContext(this), new EngineInitListener(this));
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so later getIntent calls see it instead of the one that first started
    // the activity.
    setIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.itemSearch) {
      // The menu item skips place geocoding and runs the POI search at once with the current
      // searchPosition.
      startSearch2();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Only a connected client is disconnected; onResume connects it again.
    if (positioning.isConnected()) {
      positioning.disconnect();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    positioning.connect();
    // Drops any request left from before the pause, so a late geocode result does not start a POI
    // search by itself.
    searchRequested = false;
    // Redraws whatever route RouteManager reports as active now.
    resetRoute();

    // With the abstractBit262144 flag set, the screen is kept on only while AppUtils.isPlugged
    // returns true; without the flag it is kept on in every case.
    if (AppSettings.abstractBit262144.isFlagSet()) {
      if (AppUtils.isPlugged(this)) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    bindToggleButtons(this);

    // A result screen still marked active is brought back; FLAG_ACTIVITY_CLEAR_TOP reuses an
    // instance already in the task instead of stacking a new one.
    if (SearchResultActivity.active) {
      Intent i = new Intent(this, SearchResultActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
    }
  }

  /**
   * The parent is the lookup root for the two toggles, either this Activity or the search bar
   * fragment's View; any other type fails the View cast. The aimer and the text fields are always
   * looked up in the activity.
   */
  public void bindToggleButtons(final Object parent) {
    final ImageView aimer = (ImageView) findViewById(R.id.aimer);
    final EditText poiName = (EditText) findViewById(R.id.editPoiName);
    final AutoCompleteTextView place = (AutoCompleteTextView) findViewById(R.id.editPlace);

    ToggleButton setcenter;
    ToggleButton showfavorites;
    if (parent instanceof Activity) {
      setcenter = (ToggleButton) ((Activity) parent).findViewById(R.id.setcenter);
      showfavorites = (ToggleButton) ((Activity) parent).findViewById(R.id.showfavorites);
    } else {
      setcenter = (ToggleButton) ((View) parent).findViewById(R.id.setcenter);
      showfavorites = (ToggleButton) ((View) parent).findViewById(R.id.showfavorites);
    }

    if (setcenter != null) {
      setcenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Checked means the center is picked by moving the map: old map objects and
          // searchPosition are cleared and the crosshair shown.
          if (isChecked) {
            searchForm.removeMapObjects();
            searchPosition = null;
            if (aimer != null) aimer.setVisibility(View.VISIBLE);
          } else {
            if (aimer != null) aimer.setVisibility(View.INVISIBLE);
            // Unchecking fixes the current map center as the search position, unless a position
            // was set in the meantime.
            if (map != null && searchPosition == null) {
              searchPosition = new GeoPoint(map.getCenter());
            }

            /* Update the radius circle etc. */
            searchForm.updateRadiusCircle();
            // Empties the place field and marks the position as picked on the map through its
            // hint.
            place.setHint("[" + getString(R.string.position_on_map) + "]");
            place.setText("");
          }
        }
      });
    }

    if (showfavorites != null) {
      // The listener is detached before restoring favoritesOnly, so the restore does not run the
      // handler and show a toast.
      showfavorites.setOnCheckedChangeListener(null);
      showfavorites.setChecked(favoritesOnly);
      showfavorites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            // Turning the filter on with an empty favorites store leaves favoritesOnly false and
            // shows an info dialog instead of the toast.
            if (FavoriteStore.getFavoritePoiIds().size() > 0) {
              favoritesOnly = true;
              Toast.makeText(SearchActivity.this, R.string.search_in_favorites_only, Toast.LENGTH_LONG).show();
            } else {
              favoritesOnly = false;
              AppUtils.showInfoDialogOnMain(getString(R.string.favorites_empty));
            }
          } else {
            favoritesOnly = false;
            Toast.makeText(SearchActivity.this, R.string.deactivated_search_in_favorites, Toast.LENGTH_LONG).show();
          }
        }
      });
    }
  }

  /**
   * A new thread keeps the wait off the UI thread. It waits up to 6000 ms for searchLock and
   * releases it at once when acquired, so a pending geocode normally finishes first. After a
   * timeout or an interrupt the search still goes ahead.
   */
  public void scheduleSearch() {
    new Thread() {
      public void run() {
        try {
          if (searchLock.tryAcquire(6000, TimeUnit.MILLISECONDS)) {
            searchLock.release();
          }
        } catch (InterruptedException e) {
          // ignored, the search starts anyway
        }

        // At level 4 the selections are synchronized only in the camping version.
        if (CampingInfoFilters.instance.filterState.level != 4) {
          // Selections are synced on this worker thread before startSearch2 reads
          // SearchFormFragment.selections.
          SearchFormFragment.selections.syncPremium();
        } else {
          if (AppUtils.isCampingVersion()) {
            SearchFormFragment.selections.syncPremium();
          }
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            startSearch2();
          }
        });
      }
    }.start();
  }

  @TargetApi(Build.VERSION_CODES.M)
  public boolean updateCurrentLocation() {
    boolean locationFound;
    if (positioning.isConnected()) {
      Location lastKnownLocation = null;

      // With a pending waypoint, the location cached by SearchMenuActivity is used instead of the
      // service's best location.
      if (RouteListAdapter2.hasPendingWaypoint()) {
        lastKnownLocation = SearchMenuActivity.lastKnownLocation;
      } else {
        lastKnownLocation = PoiwarnerService.getBestLocation();
      }
      if (lastKnownLocation != null) {
        // Overwrites any earlier searchPosition, including one resolved by geocoding.
        SearchActivity.searchPosition = new GeoPoint(
            lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()
        );
        locationFound = true;
      } else {
        locationFound = false;
      }
    } else {
      locationFound = false;
    }
    if (SearchActivity.searchPosition == null && map != null) {
      SearchActivity.searchPosition = new GeoPoint(map.getCenter());
    }
    return locationFound;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Handler to search a user-defined location on the map after the
   * search input is received from the user
   */
  public void searchPlace(final String placeName, final Request.Connectivity connectivity) {
    // Before the map is ready nothing happens. A blank place or the current-position label only
    // refreshes the position from location instead of geocoding.
    if (map != null) {
      if (placeName != null && placeName.length() != 0 && !placeName.equals(getString(R.string.str_searchactivity_curpos))) {
        // Takes over the permit: when it is already held, one release followed by a second
        // tryAcquire claims it for this geocode.
        if (!searchLock.tryAcquire()) {
          searchLock.release();
          searchLock.tryAcquire();
        }
        runOnUiThread(new Runnable() {
          public void run() {
            // Posted to the UI thread because searchPlace is also called again from search
            // callbacks.
            showProgress(true);
          }
        });

        SearchRequest request = new SearchRequest(placeName);
        request.setConnectivity(connectivity);

        if (map != null) {
          request.setSearchCenter(map.getCenter());
        } else {
          request.setSearchCenter(new GeoCoordinate(90, 0.0));
        }
        // Asks for at most 5 candidates around the current map center.
        request.setCollectionSize(5);

        // The code returned by execute also goes through handleSearchError, so a request that
        // fails to start releases the lock or retries offline just as a failed completion does.
        handleSearchError(request.execute(new SearchTask(this) {
          @Override
          public void onCompleted(Object results, ErrorCode errorCode) {
            final SearchActivity activity = SearchActivity.this;
            DiscoveryResultPage resultPage = (DiscoveryResultPage) results;
            try {
              // handleSearchError has already dealt with a failure (lock release or offline
              // retry), so only successful pages are processed below.
              if (activity.handleSearchError(errorCode, placeName, connectivity)) {
                errorCode.toString();
              } else {
                final List<PlaceLink> placeList = resultPage.getPlaceLinks();
                if (placeList != null && resultPage.getPlaceLinks().size() != 0) {
                  // One match becomes searchPosition directly; the circle is redrawn, a requested
                  // POI search is scheduled, and the lock is released so the scheduled thread's
                  // wait succeeds at once.
                  if (resultPage.getPlaceLinks().size() == 1) {
                    SearchActivity.searchPosition = new GeoPoint(resultPage.getPlaceLinks().get(0).getPosition());
                    activity.searchForm.updateRadiusCircle();

                    if (activity.searchRequested) {
                      activity.scheduleSearch();
                    }
                    activity.searchLock.release();
                  } else {
                    // Several matches open a choice dialog of vicinities with HTML breaks turned
                    // into commas, for example "Main St<br/>Springfield" becomes "Main St,
                    // Springfield". The lock stays held here; PlaceLinkClickListener and
                    // SearchCancelListener handle the pick or the cancel.
                    AlertDialog.Builder b = new ChoiceDialogBuilder(activity);
                    final List<String> placeNames = new ArrayList<String>();

                    for (PlaceLink place : resultPage.getPlaceLinks()) {
                      placeNames.add(place.getVicinity().replace("<br/>", ", "));
                    }
                    b.setTitle(R.string.selection)
                        .setItems(placeNames.toArray(new String[placeNames.size()]), new PlaceLinkClickListener(this, resultPage))
                        .setOnCancelListener(new SearchCancelListener(this));
                    if (!activity.isFinishing()) {
                      b.create();
                      b.show();
                    }
                  }
                } else {
                  // No matches: with a radius of 0 or less a requested search still runs;
                  // otherwise a not-found toast is shown. The lock is released in both cases.
                  if (activity.searchRequested && activity.searchRadius <= 0) {
                    activity.scheduleSearch();
                  } else {
                    activity.runOnUiThread(new PositionNotFoundToast(this));
                  }
                  activity.searchLock.release();
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              // Releasing here lets a waiting scheduleSearch proceed even after an unexpected
              // exception.
              activity.searchLock.release();
            } finally {
              // Runs on every exit path of the callback, success or failure.
              activity.runOnUiThread(new SearchSetBusyRunnable(this));
            }
          }
        }), placeName, connectivity);
      } else {
        // Blank or current-position input refreshes the location and circle instead of geocoding.
        updateCurrentLocation();
        searchForm.updateRadiusCircle();
      }
    }
  }

  /**
   * Returns true for every code other than NONE. A failed offline request releases the lock and
   * shows a toast. Network, unknown and not-allowed errors retry offline with PRO access by calling
   * searchPlace again; without it, the lock is released.
   */
  public boolean handleSearchError(ErrorCode errorCode, final String text,
                                   final Request.Connectivity connectivity) {
    // failed is returned unchanged; the branches below only decide how the lock and the progress
    // indicator are cleared.
    final boolean failed = errorCode != ErrorCode.NONE;
    final Activity activity = this;

    if (failed) {
      errorCode.name();
      // A failed offline request ends the attempt, which also keeps the offline retry below from
      // repeating without end.
      if (connectivity == Request.Connectivity.OFFLINE) {
        searchLock.release();
        this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showProgress(false);
            Toast.makeText(activity, getString(R.string.str_searchactivity_posnotfound), Toast.LENGTH_LONG).show();
          }
        });
      } else if (errorCode == ErrorCode.NETWORK_COMMUNICATION || errorCode == ErrorCode.NETWORK_REQUIRED ||
          errorCode == ErrorCode.UNKNOWN || errorCode == ErrorCode.OPERATION_NOT_ALLOWED) {
        if (AppUtils.hasProAccess()) {
          this.runOnUiThread(new OfflineSearchToast());
          // The retry re-enters searchPlace, which takes over the lock again, so it is not
          // released in this branch.
          searchPlace(text, Request.Connectivity.OFFLINE);
        } else {
          searchLock.release();
          this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showProgress(false);
              Toast.makeText(activity, getString(R.string.searchNeedsPROPlus), Toast.LENGTH_LONG).show();
            }
          });
        }
      } else {
        // Any other error code ends the attempt with the same not-found toast as an offline
        // failure.
        searchLock.release();
        this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showProgress(false);
            Toast.makeText(activity, getString(R.string.str_searchactivity_posnotfound), Toast.LENGTH_LONG).show();
          }
        });
      }
    }
    return failed;
  }

  /**
   * Handler that's called when the search button is pressed
   * Invokes a search for the place text as a location name if the place input has focus
   */
  @Override
  public void startSearch() {
    // Marks that a POI search should follow; a geocode started below schedules it once
    // searchPosition is known.
    searchRequested = true;
    final AutoCompleteTextView place = (AutoCompleteTextView) findViewById(R.id.editPlace);

    // Geocoding happens here only while the place field has focus and text; unfocused text was
    // already geocoded by its focus listener.
    if (searchRadius > 0 && place.hasFocus() && place.getText() != null && place.getText().length() > 0) {
      searchPlace(place.getText().toString().trim(), Request.Connectivity.DEFAULT);
    } else {
      scheduleSearch();
    }
  }

  /**
   * Runs the POI search on the UI thread with the current form state. The retained fragment's task
   * is used for the first run, and a fresh PoiSearchTask replaces it whenever the started flag
   * shows it already ran.
   */
  public void startSearch2() {
    // Cleared so that a later geocode result does not start another search.
    searchRequested = false;
    // Looked up by tag instead of through the searchTask field; onCreate's transaction adds it
    // under this tag.
    RetainedTaskFragment taskFragment = (RetainedTaskFragment) getFragmentManager().findFragmentByTag("search_task_fragment");
    final EditText poiName = ((EditText) findViewById(R.id.editPoiName));
    final EditText place = ((EditText) findViewById(R.id.editPlace));
    final ToggleButton categories = (ToggleButton) findViewById(R.id.select_categories);

    b1_2.r(CampingInfoFilters.instance.filterState.level);

    // Without both text fields no search is started.
    if (poiName != null && place != null) {
      poiName.clearFocus();
      place.clearFocus();

      String poiNameText = poiName.getText().toString().trim();
      String placeText = place.getText().toString();

      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(poiName.getWindowToken(), 0);
      imm.hideSoftInputFromWindow(place.getWindowToken(), 0);

      // Online POI searches get the name URL-encoded as UTF-8, for example "café bar" becomes
      // "caf%C3%A9+bar"; offline searches keep the raw text.
      if (!OnlineOffline.getInstance().isOfflinePois()) {
        try {
          poiNameText = URLEncoder.encode(poiNameText, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
          // ignored, the unencoded text is used
        }
      }

      CategoryCache filter = null;

      // The category filter applies when the categories toggle is on, and in every case when the
      // filter level is not 4.
      if (categories != null && categories.isChecked()) {
        filter = SearchFormFragment.selections;
      }

      if (CampingInfoFilters.instance.filterState.level != 4) {
        filter = SearchFormFragment.selections;
      }

      if (filter != null) {
        filter.toCsv();
      }

      // True except at level 4 in a non-camping version; passed on as searchByName.
      boolean campingSearch = CampingInfoFilters.instance.filterState.level != 4 || AppUtils.isCampingVersion();
      if (taskFragment.started) {
        taskFragment.taskController = new PoiSearchTask(taskFragment.getActivity());
      }
      PoiSearchTask task = taskFragment.taskController;
      task.category = poiNameText;
      task.searchAround = false;
      task.searchByName = campingSearch;
      task.showFavorites = favoritesOnly;
      task.filter = filter;
      task.radius = searchRadius;
      task.execute(new Void[0]);
      // Set after execute, so the next call builds a new task.
      taskFragment.started = true;
    }
  }

  @Override
  public void useCurrentLocation() {
    // Empties the place text and reports through its hint whether a location was found; the circle
    // is redrawn only on success.
    final TextView place = (AutoCompleteTextView) findViewById(R.id.editPlace);

    place.setText("");

    if (!updateCurrentLocation()) {
      place.setHint(getString(R.string.str_searchactivity_nogps));
    } else {
      place.setHint(getString(R.string.str_searchactivity_curpos));
      searchForm.updateRadiusCircle();
    }
  }

  @Override
  public void setMarker(MapMarker marker) {
    // Writes the static marker shared by all instances of this activity.
    SearchActivity.marker = marker;
  }

  @Override
  public MapMarker getMarker() {
    return marker;
  }

  @Override
  public void setSearchRadius(int searchRadius) {
    this.searchRadius = searchRadius;
  }

  @Override
  public void setCircle(MapCircle circle) {
    SearchActivity.circle = circle;
  }

  /**
   * Returns the same static searchPosition as getPosition, which is null until a location, map
   * center or place has been set.
   */
  @Override
  public GeoPoint getSearchLocation() {
    return SearchActivity.searchPosition;
  }

  @Override
  public GeoPoint getPosition() {
    return SearchActivity.searchPosition;
  }

  @Override
  public void onSearchCancelled() {
    // A search without a position ends here; the task has already closed its progress dialog.
    Toast.makeText(this, getString(R.string.str_searchactivity_posnotfound), Toast.LENGTH_LONG).show();
  }

  @Override
  public MapCircle getCircle() {
    return SearchActivity.circle;
  }

  @Override
  public Map getMap() {
    return map;
  }

  public void updateSearchBar() {
    // Posted to the UI thread so that callers on worker threads may use it.
    runOnUiThread(new SearchBarUpdater(this, this));
  }

  @Override
  public boolean isCockpit() {
    return true;
  }

  @Override
  public void onSearchBarFragmentViewCreated(View view) {
    // Binds the toggles again once the search bar's view exists, looking them up inside that view.
    bindToggleButtons(view);
  }

  public void onMapZoomChanged(int zoomLevel) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult location) {
    location.toString();
    // Even without the location client, an unset searchPosition is filled, since
    // updateCurrentLocation then falls back to the map center.
    if (searchPosition == null) {
      updateCurrentLocation();
      searchForm.updateRadiusCircle();
    }
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    // Once connected, the current position fills an unset search position in the same way.
    if (searchPosition == null) {
      updateCurrentLocation();
      searchForm.updateRadiusCircle();
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // The client reconnects by itself; nothing to do until then.
  }

  @Override
  public void resetRoute() {
    // The old route and its transit markers come off the map first, so they are gone before the
    // active route is added.
    if (route != null && map != null) {
      map.removeMapObject(route);
      if (mapContainer != null) mapContainer.removeAllMapObjects();
      route = null;
    }
    // route is replaced even when the map is not ready; a later call with a ready map then draws
    // it.
    route = RouteManager.getActiveMapRoute();
    if (route != null && route.getRoute() != null && map != null) {
      map.addMapObject(route);
      if (mapContainer == null) mapContainer = new MapContainer();
      RouteManager.addTransitMarkers(route.getRoute(), map, mapContainer);
      // Waypoint info buttons and the render hook are tied to the new route only when it was
      // actually drawn.
      RouteManager.bindRouteInfoButtons(this, route.getRoute().getRouteWaypoints());
      NavigationListeners.onMapRendered(map);
    }
  }

  @Override
  public void onResults(GeoCoordinate position, ArrayList resultSet) {
    // An empty result from an offline search outside the camping version offers an online search
    // through a confirm dialog; other empty results only show an info dialog.
    if (resultSet.size() == 0) {
      if (OnlineOffline.getInstance().isOfflinePois() && !AppUtils.isCampingVersion()) {
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.no_pois_offline_found_search_online), 2);
        dialog.noText = getString(R.string.str_no);
        dialog.showCheckbox = false;
        dialog.listener = new BackgroundModeListener(this);
        dialog.show();
      } else {
        AppUtils.showInfoDialogOnMain(getString(R.string.str_searchactivity_nopoisfound));
      }
    } else {
      if (searchTask != null) {
        // Results open through the retained fragment's current task, which is given this activity
        // and the search center.
        searchTask.taskController.openResults(this, resultSet, position);
      }
    }
  }

  public void startEngineCheck(Bundle savedInstanceState) {
    // DelayedEngineCheck blocks while it waits for the map, so it gets its own thread.
    new Thread(new DelayedEngineCheck(this)).start();
  }

  @Override
  public void onFormShown() {
    final EditText poiName = ((EditText) findViewById(R.id.editPoiName));
    final AutoCompleteTextView place = ((AutoCompleteTextView) findViewById(R.id.editPlace));

    poiName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action; done returns false so the system's default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          scheduleSearch();
          return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(poiName.getWindowToken(), 0);
          imm.hideSoftInputFromWindow(place.getWindowToken(), 0);
          poiName.clearFocus();
        }
        return false;
      }
    });

    place.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          scheduleSearch();
          return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(poiName.getWindowToken(), 0);
          imm.hideSoftInputFromWindow(place.getWindowToken(), 0);
          place.clearFocus();
        }
        return false;
      }
    });

    place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A suggestion tap only shows the assembled address and does not set the position. A null
        // feature name starts as an empty string, and each present part goes through b1_2.g with a
        // space, in the order postal code, locality, admin area, country.
        Address address = (Address) parent.getItemAtPosition(position);
        String city = address.getLocality();
        String zip = address.getPostalCode();
        String region = address.getAdminArea();
        String country = address.getCountryName();
        String street = address.getFeatureName();

        street = (street != null) ? street : "";
        street = (zip != null) ? b1_2.g(street, " ", zip) : street;
        street = (city != null) ? b1_2.g(street, " ", city) : street;
        street = (region != null) ? b1_2.g(street, " ", region) : street;
        street = (country != null) ? b1_2.g(street, " ", country) : street;

        Toast.makeText(SearchActivity.this, street, Toast.LENGTH_SHORT).show();
      }
    });

    place.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        // Leaving a non-empty place field geocodes it, unless the radius is 0 or less.
        if (searchRadius > 0 && !hasFocus && place.getText().toString().length() > 0) {
          searchPlace(place.getText().toString().trim(), Request.Connectivity.DEFAULT);
        }
      }
    });

    // Toggles are bound again because the form's views now exist.
    bindToggleButtons(this);
  }
}
