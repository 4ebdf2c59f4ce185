/*
 * Lets the user confirm, place and send a speed camera report on a map, as either a new entry or
 * an edit of an existing one. onCreate reads the location, the CameraReport selection and the POI
 * id, starts reverse geocoding, and wires three seek bars and three buttons. Each button decides
 * what to do by comparing its own current label text, so the labels act as the screen's mode
 * state. Sector and marker map objects are kept in static fields, redrawn by updateSectors and
 * cleared in finish. On confirm, a background thread waits for the geocoded address, builds form
 * parameters with buildReportJson, posts them and shows the outcome in a toast.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapCircle;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapPolygon;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.ReverseGeocodeRequest;

import bits.BitUtils;

import app.camera.CameraReport;
import app.poi.data.ApiClient;
import app.poi.data.BaseUrlHolder;
import app.poi.data.CampingPoi;
import app.poi.data.NameValue;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiQuery;
import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.GeoUtils;
import app.ui2.MapEngineInitListener;
import iconcache.IconCaches;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCamUpdateThread;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used both as a screen and, through the static buildReportJson, as a helper that turns an address
 * and position into report JSON.
 */
public class ReportConfirmActivity extends BaseActivity {

  public AndroidXMapFragment mapFragment;
  public Map map;
  public Location location;
  /**
   * Holds the camera flags and speed limit; its flags pick the "speedcam_settings[type]" value and
   * its speedLimit decides whether speed parameters are sent.
   */
  public CameraReport selection;
  /**
   * Written by the reverse geocode callback and read by the upload thread only after addressLatch
   * is released.
   */
  Address address;
  /**
   * A value of -1 skips the cache lookup in onCreate; any other value is looked up and, for an
   * edit, becomes the id in the upload URL.
   */
  int poiId;
  public CampingPoi speedCamPoi = null;

  /**
   * Static, so the objects outlive this instance until finish sets them to null; holds either a
   * sector polygon or the circle drawn when both bars are at zero.
   */
  static MapObject firstSectorObject;
  static MapPolygon secondSectorObject;
  /**
   * Static and read without a null check by the move, confirm and cancel handlers, so it must be
   * assigned before any of them runs.
   */
  public static MapMarker positionMarker;

  @Override
  public final boolean isCockpit() {
    return true;
  }

  /**
   * Redraws one sector, where i is 0 for the first bar and 1 for the second. Progress 0 means no
   * sector and progress n draws sector index n-1. Removing the old object for bar i first keeps
   * each bar to at most one map object at a time.
   */
  public void updateSectors(int i) {

    if (i==0) {
      map.removeMapObject(firstSectorObject);
    } else {
      map.removeMapObject(secondSectorObject);
    }


    SeekBar firstSectorBar = findViewById(R.id.mySeekBar);
    SeekBar secondSectorBar = findViewById(R.id.mySeekBar_2nd);

    int firstProgress = firstSectorBar.getProgress();
    int secondProgress = secondSectorBar.getProgress();

    // With both bars at zero, both sectors are replaced by one circle of radius 100 around the
    // location, so the whole area round the point is marked instead of a direction.
    if (firstProgress == 0 && secondProgress == 0) { // special case "360°"
      map.removeMapObject(firstSectorObject);
      map.removeMapObject(secondSectorObject);
      MapCircle mapCircle = new MapCircle(100, new GeoCoordinate(location.getLatitude(), location.getLongitude()));
      mapCircle.setFillColor(0x20FF0000);
      mapCircle.setLineWidth(0);
      map.addMapObject(mapCircle);
      // The circle goes into firstSectorObject, so the next removal of the first sector also takes
      // it off the map.
      firstSectorObject = mapCircle;
    } else {

      // Moving the second bar away from zero while the first is still at zero must remove the
      // circle, which sits in firstSectorObject.
      if (i==1 && firstProgress == 0) {
        map.removeMapObject(firstSectorObject); // 360
      }

      // A bar set to zero only removes its own object and draws nothing new.
      if (i==0 && firstProgress == 0) {
        map.removeMapObject(firstSectorObject);
        return;
      } else if (i == 1 && secondProgress == 0) {
        map.removeMapObject(secondSectorObject);
        return;
      } else {

        // The bar's progress is shifted down by one. For example, progress 91 on the first bar
        // becomes sector index 90.
        int newSelection = i==0?firstProgress - 1:secondProgress - 1;
        MapPolygon sector = IconCaches.listenerCache.createSectorPolygon(null, new GeoCoordinate(location.getLatitude(), location.getLongitude()), newSelection, 100, false);
        if (i==0) {
          firstSectorObject = sector;
        } else {
          secondSectorObject = sector;
        }
        map.addMapObject(sector);
      }
    }
  }

  /**
   * Released once per reverse geocode request. The move handler replaces it before re-geocoding,
   * so the upload thread waits on the newest request.
   */
  CountDownLatch addressLatch = new CountDownLatch(1);


  /**
   * Calls must follow this order: the layout is set before any findViewById call, and location is
   * resolved before reverse geocoding and before the bearing bar reads it.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.report_confirm_activity);

    // On a fresh start the values come from the intent extras. After recreation they come from the
    // keys written in onSaveInstanceState. If the poiid key is absent, Bundle.getInt returns 0.
    if (savedInstanceState == null) {
      Bundle bundle = getIntent().getExtras();

      if (bundle != null) {
        location = bundle.getParcelable("loc");
        selection = (CameraReport)bundle.getSerializable("selection");
        poiId = bundle.getInt("poiid");
      }
    } else {
      location = savedInstanceState.getParcelable("loc");
      selection = (CameraReport)savedInstanceState.getSerializable("selection");
      poiId = savedInstanceState.getInt("poiid");
    }

    if (poiId != -1) {
      speedCamPoi = IconCaches.bitmapCache.getPoi(poiId);
    } else {
      speedCamPoi = null;
    }

    // Fallback when neither the extras nor the saved state held a location; later code uses
    // location without a null check.
    if (location == null) {
      location = PoiwarnerService.getBestLocation();
    }

    // If the map engine is not yet initialized, this releases addressLatch at once without setting
    // address.
    reverseGeocodeAddress();

    SeekBar bearingBar = findViewById(R.id.mySeekBar);
    // Progress is the bearing plus one, because 0 is reserved for no sector. For example, a
    // bearing of 45.7 is cast to 45, giving progress 46 and sector index 45.
    bearingBar.setProgress(((int)location.getBearing())+1);
    bearingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

      @Override
      public void onProgressChanged(SeekBar m_seekBar, int progress, boolean user) {
        if (user) {
          updateSectors(0);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) { }

      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }
    });

    SeekBar bearingBar2ndSector = findViewById(R.id.mySeekBar_2nd);
    // The second sector starts empty. Only user changes redraw sectors, so this initial value
    // draws nothing.
    bearingBar2ndSector.setProgress(0);
    bearingBar2ndSector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

      @Override
      public void onProgressChanged(SeekBar m_seekBar, int progress, boolean user) {
        if (user) {
          updateSectors(1);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) { }

      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
      }
    });


    TextView tw = findViewById(R.id.title);
    tw.setText(selection.describe("lastCountry").replaceAll("\n", " "));

    int speedLimit = selection.speedLimit;

    // The fragment may be absent from the layout; when it is, the map is never initialized through
    // it.
    mapFragment = (AndroidXMapFragment) getSupportFragmentManager()
      .findFragmentById(R.id.map);

    if (mapFragment != null) {
      mapFragment.init(PoibaseApp.createMapContext(this), new MapEngineInitListener(this));
    }

    ImageView imgView = (ImageView) findViewById(R.id.aimer);
    if (imgView != null) {
      imgView.setImageDrawable(new BitmapDrawable(getResources(), AppUtils.createCrosshairBitmap()));
    }

    SeekBar posMover = (SeekBar) findViewById(R.id.mySeekBar_posmover);
    final TextView posMoverInfo = (TextView) findViewById(R.id.posMoverInfo);

    // The rewind bar is only configured when ReportActivity has recorded recent locations. The
    // newest entry is the last index, and the bar starts there.
    final ArrayList<Location> recentLocs = ReportActivity.recentLocations;
    if (recentLocs != null) {

      posMover.setMax(recentLocs.size()-1);
      posMover.setProgress(recentLocs.size()-1);

      posMover.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar m_seekBar, int progress, boolean user) {
          // Each progress value indexes recentLocs directly and centers the map on that recorded
          // position.
          GeoCoordinate ci = GeoUtils.toGeoCoordinate(recentLocs.get(progress));
          if (ci != null) {
            map.setCenter(ci, Map.Animation.LINEAR);
          }

          // Shows the straight-line distance back from the newest location and the number of
          // entries stepped back. For example, with 11 entries at progress 7 the text shows the
          // metres to entry 7 and (11-1-7)=3.
          if (progress != recentLocs.size()-1) {
            Location last = recentLocs.get(recentLocs.size()-1);
            Location curr = recentLocs.get(progress);
            int m = (int) last.distanceTo(curr);
            posMoverInfo.setText(m + " " + getString(R.string.meter) + " (" + (recentLocs.size()-1-progress) + "s) "+ getString(R.string.back));
          } else {
            posMoverInfo.setText(R.string.at_record_place);
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
        }
      });
    }

    final Button confirmButton = (Button) findViewById(R.id.button_confirm);

    // This button toggles between two modes, and its label tells them apart. In "move" mode a
    // click lifts the marker so the map center can be chosen. In "set position" mode a click drops
    // the marker at the center.
    final Button moveButton = (Button) findViewById(R.id.button_move);
    moveButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // Entering placement mode: the map is centered on the current marker, the marker and
        // sectors are hidden, the crosshair shows the point to be chosen, and the bearing bars are
        // replaced by the rewind bar when there are at least two recent locations.
        if (moveButton.getText().toString().compareTo(PoibaseApp.getInstance().getString(R.string.move)) == 0){
          map.setCenter(positionMarker.getCoordinate(), Map.Animation.NONE);
          map.removeMapObject(positionMarker);
          map.removeMapObject(firstSectorObject);
          map.removeMapObject(secondSectorObject);
          if (imgView != null) {
            imgView.setVisibility(View.VISIBLE);;
          }
          moveButton.setText(R.string.set_position);
          confirmButton.setText(R.string.set_position);

          bearingBar.setVisibility(View.GONE);
          bearingBar2ndSector.setVisibility(View.GONE);

          if (recentLocs != null && recentLocs.size() > 1) {
            posMover.setVisibility(View.VISIBLE);
            posMoverInfo.setVisibility(View.VISIBLE);
          }
        } else {
          if (imgView != null) {
            imgView.setVisibility(View.INVISIBLE);;
          }
          // The map center becomes the new marker position and is written into location, so the
          // sectors, the geocoding and the uploaded coordinates all use it.
          positionMarker.setCoordinate(map.getCenter());
          location.setLatitude(map.getCenter().getLatitude());
          location.setLongitude(map.getCenter().getLongitude());
          map.addMapObject(positionMarker);
          updateSectors(0);
          updateSectors(1);
          moveButton.setText(R.string.move);
          // A fresh latch is needed because the previous one is already at zero and would not hold
          // the upload thread until the new address arrives.
          addressLatch = new CountDownLatch(1);
          reverseGeocodeAddress();
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            confirmButton.setText(R.string.confirm_land);
          } else {
            confirmButton.setText(R.string.confirm);
          }
          bearingBar.setVisibility(View.VISIBLE);
          bearingBar2ndSector.setVisibility(View.VISIBLE);
          posMover.setVisibility(View.GONE);
          posMoverInfo.setVisibility(View.GONE);
        }
      }});

    // Only a click while labelled confirm sends the report. With any other label, the click is
    // forwarded to the move button so the chosen position is committed first.
    confirmButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (confirmButton.getText().toString().compareTo(getString(R.string.confirm)) == 0  || confirmButton.getText().toString().compareTo(getString(R.string.confirm_land)) == 0 ) {

          new Thread(new Runnable() { public void run() {

            // Captured before the local poiId below shadows the field, so the edit URL still uses
            // the id this screen was opened with.
            final int poiIdFinal = poiId;

            // A fresh latch is installed before the upload and counted down after it, so anything
            // awaiting SearchResultActivity.engineReady in the meantime is held until the upload
            // attempt ends.
            SearchResultActivity.engineReady = new CountDownLatch(1);

            // The bar values are read before finish, because buildReportJson needs them later on
            // this thread.
            int firstCamOrTimeSector = bearingBar.getProgress();
            int secondCamOrSection = bearingBar2ndSector.getProgress();

            // Forbidden-response handling needs an Activity; the parent is used when one exists,
            // otherwise this activity.
            Activity parent = getParent();
            if (parent == null) {
              parent = ReportConfirmActivity.this;
            }
            final Activity forbiddenParent = parent;

            // The screen closes right away, and the network work continues on this thread
            // afterwards.
            setResult(RESULT_OK);
            finish();

            try {
              // Waits at most 10 seconds for reverse geocoding. On timeout or interruption,
              // address may still be null, and then nothing is sent.
              addressLatch.await(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e){}

            // Remains -1 unless a created or edited id comes back, and -1 selects the error toast.
            int lastFinishReportAction = -1;

            if (address != null) {
              address.toString();

              ArrayList<NameValue> params = new ArrayList<NameValue>(4);

              String poiJson = buildReportJson(address, location, firstCamOrTimeSector, secondCamOrSection);
              params.add(new NameValue("poi", poiJson));

              // Speed parameters are sent only when a limit is set. The unit is mph when
              // AppUtils.isUkOrUsCountry returns true, and kmh otherwise.
              if (selection.speedLimit != -1) {

                final boolean isImperialUnits = AppUtils.isUkOrUsCountry("lastCountry");
                final String speedUnit = isImperialUnits?"mph":"kmh";
                final String targetSpeed = Integer.toString(((CameraReport) selection).speedLimit);

                params.add(new NameValue("speedcam_settings[speed][unit]", speedUnit));
                params.add(new NameValue("speedcam_settings[speed][value]", targetSpeed));
              }

              String type = "";
              // Flags are tested in a fixed order, and the first match decides the type. For
              // example, flags with 128 and 32 set give "potentialMobileAndVariable". Flags with
              // 64 and 2 set and speedLimit 50 give "fixedAndRedLightAndSpeed". When 64 is clear
              // and 1 is also clear, type stays the empty string.
              if (BitUtils.hasFlag(selection.flags,128)) {
                if (BitUtils.hasFlag(selection.flags,32)) {
                  type = "potentialMobileAndVariable";
                } else if (BitUtils.hasFlag(selection.flags,2)) {
                  type="potentialMobileAndRedLight";
                } else if (BitUtils.hasFlag(selection.flags,4)) {
                  type="potentialMobileAndDistance";
                } else if (BitUtils.hasFlag(selection.flags,8)) {
                  type="potentialMobileAndTrafficControl";
                } else if (BitUtils.hasFlag(selection.flags,2048)) {
                  type="fixedTemporary";
                } else {
                  type="potentialMobile";
                }
              } else if (!BitUtils.hasFlag(selection.flags,64)) {
                if (BitUtils.hasFlag(selection.flags,1)) {
                  if (BitUtils.hasFlag(selection.flags,1024)) {
                    type="fixedAndTrafficFiltering";
                  } else if (BitUtils.hasFlag(selection.flags,256)) {
                    type="fixedAndSectionEnd";
                  } else {
                    type="fixedAndSection";
                  }
                }
              } else if (BitUtils.hasFlag(selection.flags,32)) {
                type="fixedAndVariable";
              } else if (BitUtils.hasFlag(selection.flags,2) && selection.speedLimit == -1) {
                type="fixedAndRedLight";
              } else if (BitUtils.hasFlag(selection.flags,2) && selection.speedLimit != -1) {
                type="fixedAndRedLightAndSpeed";
              } else if (BitUtils.hasFlag(selection.flags,4)) {
                type="fixedAndDistance";
              } else if (BitUtils.hasFlag(selection.flags,16)) {
                type="fixedAndTruck";
              } else if (BitUtils.hasFlag(selection.flags,2048)) {
                type="fixedTemporary";
              } else {
                type="fixed";
              }

              params.add(new NameValue("speedcam_settings[type]", type));

              // This local shadows the field and holds the id returned by the server, with -1
              // meaning nothing was confirmed.
              int poiId = -1;

              // A missing cached POI, or one with id -1000, is sent as a new entry. Any other POI
              // is sent as an edit of its id.
              if (speedCamPoi == null || speedCamPoi.poiId == -1000) {

                // post new poi

                PoiApiClient poiApi = PoiApiClient.INSTANCE;
                if (poiApi.isLoggedIn(true)) {

                  // The session parameter name and id are added to the query string, and the
                  // request is skipped if either is null.
                  String userParamName = poiApi.sessionParamName;
                  String userId = poiApi.sessionId;
                  if (userParamName != null && userId != null) {
                    PoiQuery q = new PoiQuery();
                    q.customKey = userParamName;
                    q.customValue = userId;

                    String query = ApiClient.buildQueryString(q.buildParams(false));

                    String url = BaseUrlHolder.getBaseUrl() + "ps/pois/speedcams.json"+query;
                    String params1 = Arrays.toString(params.toArray());
                    ApiClient.ApiResponse resp = ApiClient.postForm(url, params);
                    if (resp != null) {
                      if (resp.json != null) {
                        resp.json.toString();
                      }
                    }
                    // Retry rule: if handleForbidden did not take the response, and it is missing
                    // or not HTTP 200, ensureAuthenticated is called; when that returns true the
                    // same form is posted exactly once more.
                    boolean retryAfterAuth = false;
                    boolean handledForbidden = PoiApiClient.handleForbidden(forbiddenParent, resp);
                    if (!handledForbidden) {
                      if (resp == null || resp.statusCode != HttpURLConnection.HTTP_OK) {
                        retryAfterAuth = poiApi.ensureAuthenticated(true);
                      }
                      if (retryAfterAuth) {
                        resp = ApiClient.postForm(url, params);
                      }

                      if (resp != null && resp.statusCode == HttpURLConnection.HTTP_OK) {
                        try {
                          if (resp.json != null) {
                            resp.json.toString();
                            // Success means HTTP 200 and a "created" value of 1. The new id is
                            // then parsed from poi.id. A JSONException or a malformed id leaves
                            // poiId at -1 or throws.
                            int created = resp.json.getInt("created");
                            if (created == 1) {
                              poiId = Integer.parseInt(resp.json.getJSONObject("poi").getString("id"));
                            }
                          }
                        } catch (JSONException e) {
                        }
                      }
                    }
                  }
                }
              } else {

                // edit existing

                PoiApiClient poiApi = PoiApiClient.INSTANCE;
                if (poiApi.isLoggedIn(true)) {
                  String userParamName = poiApi.sessionParamName;
                  String userId = poiApi.sessionId;
                  if (userParamName != null && userId != null) {
                    PoiQuery q = new PoiQuery();
                    q.customKey = userParamName;
                    q.customValue = userId;

                    String query = ApiClient.buildQueryString(q.buildParams(false));
                    int camId = poiIdFinal;
                    // The edit goes to a per-id URL built from poiIdFinal. For example, id 42
                    // gives ".../ps/pois/speedcams/42.json" followed by the session query.
                    String url = BaseUrlHolder.getBaseUrl() + "ps/pois/speedcams/" + camId + ".json" + query;
                    params.toString();
                    ApiClient.ApiResponse resp = ApiClient.postForm(url, params);
                    if (resp != null) {
                      if (resp.json != null) {
                        resp.json.toString();
                      }
                    }

                    boolean retryAfterAuth = false;
                    boolean handledForbidden = PoiApiClient.handleForbidden(forbiddenParent, resp);
                    if (!handledForbidden) {
                      if (resp == null || resp.statusCode != HttpURLConnection.HTTP_OK) {
                        retryAfterAuth = poiApi.ensureAuthenticated(true);
                      }
                      if (retryAfterAuth) {
                        resp = ApiClient.postForm(url, params);
                      }

                      if (resp != null && resp.statusCode == HttpURLConnection.HTTP_OK) {
                        try {
                          if (resp.json != null) {
                            resp.json.toString();

                            int edited = resp.json.getInt("edited");
                            if (edited == 1) {
                              poiId = Integer.parseInt(resp.json.getJSONObject("poi").getString("id"));
                            }
                          }
                        } catch (JSONException e) {
                        }
                      }
                    }
                  }
                }
              }

              // After a confirmed id, the cache entries for placeholder id -1000 and for the
              // returned id are dropped and then synced again for that id. This only happens when
              // mapHolder exists.
              if (poiId != -1) {

                if (speedCamPoi != null && PoibaseApp.getInstance().mapHolder != null) {
                  IconCaches.bitmapCache.removePoi(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), -1000);
                  IconCaches.bitmapCache.removePoi(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), poiId);
                }

                if (PoibaseApp.getInstance().mapHolder != null) {
                  PoibaseApp.getInstance().mapHolder.syncPois(poiId);
                }

                SpeedCamUpdateThread.FetchTimes.lastRequestTime = 1;
              }

              // Any path that reached here without a confirmed id leaves -1, which selects the
              // error toast.
              lastFinishReportAction = poiId;
            }


            SearchResultActivity.engineReady.countDown();

            final int resultCode = lastFinishReportAction;

            // The result message is shown on the UI thread even though the activity has already
            // been finished.
            runOnUiThread(new Runnable() {
              public void run() {

                String result = "";
                if (resultCode != -1) {
                  String speedcam = ReportConfirmActivity.this.getString(R.string.cam_successfully) + " ";
                  // The wording follows the same rule as the upload branch. A cached POI with an
                  // id other than -1000 was edited, and otherwise the POI was reported.
                  if (speedCamPoi != null && speedCamPoi.poiId != -1000) {

                    speedcam += getString(R.string.edited);
                  } else {
                    speedcam += getString(R.string.reported);
                  }

                  // When flag 128 is set, a dialog is also shown. A positive answer calls
                  // reportSpeedCamSeen with the returned id on a new thread.
                  if (BitUtils.hasFlag(selection.flags, 128)) {
                    String label = PoibaseApp.getInstance().getString(R.string.activateMobileNow);
                    ConfirmDialog d = new ConfirmDialog(PoibaseApp.getInstance(), label, 2);
                    d.listener = new ConfirmDialog.ConfirmListener() {
                      @Override
                      public void onPositive(Boolean checkboxChecked) {
                        new Thread(new Runnable() {
                          public void run() {
                            PoibaseApp.getInstance().settings.reportSpeedCamSeen(resultCode, false);
                          }
                        }).start();
                      }

                      @Override
                      public void onNegative(Boolean checkboxChecked) {
                        // nothing
                      }
                    };
                    d.show();
                  }

                  result = speedcam;
                } else {
                  result = getString(R.string.error_on_transfer);
                }

                Toast.makeText(ReportConfirmActivity.this, result, Toast.LENGTH_LONG).show();
              }});
          }}).start();
        } else {
          // Commits the position with the move handler's set-position branch, which then restores
          // the confirm label.
          moveButton.callOnClick();
        }
      }});

    Button cancelButton = (Button) findViewById(R.id.button_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // In placement mode, cancel leaves placement without changing location or the marker
        // coordinate, and the screen stays open. In any other mode it closes the screen.
        if (moveButton.getText().toString().compareTo(PoibaseApp.getInstance().getString(R.string.set_position))==0) {
          // Setting the rewind bar back to its maximum fires its listener when the value changes,
          // and the listener recenters the map on the newest recorded location.
          posMover.setProgress(posMover.getMax());

          if (imgView != null) {
            imgView.setVisibility(View.INVISIBLE);;
          }
          map.addMapObject(positionMarker);
          updateSectors(0);
          updateSectors(1);

          moveButton.setText(R.string.move);

          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            confirmButton.setText(R.string.confirm_land);
          } else {
            confirmButton.setText(R.string.confirm);
          }
          bearingBar.setVisibility(View.VISIBLE);
          bearingBar2ndSector.setVisibility(View.VISIBLE);

          posMover.setVisibility(View.GONE);
          posMoverInfo.setVisibility(View.GONE);

          return;
      }

        setResult(RESULT_OK);
        finish();
      }});
  }

  /**
   * The static map objects are cleared so that a later instance never removes objects that
   * belonged to this one.
   */
  @Override
  public final void finish() {
    super.finish();
    firstSectorObject = null;
    secondSectorObject = null;
    positionMarker = null;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {

    // These keys match the ones onCreate reads when savedInstanceState is not null.
    outState.putParcelable("loc", location);
    outState.putSerializable("selection", selection);
    outState.putInt("poiid", poiId);

    super.onSaveInstanceState(outState);
  }

  /**
   * Asks the map SDK for the address at location, shows it in the address field and stores it for
   * the upload thread. On every path addressLatch is counted down exactly once.
   */
  void reverseGeocodeAddress() {

    final TextView addressField = (TextView)findViewById(R.id.address);
    if (location != null && MapEngine.isInitialized()) {

      GeoCoordinate refPosition = new GeoCoordinate(location.getLatitude(), location.getLongitude());
      new ReverseGeocodeRequest(refPosition).execute(
        new ResultListener() {
          @Override
          public void onCompleted(Object result, ErrorCode errorCode) {
            // A missing result or a missing address does not stop the latch release at the end of
            // the callback.
            if (result != null) {
              com.here.android.mpa.search.Location temp = (com.here.android.mpa.search.Location) result;
              if (temp != null) {
                Address address = temp.getAddress();

                if (address != null) {
                  // The text is formatted as "street number, postal-code city, country".
                  String msg = address.getStreet() + " " + address.getHouseNumber() + ", "
                    + address.getPostalCode() + " " + address.getCity() + ", "
                    + address.getCountryName();
                  addressField.setText(msg);
                }

                // Assigned even when the result carried no address, so address may become null
                // here.
                ReportConfirmActivity.this.address = address;
               }
            }

            addressLatch.countDown();
          }
        }
      );
    } else {
      addressLatch.countDown();
    }
  }

  /**
   * Builds the "poi" form value by string concatenation: the address object, the coordinates, and
   * a settings.directions object derived from the two bar values. Optional address fields are
   * written only when they are non-null, and their values are escaped with JSONObject.quote.
   */
  public static String buildReportJson(Address address, Location loc, int firstSectorSelected, int secondSectorSelected) {

      String poiJson = "{\"address\":{\"country\":\"" + address.getCountryCode() + "\"";
      if (address.getPostalCode() != null) {
        poiJson += ",\"zip\":" + JSONObject.quote(address.getPostalCode());
      }
      if (address.getCity() != null) {
        poiJson += ",\"city\":{\"de\":" + JSONObject.quote(address.getCity()) + "}";
      }

      if (address.getStreet() != null) {
        poiJson += ",\"street\":" + JSONObject.quote(address.getStreet());
      }

      if (address.getHouseNumber() != null) {
        poiJson += ",\"house_no\":" + JSONObject.quote(address.getHouseNumber());
      }

      // Closes the address object; the comma is needed because longitude follows.
      poiJson += "},";

      // doubleToDotString is used so the coordinates are written as numbers, for example 8.5 and
      // not a locale form.
      poiJson += "\"longitude\":" + AppUtils.doubleToDotString(loc.getLongitude()) + "," +
        "\"latitude\":" + AppUtils.doubleToDotString(loc.getLatitude());


      int direction1 = firstSectorSelected;
      int direction2 = secondSectorSelected;

      poiJson +=",\"settings\":{\"directions\":{";

      // Bar value 0 maps to null and n maps to n-1. For example, (0,0) gives both null, (3,0)
      // gives 2 and null, (0,5) gives 4 and null, and (3,5) gives 2 and 4.
      if (direction1 == 0 && direction2 == 0) {
        poiJson += "\"direction1\":null,\"direction2\":null";
      } else {
        // When only the second bar is set, its sector is written as direction1, so a single sector
        // always ends up in direction1.
        if (direction2 != 0 && direction1 == 0) {
          poiJson += "\"direction1\":"+(direction2-1);
          poiJson += ",\"direction2\":null";
        } else {
          poiJson += "\"direction1\":"+(direction1-1);
          if (direction2 == 0) {
            poiJson += ",\"direction2\":null";
          }
        }

        // Both sectors set: direction1 was written above, and direction2 is appended here after a
        // comma.
        if (direction1 != 0 && direction2 != 0) {
          poiJson += ",";
          poiJson += "\"direction2\":"+(direction2-1);
        }
      }

      // Closes the directions and settings objects; the final brace below closes the root object.
      poiJson += "}}";


      poiJson += "}";

      return poiJson;

  }

  /**
   * These lifecycle overrides only delegate to the superclass. Clean-up of the static map objects
   * happens in finish.
   */
  @Override
  public final void onResume() {
    super.onResume();
  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
  }
}
