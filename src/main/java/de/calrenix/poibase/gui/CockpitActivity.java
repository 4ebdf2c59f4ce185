/*
 * Runs the driving cockpit screen: a map with a position marker, the route, a speedometer, speed
 * limit signs and speed camera warnings with a vote panel. onStart binds to PoiwarnerService, and
 * onServiceConnected registers the activity as the service's road, speed and navigation listener;
 * onStop clears those listeners. The service callbacks then drive the screen: onRoadMatched moves
 * the camera and marker, and the speed and camera callbacks update their views. Some callbacks
 * post Runnables through runOnUiThread. onResume sets up the receivers, the refresh timer, the
 * speech recognizer and the route, and onPause undoes most of that. Votes on a speed camera come
 * from buttons or speech results, and each report runs on its own thread for the camera id held in
 * poiId.
 */
package de.calrenix.poibase.gui;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.RouteOptions;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.custom.RoundProgress;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import app.alerts.SpeedCamAlert;
import app.billing.BillingManager;
import app.billing.PurchaseUtils;
import app.camera.CategoryCache;
import androidx.core.content.ContextCompat;
import app.markers.RefreshTask;
import app.markers.SyncManager;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.routing.AppUtils;
import app.routing.FeatureAccess;
import app.routing.GeoUtils;
import app.routing.GpsSignalTracker;
import app.routing.InfoBubble;
import de.calrenix.poibase.gui.RouteListAdapter2;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.routing.TextNormalizer;
import de.calrenix.poibase.gui.CockpitInstrumentsFragment;
import app.ui2.CockpitRefreshRunnable;
import app.ui2.InfoCircleNaviOverlay;
import app.ui2.NavigationListeners;
import graphics.ColorUtils;
import geo.GeoPoint;
import iconcache.IconCaches;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import prefs.PreferencesHelper;
import petrol.routing.PetrolPriceFetcher;
import petrol.routing.PetrolRouteSelector;
import petrol.routing.PriceHolder;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity is the target of PoiwarnerService callbacks and of the cockpit and POI info
 * fragments. It keeps the map, marker and route state in public fields that the helper runnables
 * read and write.
 */
public class CockpitActivity extends BaseActivity implements PoiwarnerService.RoadMatchListener,
PoiwarnerService.SpeedLimitDisplay, PoiwarnerService.NavigationListener, CockpitActionBarFragment.CockpitActionBarCallbacks, BasePoiInfoFragment.PoiInfoCallbacks {

	/**
	 * Assigned at the start of onCreate, before super.onCreate. The speech intent built in
	 * onResume reads the package name through it.
	 */
	public static CockpitActivity instance;
	
	/**
	 * Set to true by VoiceRecognitionListener.onReadyForSpeech. While it is true, a timeout, a
	 * no-match error or an unrecognised phrase restarts listening, and SpeedcamWarningTask does
	 * not start listening again.
	 */
	public boolean listeningForSpeech;

	/**
	 * Methods check this for null before use. onResume, onRoadMatched, updatePositionMarker and
	 * updateRoute skip their map work while it is unset.
	 */
	public Map map;

	public MyMapFragment mapFragment = null;
	/**
	 * Built lazily by ensureMarkerImages. It holds markerBitmap, or markerBitmap3d when flatMode
	 * is false, rotated by markerHeading.
	 */
	public Image markerImage = null;
	public Bitmap markerBitmap = null;
	public Bitmap markerBitmap3d = null;
	/**
	 * The rotation in degrees last applied to the marker image. onRoadMatched compares against it,
	 * so the bitmap is re-rotated only when the heading actually changes.
	 */
	public int markerHeading = 0;
	/**
	 * The route currently added to the map by updateRoute. onPause refreshes it from RouteManager,
	 * so the next updateRoute removes the right object.
	 */
	public MapRoute mapRoute = null;
	/**
	 * When true, onRoadMatched derives the zoom level from the speed. When false, it passes -1 as
	 * the zoom level.
	 */
	public boolean autoZoom = true;
	public MapMarker positionMarker = null;
	/**
	 * A timestamp returned by applyMapSchemeForLocation. It is passed to AppUtils.updateMapScheme
	 * when mapScheme is 4, and reset whenever that call reports a change.
	 */
	public long lastUpdateTime = 0;
	 
	/**
	 * The last fix that moved at least 1 m from the previous accepted one. The report button also
	 * uses it as the location for a new report.
	 */
	public Location lastLocation = null;

	/**
	 * Set in onServiceConnected and cleared in onStop. SpeedcamWarningTask does nothing while it
	 * is null, and onResume only asks the service for a location while it is set.
	 */
	public PoiwarnerService.ServiceBinder poiwarnerBinder;

	/**
	 * Created in onResume only on API levels below 23 or when RECORD_AUDIO is granted. onStop
	 * destroys it and sets it to null, so the next onResume builds a new one.
	 */
	public SpeechRecognizer speechRecognizer;
	public Intent speechIntent;

	/**
	 * Holds the transit markers that RouteManager.addTransitMarkers places for the active route.
	 * updateRoute empties it before drawing a new route.
	 */
	public MapContainer routeContainer;
	
	/**
	 * A fixed answer for the interface; the cockpit never reports its map as visible through this
	 * method.
	 */
	@Override
	public final boolean isMapVisible()
	{
		return false;
	}
	
	@Override
	public final void onMapClosed() {

	}

	public Timer timer = null;

	public final Object lock2 = new Object();

	/**
	 * The camera id currently shown in the vote panel. It is set by poiIdReceiver (-1 when the
	 * extra is missing) and by SpeedcamWarningTask, and read by the vote buttons and voice
	 * commands from worker threads.
	 */
	public int poiId;

	/**
	 * Created lazily in updateRoute, only to hide the route info circle when no route is active.
	 */
	public InfoCircleNaviOverlay routeInfoPanel = null;

	/**
	 * Callable from any thread; it only posts CockpitRefreshRunnable to the UI thread.
	 */
	public static void scheduleRefresh(CockpitActivity activity) {
		activity.runOnUiThread(new CockpitRefreshRunnable(activity));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the static reference already points to this activity while
		// the base class runs.
		instance = this;
		super.onCreate(savedInstanceState);

		// Fragments restored from saved state are detached and removed synchronously with
		// commitNow, before the layout is inflated. This stops them from duplicating the fragments
		// that are created below.
		androidx.fragment.app.FragmentManager f0 = getSupportFragmentManager();
		List<Fragment> list3 = f0.getFragments();
		if (list3 != null) {
			androidx.fragment.app.FragmentTransaction t2 = f0.beginTransaction();
			for (Fragment o : list3) {
				t2.detach(o);
				t2.remove(o);
			}
			t2.commitNow();
		}
		// The camera mode is applied before the views are inflated, so flatMode and
		// rotateWithBearing are set before any map or marker code reads them.
		setCameraMode(AppSettings.lastCockpitMode);
		setContentView(R.layout.cockpitactivity);

		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}
		// A single transaction installs the instruments and action bar fragments. It is committed
		// only after the vote button listeners are set up.
		androidx.fragment.app.FragmentTransaction t = f0.beginTransaction();
		CockpitInstrumentsFragment mInstrumentsFragment = new CockpitInstrumentsFragment();
		t.replace(R.id.cockpitinstrumentsframe, mInstrumentsFragment);
		CockpitActionBarFragment mActionBarFragment = new CockpitActionBarFragment();
		t.replace(R.id.fragment_actionbar, mActionBarFragment);
		Button voteCanl = (Button) findViewById(R.id.vote_cancel);
		// Reports the shown camera as not seen. The report runs on a new thread, off the UI
		// thread, after a refresh of the cockpit views is posted.
		voteCanl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean lastDlg = PoibaseApp.dialogShown;
				CockpitActivity.scheduleRefresh(CockpitActivity.this);
				Thread t = new Thread() {
					@Override
					public void run() {
						PoibaseApp.getInstance().settings
						.reportSpeedCamNotSeen(CockpitActivity.this.poiId);
					}
				};
				t.start();
			}
		});
		Button voteBtn = (Button) findViewById(R.id.vote_btn);
		// Reports the shown camera as seen, with the second argument true, on a new thread after a
		// refresh is posted.
		voteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean lastDlg = PoibaseApp.dialogShown;
				CockpitActivity.scheduleRefresh(CockpitActivity.this);
				Thread t = new Thread() {
					@Override
					public void run() {
						PoibaseApp.getInstance().settings.reportSpeedCamSeen(
								CockpitActivity.this.poiId, true);
					}
				};
				t.start();
			}
		});
		Button voteEdit = (Button) findViewById(R.id.vote_edit);
		// Opens ReportActivity to edit the camera currently shown in the vote panel.
		voteEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean lastDlg = PoibaseApp.dialogShown;
				CockpitActivity.scheduleRefresh(CockpitActivity.this);
				ReportActivity.launchForPoi(CockpitActivity.this,
						CockpitActivity.this.poiId);
			}
		});
		// Adds a further instruments fragment with no container, keyed by tag, and only when no
		// fragment with that tag exists yet.
		if (f0.findFragmentByTag("cockpit_instruments_fragment") == null)
			t.add(new CockpitInstrumentsFragment(), "cockpit_instruments_fragment");
		t.commit();

		mapFragment = (MyMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// MapEngineLauncher runs on a background thread.
		Thread bg = new Thread(new MapEngineLauncher(this));
		bg.start();
		// The registration reminder applies only when there is no active monitoring and cloud sync
		// is allowed. 3600 * 72 * 1000 is 259,200,000 ms, or 72 hours.
		if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
			if (FeatureAccess.canUseCloudSync()) {
				Long now = new Date().getTime();


				if (now - AppSettings.lastReminder > 3600 * 72 * 1000) { // show every third
					// day
					boolean oldDate = (AppSettings.lastReminder != 0);
					AppSettings.lastReminder = now;
					PreferencesHelper.getPreferences(this).edit()
					.putLong("key_settings_last_reminder", AppSettings.lastReminder)
					.apply();

					if (oldDate) {
						AppUtils.showProDialog(CockpitActivity.this,
								getString(R.string.str_registermsg));
					}
				}
			}
		}

		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.layout_map_and_warning);
		// Enables CHANGING animations and removes the start delay of CHANGE_DISAPPEARING, so the
		// map and warning areas resize without waiting when a child appears or disappears.
		LayoutTransition lt = mainlayout.getLayoutTransition();

		lt.enableTransitionType(LayoutTransition.CHANGING);

		int op = LayoutTransition.CHANGE_DISAPPEARING;
		lt.setStartDelay(op, 0);
	}

	/**
	 * Each mode sets the two camera flags. A MapMode value not listed here leaves both flags as
	 * they were.
	 */
	public final void setCameraMode(MapPoiController.MapMode cameraMode) {
		switch (cameraMode) {
		case MAPMODE_FOLLOW_2D:
			flatMode = true;
			rotateWithBearing = true;
			break;
		case MAPMODE_FOLLOW_3D:
			flatMode = false;
			rotateWithBearing = true;
			break;
		case MAPMODE_NORTH_2D:
			flatMode = true;
			rotateWithBearing = false;
			break;
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For this request code, returning sets showApp on the intent, so onResume does not send
		// the app to the background. It also clears the global dialogShown flag.
		if (requestCode == 19273012) {
			if (getIntent() != null) {
				getIntent().putExtra("showApp", true);
			}
			PoibaseApp.dialogShown = false;
		} else if (requestCode == 47278) {
			if (getIntent() != null) {
				getIntent().putExtra("showApp", true);
			}
			PoibaseApp.dialogShown = false;
			if (resultCode == RESULT_OK && data != null) {
				String spoken = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
				TextNormalizer normalizer = new TextNormalizer();
				normalizer.mode = 6;
				String normalized = normalizer.normalize(spoken);
				// the commands "last destinations" and "fill in address" start no search
				if (normalized == null
						|| normalized.compareToIgnoreCase(normalizer.normalize(PoibaseApp.getInstance()
						.getString(R.string.last_destinations))) != 0
						&& normalized.compareToIgnoreCase(normalizer.normalize(PoibaseApp.getInstance()
						.getString(R.string.fillin_address))) != 0) {
					// Any open route dialog is dismissed and cleared first. searchAddress receives
					// the whole candidate list, not only the first entry.
					Dialog voiceDialog = RouteManager.routeDialog;
					if (voiceDialog != null) {
						if (voiceDialog.isShowing()) {
							RouteManager.routeDialog.dismiss();
						}
						RouteManager.routeDialog = null;
					}
					RouteManager.searchAddress(this, map, mapState,
							data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS), 0, null, 3, 3, 30000);
				}
			} else {
				PetrolRouteSelector searchListener = RouteManager.petrolSelector;
			}
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the new extras visible to getIntent in onResume.
		setIntent(intent);
		// Intents whose requestCode extra is 1299 go to the POI info pager's current fragment. Any
		// other intent is read as a category selection and applied as a map filter.
		if (intent.getIntExtra("requestCode", 0) == 1299) {
			PoiInfoFragment pi = null;
			getSupportFragmentManager();
			Fragment f = getSupportFragmentManager()
					.findFragmentById(R.id.fragment_poi_info);
			if (f != null) {
				pi = ((PoiInfoFragmentPager) f).state;
				if (pi != null) {
					pi.handlePoiIntent(intent, false);
				}
			}
		} else {
			CategoryCache x = SelectOvActivity.readSelections(null, intent, false);
			if (mapState != null) {
				if (x != null) {
					mapState.applySelections(x);
					Toast.makeText(this, R.string.filter_on, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Caches the active route so updateRoute can remove it later. The refresh timer is
		// cancelled here because onResume creates a new one.
		mapRoute = RouteManager.getActiveMapRoute();
		Timer refreshTimer = PoibaseApp.getInstance().mapHolder.refreshTimer;
		if (refreshTimer != null)
			refreshTimer.cancel();
		PoibaseApp.getInstance().mapHolder.applyTarget(mapState);
		// The position marker is removed and set to null. updatePositionMarker creates and adds it
		// again in onResume.
		if (map != null) {
			if (positionMarker != null) {
				map.removeMapObject(positionMarker);
				positionMarker = null;
			}
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(poiIdReceiver);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the failure is swallowed.
		try {
			if (purchaseReceiver != null)
				unregisterReceiver(purchaseReceiver);
		} catch (Exception ex) {
		}
		try {
			if (PoiwarnerService.lastLocation != null)
				AppSettings.saveLastGpsLocation(this, PoiwarnerService.lastLocation);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The bubble is cleared and its map, marker and context references are dropped. onResume
		// creates a new InfoBubble when both map and mapState exist.
		if (overlayController != null) {
			overlayController.clearBubble();

			overlayController.map = null;
			overlayController.marker = null;
			overlayController.context = null;
		}
	}

	/**
	 * The info bubble for the map; it is rebuilt in each onResume while the map is ready.
	 */
	public InfoBubble overlayController;
	

	@Override
	public final void onResume() {
		super.onResume();
		// Resets the pending waypoint and the start coordinate that may remain from route editing.
		RouteListAdapter2.pendingWaypoint = null;
		RouteManager.startCoordinate = null;
		Intent intent = getIntent();
		// Unless the intent carries showApp=true, a backgroundMonitoring value of 3 makes this
		// resume queue a forced background start and finish the activity instead of showing it.
		if ((intent == null || !intent.getBooleanExtra("showApp", false))
				&& AppSettings.backgroundMonitoring == 3) {
			boolean lastDlg = PoibaseApp.dialogShown;
			PoibaseApp.enqueueStartAction(PoibaseApp.StartMode.force_BackgroundStart);
			finish();
		} else {
			// Precedence gives ((flags & FLAG_FULLSCREEN) == FLAG_FULLSCREEN) ==
			// abstractBit64.isFlagSet(). When the two agree, the activity finishes, starts itself
			// again with the same intent and returns.
			if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN == AppSettings.abstractBit64.isFlagSet()) {
				finish();
				startActivity(this.getIntent());
				return;
			}
			// Clears showApp so the next resume applies the background check again.
			if (intent != null) {
				intent.putExtra("showApp", false);
			}

			if (AppUtils.isVariantOneOrFlag())
				MapPoiController.speedcamOnly = 1;
			else MapPoiController.speedcamOnly = AppSettings.abstractBit16384.isFlagSet() ? 1 : 0;
			if (mapState != null) {
				mapState.poiManager.setTarget(mapState);
			}
			if (map != null) {
				if (mapState != null) {
					// A new bubble is made for this resume. The tiles for the visible bounding box
					// load, and the map scheme is chosen from the service's last location, or from
					// null when the service is not bound.
					overlayController = new InfoBubble(map, this);
					mapState.loadTiles(map.getBoundingBox());
					
					Location loc = null;
					if (poiwarnerBinder != null) {
						loc = PoiwarnerService.ServiceBinder.getLastLocation();
					} else
						loc = null;
					lastUpdateTime = mapState.applyMapSchemeForLocation(loc);
				}
			}

			// Redraws the route without waiting for the map to start. The marker removed in
			// onPause is added back just below.
			updateRoute(false);
			// Registered for the purchases-updated broadcast and unregistered in onPause.
			IntentFilter iff = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			this.registerReceiver(purchaseReceiver, iff);
			updatePositionMarker();
			if (map != null) {
				if (mapState != null) {
					RouteManager2.INSTANCE.updateAllGroups();
				}
			}
			SyncManager synchronizer = PoibaseApp.getInstance().mapHolder;
			// A new timer runs RefreshTask every 5 * 60 * 1000 = 300,000 ms (5 minutes), with the
			// first run after the same delay. onPause cancels it.
			synchronizer.refreshTimer = new Timer();
			synchronizer.refreshTimer.schedule(new RefreshTask(synchronizer), 5 *
					60 * 1000, 5 * 60 * 1000);
			// Local "close_vote" broadcasts reach poiIdReceiver until onPause unregisters it.
			LocalBroadcastManager.getInstance(this)
					.registerReceiver(poiIdReceiver, new IntentFilter("close_vote"));

			if (mapState != null) {
				mapState.bindViews(this);
			} else {
				MapPoiController.updateButtonVisibility(this);
			}
			if (speechRecognizer == null) {
				if (android.os.Build.VERSION.SDK_INT < 23 ||
						ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
					speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, instance
							.getPackageName());
					VoiceRecognitionListener listener = new VoiceRecognitionListener();
					speechRecognizer.setRecognitionListener(listener);
				}
			}

			// When the camping data holds unsynced entries while speedcam-only mode is on, the
			// toggle is unchecked. callOnClick then runs its listener without toggling it again,
			// and that listener applies the mode change.
			boolean hasCooperation = false;
			CategoryCache campingInfo = PoibaseApp.getInstance().mapHolder.getCampingInfo();
			if (campingInfo != null && campingInfo.hasUnsyncedCamping())
				hasCooperation = true;
			if (hasCooperation)
			{
				if (MapPoiController.speedcamOnly == 1)
				{
					ToggleButton btnModeSpeedcamOnly = (ToggleButton) findViewById(R.id.btnModeSpeedcamOnly);
					if (btnModeSpeedcamOnly != null) {
						btnModeSpeedcamOnly.setChecked(false);
						btnModeSpeedcamOnly.callOnClick();
					}
				}
			}

		}
		// With abstractBit262144 set, the screen stays on only while the device is plugged in.
		// Without that flag it always stays on.
		if (AppSettings.abstractBit262144.isFlagSet()) {
			if (AppUtils.isPlugged(this))
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		}
		else getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sets the unit label to match the conversion that updateSpeedometer applies under
		// abstractThirdBit64.
		TextView tacho = (TextView) findViewById(R.id.kmh);
		if (AppSettings.abstractThirdBit64.isFlagSet()) {
			if (tacho != null)
				tacho.setText(R.string.str_mph);
		} else {
			if (tacho != null)
				tacho.setText(R.string.str_kmh);
		}

		// Petrol stuff
		PetrolRouteSelector petrolRouteSelector;
		// Prices are fetched on a worker thread only when a petrol selector exists and a current
		// price is known. The selector is told that a search started only once the map exists.
		petrolRouteSelector = RouteManager.petrolSelector;
		if (petrolRouteSelector != null && PriceHolder.getCurrentPrice() != null) {
			Thread t = new Thread(new PetrolPriceFetcher(petrolRouteSelector, this));
			t.start();
		}
		if (map != null) {
			petrolRouteSelector = RouteManager.petrolSelector;
			if (petrolRouteSelector != null) {
				petrolRouteSelector.onSearchStarted(this);
			}
		}

		Button reportBtn = (Button) findViewById(R.id.btn_report);
		// The report button is styled and shown when a login, variant eight or the camping version
		// applies, and hidden otherwise. A click opens the petrol search in variant eight, the
		// filter dialog in the camping version, or otherwise ReportActivity at lastLocation.
		if (reportBtn != null) {
			if (FeatureAccess.hasUserLogin() || AppUtils.isVariantEight() || AppUtils.isCampingVersion())
				styleRouteButton(reportBtn, true);
			else reportBtn.setVisibility(View.GONE);
			reportBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtils.isVariantEight()) {
						onPetrolButtonClick(reportBtn, mapState, app.outline.b1_2.d() != 0
								&& app.outline.b1_2.d() != 4);

						return;
					}
					if (AppUtils.isCampingVersion()) {
						PoibaseApp.getInstance().mapHolder.getCurrentPoi().showFilterDialog(reportBtn);
					} else {
						boolean lastDlg = PoibaseApp.dialogShown;
						ReportActivity.launchWithLocation(CockpitActivity.this, lastLocation, false);
					}
				}
			});
		}
		
		if (AppUtils.isCampingVersion())
		{
			Button petrolBtn = (Button) findViewById(R.id.petrol_small_btn);
			if (petrolBtn != null) {
				petrolBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onPetrolButtonClick(null, mapState, app.outline.b1_2.d() != 0
								&& app.outline.b1_2.d() != 4);
					}
				});
			}
		}
	}

	/**
	 * True between onServiceConnected and onStop or onServiceDisconnected; onStop uses it to
	 * decide whether the service listeners need clearing.
	 */
	public boolean serviceBound;
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cn, IBinder binder) {
			poiwarnerBinder = (PoiwarnerService.ServiceBinder) binder;
			Location loc = null;
			GeoPoint pt = null;
			// Under stateLock, the three listeners are first cleared and then set to this
			// activity, so the service never holds a mix of old and new listeners.
			synchronized (PoiwarnerService.stateLock) {
				poiwarnerBinder.service.setNavigationListener(null);
				poiwarnerBinder.service.setSpeedDisplay(null);
				poiwarnerBinder.service.setRoadListener(null);

				poiwarnerBinder.service.setRoadListener(CockpitActivity.this);

				poiwarnerBinder.service.setSpeedDisplay(CockpitActivity.this);
				poiwarnerBinder.service.setNavigationListener(CockpitActivity.this);
				// Inside the anonymous class, this refers to the ServiceConnection. onStop
				// compares against it, so it clears the listeners only when no other connection
				// has replaced this one since.
				poiwarnerBinder.extraObject = this;
				poiwarnerBinder.registerActivity(CockpitActivity.this);
			}
			// The last known fix, or failing that the map centre, goes straight to processLocation
			// so the cockpit does not wait for the next fix. When pt.location is null, nothing is
			// pushed.
			loc = AppUtils.getLastLocation();
			if (loc != null) {
				pt = new GeoPoint(loc.getLatitude(), loc.getLongitude());
			} else if (map != null)
				pt = new GeoPoint(map.getCenter());
			if (pt != null && pt.location != null) {
				poiwarnerBinder.service.processLocation((Location) pt.location);
			}

			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	@Override
	public final void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE starts the service when needed. The background service is then stopped
		// while the cockpit is in the foreground.
		bindService(new Intent(this, PoiwarnerService.class), serviceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);

		PoibaseApp.getInstance().stopBackgroundService();
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Listeners are cleared under the same lock that onServiceConnected uses, and only if this
		// activity's connection is still the binder's registered one.
		if (serviceBound) {
			synchronized (PoiwarnerService.stateLock) {
				if (poiwarnerBinder.extraObject == this.serviceConnection) {
					poiwarnerBinder.service.setRoadListener(null);
					poiwarnerBinder.service.setSpeedDisplay(null);
					poiwarnerBinder.service.setNavigationListener(null);
				}
			}
			serviceBound = false;
			poiwarnerBinder = null;
		}
		if (serviceConnection != null)
			unbindService(serviceConnection);
		// destroy can throw IllegalArgumentException, which is ignored. The field is set to null
		// in any case, so onResume creates a new recognizer.
		if (speechRecognizer != null) {
			try {
				speechRecognizer.destroy();
			} catch (IllegalArgumentException ex) {
				
			} finally
			{
				speechRecognizer = null;
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onBackPressed() {
		Fragment frag = (PoiInfoFragmentPager) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_poi_info);
		LinearLayout.LayoutParams lpInfo = null;
		if (frag != null && frag.getView() != null)
			lpInfo = (LinearLayout.LayoutParams) frag
					.getView()
					.getLayoutParams();

		// When the POI info panel is visible with a positive layout weight, the back key presses
		// its close button instead of leaving the activity.
		if (lpInfo != null) {
			if (frag.isVisible() && frag.getView().getVisibility() == View.VISIBLE && lpInfo.weight > 0f) {
				// Wenn die Infobox geöffnet ist, wird sie geschlossen,
				// indem einfach der Close-Button gedrückt wird.

				Button btn = (Button) findViewById(R.id.map_close);
				btn.callOnClick();
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * Binds the fragment's views to the map state when one exists; otherwise only the button
	 * visibility is updated.
	 */
	@Override
	public void onCockpitFragmentViewCreated(View view) {
		if (mapState != null) {
			mapState.bindViews(view);
		} else {
			MapPoiController.updateButtonVisibility(view);
		}
	}

	@Override
	public final void onPoiSelected(CampingPoi selected) {

	}

	@Override
	public final void onPoiChanged(CampingPoi newValue) {

	}

	/**
	 * Passing false hides the POI panel and gives the map its full weight again.
	 */
	@Override
	public final void clearSelection() {
		updatePoiInfoPanel(false, null, 0.0f);
	}

	/**
	 * Both flags are set by setCameraMode. flatMode selects the 2D marker, a tilt of 0 and a lower
	 * minimum zoom; rotateWithBearing turns the map with the heading.
	 */
	public boolean rotateWithBearing = true;
	public boolean flatMode = false;

	/**
	 * Nothing happens when the tacho view is missing, the speed is NaN or kmh is 300 or more. The
	 * text is only rewritten when it differs, and three-digit values such as 105 are drawn with a
	 * scale of 0.95.
	 */
	public final void updateSpeedometer(Location location, int kmh) {
		TextView tacho = (TextView) findViewById(R.id.tacho);
		if (tacho == null)
		{
			return;
		}
		if (!Double.isNaN(location.getSpeed()) && kmh < 300) {
			if (AppSettings.abstractThirdBit64.isFlagSet()) {
				kmh = (int) Math.round(AppUtils.kmToMiles(kmh));
			}
			if (tacho.getText().toString().compareTo(Integer.toString(kmh)) != 0) {
				if (kmh > 99) {
					tacho.setTextScaleX(0.95f);
				} else tacho.setTextScaleX(1.0f);
				tacho.setText("" + kmh);
			}
		}
	}

	@Override
	public final void onRoadMatched(Location location, RoadElement element, RouteManager.RouteElementRef ref) {
		// ref2 becomes null once the destination is reached, so updateRouteInfo does not receive
		// the route element of the finished route.
		RouteManager.RouteElementRef ref2 = ref;
		if (location == null) {
			return;
		}
		// Fixes less than 1 m from lastLocation only update the speedometer. lastLocation is not
		// moved, so slow drift is measured against the last accepted fix.
		if (lastLocation != null &&
				location.distanceTo(lastLocation) < 1.0f) {
			updateSpeedometer(location, (int)Math.round(GeoUtils.msToKmh(location.getSpeed())));
			return;
		}
		lastLocation = location;
		// lastLocation is already stored when the map engine is not ready, so the next fix is
		// compared against this one.
		if (!MapEngine.isInitialized()) {
			return;
		}

		int kmh = (int) Math.round(GeoUtils.msToKmh(location.getSpeed()));
		GeoCoordinate currentLocation = new GeoCoordinate(location.getLatitude(),
				location.getLongitude());
		
		// On arrival, updateRoute(true) redraws the route state.
		if (RouteManager2.checkArrival(currentLocation, kmh, this)) {
			updateRoute(true);
			ref2 = null;
		}
		if (RouteManager.getActiveMapRoute() != null) {

			RouteManager.updateRouteInfo(this, location, element, ref2);
		} else {
			RouteManager2.hideRouteInfo(this);
		}

		setPositionCoordinate(currentLocation);
		if (this.map != null)
			if (!PoibaseApp.serviceRunning) {
				location.getTime();
				updateSpeedometer(location, kmh);
				{
					if (this.map != null) {

						if (!mapState.manualMode) {
							double zoomlevel = -1;
							if (autoZoom) {
								// The zoom is the maximum minus kmh/20, truncated. It is one level
								// higher in compactMode and then clamped. Example with a maximum
								// of 20: at 100 km/h, 20 - 5 = 15. At 0 km/h, 20 is capped to 17.
								// The lower bound is minZoom+1 in 2D or minZoom+3 in 3D, and the
								// upper bound max-3 is applied last.
								double d = ((int) (map.getMaxZoomLevel() -
										kmh / 20.));
								if (compactMode)
									d = d + 1d;
								zoomlevel = Math.min(
										Math.max(
												d,
												flatMode ? MapPoiController.minZoom + 1
														: MapPoiController.minZoom + 3),
										map.getMaxZoomLevel() - 3);
							}
							float degrees = (rotateWithBearing ? ((float)(location.getBearing()))
									: 0f);
							// Speeds below 0.8 m/s count as standing still. -1 is also what the
							// animation check below treats as "no rotation".
							if (Double.isNaN(location.getSpeed()) || location.getSpeed() < 0.8) {
								degrees = -1; // Wenn wir still stehen, drehen wir
								// die Karte nicht
							}
							// The map pivots at the horizontal middle and three quarters down. On
							// a 1080x1920 map that is (540, 1440), which leaves more map ahead of
							// the car.
							this.map.setTransformCenter(new PointF(map.getWidth() / 2.f,
									map.getHeight() / 4f * 3f));
							Map.Animation anim = Map.Animation.LINEAR;
							// With this flag set, a move is not animated when the zoom changes by
							// less than one level or is kept (-1), and the heading changes by less
							// than 15 degrees or is kept (-1).
							if (AppSettings.abstractSecondBit1048576.isFlagSet()) {
								if ((Math.abs(zoomlevel - map.getZoomLevel()) < 1.0 || zoomlevel == -1) &&
										(GeoUtils.bearingDifference((int) degrees, (int) map.getOrientation()) < 15 || degrees == -1)
										)
									anim = Map.Animation.NONE;
							}
							// The tilt is 0 degrees in 2D and 73 degrees in 3D.
							map.setCenter(currentLocation,
									anim, zoomlevel,
									degrees, flatMode ? 0f : 73f);

							mapState.loadTiles(map.getBoundingBox());
						}
						// When the map does not turn with the bearing, the marker turns instead,
						// by the bearing minus the map orientation. Example: bearing 90 with
						// orientation 30 gives 60.
						if (!rotateWithBearing || mapState.manualMode) {
							int compassHeading = (int) (location.getBearing() -
									map.getOrientation());
							if (compassHeading != markerHeading) {
								markerHeading = compassHeading;
								if (!flatMode)
									markerImage.setBitmap(ColorUtils.rotateBitmap(
											markerBitmap3d,
											markerHeading));
								else markerImage.setBitmap(ColorUtils.rotateBitmap(
										markerBitmap,
										markerHeading));
								if (positionMarker != null)
									positionMarker.setIcon(markerImage);
							}
						}
						// Scheme 4 lets AppUtils.updateMapScheme switch the scheme by position and
						// time.
						if (AppSettings.mapScheme == 4) {
							if (AppUtils.updateMapScheme(map, location.getLatitude(),
									location.getLongitude(), lastUpdateTime)) {
								lastUpdateTime = AppUtils.timeOrDefault(new Date(), 0);
							}
						}
					}
				}
			}

	}

	@Override
	public final void setSpeedDisplay(int kmh, boolean visible, boolean overspeed) {
		ImageView maxspeed = (ImageView) findViewById(R.id.image_maxspeed);
		TextView maxspeedval = (TextView) findViewById(R.id.maxspeed_kmh);
		ImageView speedtacho = (ImageView) findViewById(R.id.image_speedtacho);
		ImageView speedtacho2 = (ImageView) findViewById(R.id.image_speedtacho_warning);
		if (!visible && maxspeedval.getVisibility() == View.VISIBLE) {
			maxspeed.setVisibility(View.GONE);
			maxspeedval.setVisibility(View.GONE);
			speedtacho2.setVisibility(View.GONE);
			speedtacho.setVisibility(View.VISIBLE);
		} else if (visible) {
			if (AppSettings.abstractThirdBit64.isFlagSet()) {
				kmh = (int) (Math.round(AppUtils.kmToMiles(kmh) / 10.0) * 10);
			}
			maxspeedval.setText(Integer.toString(kmh));
			if (kmh > 99) {
				maxspeedval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
				maxspeedval.setTextScaleX(0.9f);
			} else {
				maxspeedval.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
				maxspeedval.setTextScaleX(1.0f);
			}
			// Overspeed swaps the normal speedometer image for the warning image.
			if (overspeed) {
				speedtacho.setVisibility(View.GONE);
				speedtacho2.setVisibility(View.VISIBLE);
			} else {
				speedtacho2.setVisibility(View.GONE);
				speedtacho.setVisibility(View.VISIBLE);
			}

			maxspeed.setVisibility(View.VISIBLE);
			maxspeedval.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void setDestinations(ArrayList<SpeedCamAlert> arrayList) {
		AtomicBoolean isCategoryLoaded = new AtomicBoolean(false);
		// The category and its bitmap are loaded here, the views are updated on the UI thread
		ImageView v = (ImageView) findViewById(R.id.speedcam_image);
		Bitmap bmp = null;
		CampingPoi info = null;
		Poi category = null;
		if (arrayList.size() > 0 && v != null) {
			info = IconCaches.bitmapCache.getPoi(arrayList.get(0).type);
			if (info != null) {
				category = info.getMainCategory();
				if (category != null)
				{
					if (v.getDrawable() == null || v.getTag() == null || (int) v.getTag() !=
							category.poiId) {
						isCategoryLoaded.set(category.hasIconFile());
						if (isCategoryLoaded.get()) {
							bmp = category.loadIcon();
						}
					}
				}
			}
		}
		runOnUiThread(new CockpitRefresher(this, arrayList, info, category, bmp));


	}

	/**
	 * Alerts whose POI is known but hidden on the map are dropped. An alert with no cached POI is
	 * still shown.
	 */
	@Override
	public final void onNavigationUpdate(Location status, SpeedCamAlert destinationInfo) {
		CampingPoi info = IconCaches.bitmapCache.getPoi(destinationInfo.type);
		if (info != null) {
			if (!info.isVisibleOnMap()) {
				return;
			}
		}
		runOnUiThread(new SpeedcamWarningTask(this, destinationInfo, info, status));
	}

	/**
	 * The value returned by isSpeedcamMode. It adds one zoom level in onRoadMatched and hides the
	 * report button in setCompactMode.
	 */
	public boolean compactMode = false;

	@Override
	public final boolean isSpeedcamMode()
	{
		return compactMode;
	}

	/**
	 * Creates the marker if needed, places it at the service's best location and adds it to the
	 * map with the highest z-index, so it is drawn above the other map objects.
	 */
	public final void updatePositionMarker() {
		if (this.map == null) {
			return;
		}
		if (positionMarker == null) {
			positionMarker = new MapMarker();
		}
		Location loc = PoiwarnerService.getBestLocation();
		GeoCoordinate geoCoordinate = GeoUtils.toGeoCoordinate(loc);
		CockpitActivity.this.setPositionCoordinate(geoCoordinate);
		map.addMapObject(positionMarker);
		ensureMarkerImages();
		positionMarker.setIcon(markerImage);
		positionMarker.setZIndex(Integer.MAX_VALUE);
	}

	@Override
	public final Map getMap() {
		return map;
	}

	/**
	 * Receives local "close_vote" broadcasts. A missing extra_poi_id yields -1, and the cockpit
	 * views are refreshed.
	 */
	public final BroadcastReceiver poiIdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CockpitActivity.this.poiId = intent.getIntExtra("extra_poi_id", -1);
			CockpitActivity.scheduleRefresh(CockpitActivity.this);
		}
	};

	/**
	 * On the purchases broadcast, billing is launched. Its result is shown through
	 * PurchaseToastRunnable on the UI thread.
	 */
	public final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PurchaseUtils.PurchaseResultListener acitvityResultListener = new PurchaseUtils.PurchaseResultListener() {
				@Override
				public void onResult(List<Purchase> purchasedSkus, ArrayList<BillingResult> codes) {
					runOnUiThread(new PurchaseToastRunnable(CockpitActivity.this,
							purchasedSkus,
							codes));
				}
			};
			BillingManager.launch(CockpitActivity.this, acitvityResultListener);

		}
	};


	public final void updateRoute(final boolean waitOnMapStart) {
		// Calls from other threads re-post the same call to the main looper, because the map
		// objects and views below are changed on the UI thread.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					updateRoute(waitOnMapStart);
				}
			});
			return;
		}
		// The previous route and its transit markers are removed before the active route is
		// fetched again. Calling this twice therefore does not leave two routes on the map.
		if (mapRoute != null) {
			if (map != null) {

				map.removeMapObject(mapRoute);
				if (routeContainer != null)
					routeContainer.removeAllMapObjects();
				mapRoute = null;
			}

		}
		mapRoute = RouteManager.getActiveMapRoute();

		if (mapRoute != null && map != null && mapRoute.getRoute() != null) {
			map.addMapObject(mapRoute);
			if (routeContainer == null)
				routeContainer = new MapContainer();
			RouteManager.addTransitMarkers(mapRoute.getRoute(), map, routeContainer);
			RouteManager.bindRouteInfoButtons(this, mapRoute.getRoute().getRouteWaypoints());
			GpsSignalTracker gpsState = NavigationListeners.gpsState;
			RouteManager2.initWaypointsFromActiveRoute();
		} else {
			RouteManager.bindRouteInfoButtons(this, null);
			if (routeInfoPanel == null)
				routeInfoPanel = new InfoCircleNaviOverlay();
			routeInfoPanel.hide(this);
			LinearLayout circleAreaRouteInfos = (LinearLayout) 
					findViewById(R.id.circleAreaRouteInfos);
			if (circleAreaRouteInfos != null)
				circleAreaRouteInfos.removeAllViews();
		}
		RouteManager.updateRouteMarkers(map, this);
		RouteManager.restoreRouteOnStart(this, mapRoute, null, waitOnMapStart);

		// The road overlay container and the overlay container (z-index 4001) are created and
		// added once. Later calls only empty them before RouteActivity draws the overlays of an
		// active route.
		if (map != null) {
			if (this.roadOverlayContainer != null) {
				this.roadOverlayContainer.removeAllMapObjects();
			} else {
				this.roadOverlayContainer = new MapContainer();
				this.roadOverlayContainer.setOverlayType(MapOverlayType.ROAD_OVERLAY);
				this.map.addMapObject(this.roadOverlayContainer);
			}
			if (this.overlayContainer != null) {
				this.overlayContainer.removeAllMapObjects();
			} else {
				this.overlayContainer = new MapContainer();
				this.overlayContainer.setZIndex(4001);
				this.map.addMapObject(this.overlayContainer);
			}
			if (RouteManager.getActiveMapRoute() != null
					)
				RouteActivity.drawRouteOverlays(map, mapState,
						roadOverlayContainer, overlayContainer, false);

		}
	}

	/**
	 * Feeds the vote panel by voice. Most errors and unrecognised phrases start another listening
	 * pass, so listening continues while the panel is waiting.
	 */
	public final class VoiceRecognitionListener implements RecognitionListener {

		@Override
		public void onReadyForSpeech(Bundle params) {
			listeningForSpeech = true;
		}

		@Override
		public void onBeginningOfSpeech() {

		}

		@Override
		public void onRmsChanged(float rmsdB) {

		}

		@Override
		public void onBufferReceived(byte[] buffer) {

		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onError(int error) {
			// Timeouts and no-match errors restart listening only while listeningForSpeech is
			// true. A busy recognizer is cancelled and restarted whatever the flag says.
			if (listeningForSpeech) {
				if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ||
						error == SpeechRecognizer.ERROR_NO_MATCH
						) {
					startVoiceListening();
				}

			}
			if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
				if (speechRecognizer != null)
					speechRecognizer.cancel();
				startVoiceListening();
			}
		}

		@Override
		public void onResults(Bundle results) {
			// Each candidate is lower-cased in place and then compared whole against the
			// lower-cased phrase strings: five for "seen" and three for "not seen". A matched vote
			// does not restart listening.
			ArrayList<String> matches = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (matches != null) {
				for (int i = 0; i < matches.size(); i++) {
					String s = matches.get(i);
					s = s.toLowerCase();
					matches.set(i, s);
				}
				String out = "";
				if (matches.size() > 0) {
					out = matches.get(0);
				}
				if (matches.contains(getString(R.string.str_cockpitactivity_speedcamseen).toLowerCase()) || matches
						.contains(getString(R.string.str_cockpitactivity_speedcamseen_voice1).toLowerCase()) ||
						matches.contains(getString(R.string.str_cockpitactivity_speedcamseen_voice2).toLowerCase())
						|| matches
								.contains(getString(R.string.str_cockpitactivity_speedcamseen_voice3).toLowerCase()) ||
						matches.contains(getString(R.string.str_cockpitactivity_speedcamseen_voice4).toLowerCase())
						) {
					boolean lastDlg = PoibaseApp.dialogShown;
					CockpitActivity.scheduleRefresh(CockpitActivity.this);
					Thread t = new Thread() {
						@Override
						public void run() {
							PoibaseApp.getInstance().settings.reportSpeedCamSeen(
									CockpitActivity.this.poiId, true);
						}
					};
					t.start();
				} else if (matches
						.contains(getString(R.string.str_cockpitactivity_speedcamnotseen).toLowerCase())
						|| matches.contains(
								getString(R.string.str_cockpitactivity_speedcamnotseen_voice1).toLowerCase()) ||
						matches.contains(
								getString(R.string.str_cockpitactivity_speedcamnotseen_voice2).toLowerCase())) {
					boolean lastDlg = PoibaseApp.dialogShown;
					CockpitActivity.scheduleRefresh(CockpitActivity.this);
					Thread t = new Thread() {
						@Override
						public void run() {
							PoibaseApp.getInstance().settings
							.reportSpeedCamNotSeen(CockpitActivity.this.poiId);
						}
					};
					t.start();
				} else {
					// An unrecognised phrase keeps listening only while listeningForSpeech is
					// true. A null result list always restarts listening.
					if (listeningForSpeech) {
						startVoiceListening();
					}
				}
			} else {
				startVoiceListening();
			}
		}

		@Override
		public void onPartialResults(Bundle partialResults) {

		}

		@Override
		public void onEvent(int eventType, Bundle params) {

		}

	}

	public final void clearNavigationObjects() {
		if (overlayController != null) {
			overlayController.clearBubble();
		}
		if (map != null) {
			if (mapState.positionMarker != null && mapState.positionMarker.get() != null) {
				map.removeMapObject(mapState.positionMarker.get());
			}
		}
	}

	/**
	 * Synchronized; it acts only when the value changes. The field is updated before the login
	 * check, so users without a login still get the zoom change but none of the view changes.
	 */
	public final synchronized void setCompactMode(boolean value) {
		if (compactMode != value) {
			compactMode = value;
			if (!FeatureAccess.hasUserLogin())
				return;
			try {
				androidx.fragment.app.FragmentManager fm1 = getSupportFragmentManager();
				androidx.fragment.app.FragmentTransaction ft = fm1.beginTransaction();

				// INVISIBLE rather than GONE keeps the report button's space in the layout.
				if (compactMode) {
					Button fl = (Button) findViewById(R.id.btn_report);
					if (fl != null)
						fl.setVisibility(View.INVISIBLE);
				} else {
					Button fl = (Button) findViewById(R.id.btn_report);
					if (fl != null)
						fl.setVisibility(View.VISIBLE);
				}
				if (value) {
					ft.replace(R.id.fragment_actionbar,
							new CockpitActionBarFragment());
				} else {
					ft.replace(R.id.fragment_actionbar,
							new CockpitActionBarFragment());
				}
				// executePendingTransactions applies the new action bar fragment at once. If
				// anything throws, compactMode falls back to false.
				ft.commit();
				fm1.executePendingTransactions();
			} catch (Exception ex) {
				AtomicInteger logCounter = AppUtils.idCounter;
				compactMode = false;
			}
		}
	}

	/**
	 * A null coordinate is ignored, and without a marker nothing happens. The passed coordinate's
	 * altitude is set to 0 in place before the marker is moved.
	 */
	public final void setPositionCoordinate(GeoCoordinate geoCoordinate) {
		if (positionMarker != null)
		{
			if (geoCoordinate == null)
			{
				return;
			}
			geoCoordinate.setAltitude(0);

			positionMarker.setCoordinate(geoCoordinate);
		}
	}

	/**
	 * Rebuilds the image when it is missing or no longer valid. Both bitmaps are decoded again,
	 * and the variant that matches flatMode is rotated by markerHeading.
	 */
	public final void ensureMarkerImages() {
			if (markerImage == null || !markerImage.isValid()) {
				markerImage = new Image();
				final Resources res = getResources();
				markerBitmap = BitmapFactory.decodeResource(res,
						R.drawable.ic_marker);
				markerBitmap3d = BitmapFactory.decodeResource(res,
						R.drawable.ic_marker_3d);
				if (!flatMode)
					markerImage.setBitmap(ColorUtils.rotateBitmap(markerBitmap3d,
							markerHeading));
					else markerImage.setBitmap(ColorUtils.rotateBitmap(markerBitmap,
						markerHeading));
			}
	}

	@Override
	public final void setSpeedLimitTarget(GeoCoordinate target,
			int speedKmh) {

		// The limit is rounded to the nearest ten: 47 gives 50, and 45 gives Math.round(4.5) = 5,
		// so also 50.
		speedKmh = (int) (Math.round(speedKmh / 10.0) * 10);
		// At most one zone marker is kept: the container's first object is removed. The container
		// is created and added to the map on the first call.
		if (zoneContainer != null) {
			List<MapObject> mapObjects = zoneContainer.getAllMapObjects();
			if (mapObjects.size() > 0)
				zoneContainer.removeMapObject(mapObjects.get(0));
		}
		else
		{
			zoneContainer = new MapContainer();
			map.addMapObject(zoneContainer);
		}
		Paint backgroundPaint = new Paint();
		backgroundPaint.setStyle(Style.FILL);

		// The scale is the display density, except in NavigationHelper.displayMode 2, where it is
		// fixed at 1.8.
		float scale = 1f;
		scale = PoibaseApp.getInstance().getResources().getDisplayMetrics().density;

		if (NavigationHelper.displayMode == 2) {
			scale = 1.8f;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0, 0, 0));
		if (speedKmh > 99) {
			paint.setTextSize((int) (14 * scale));

			paint.setTextScaleX(0.9f);
		} else {
			paint.setTextSize((int) (19 * scale));
			paint.setTextScaleX(1.0f);
		}
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Drawable rawResources = PoibaseApp.getInstance().getResources()
				.getDrawable(R.drawable.speedtacho_maxspeed);

		// The sign icon is 35*scale pixels square, so a density of 2 gives 70x70. The bitmap adds
		// 10 px in width, plus the "ZONE" text height and 20 px in height, for the label.
		Bitmap bitmap = AppUtils.drawableToBitmap(rawResources, (int) (35 * scale),
				(int) (35 * scale));
		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setColor(Color.rgb(0, 0, 0));
		paint2.setTextSize((int) (14 * scale));

		paint2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		paint2.setTextScaleX(0.9f);

		Rect bnd = new Rect();   
		String label  = "ZONE";
		paint2.getTextBounds(label, 0, 4, bnd);              
		int bheight = bnd.height();
		bheight += 20;
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + 10, bitmap.getHeight() + bheight,
				Config.ARGB_8888);
		result.setHasAlpha(true);
		result.eraseColor(Color.argb(0, 0, 0, 0));
		Canvas canvas = new Canvas(result);
		Paint paint3 = new Paint();
		paint3.setStyle(Style.FILL);
		paint3.setColor(Color.argb(255, 255, 255, 255));
		paint3.setStrokeWidth(1 * scale);
		// A white filled rounded rectangle is drawn first, then the icon at (5, 4), then a black
		// outline inset by 2 px.
		RectF rect3 = new RectF(0, 0, result.getWidth(), result.getHeight());
		canvas.drawRoundRect(rect3, 6 * scale, 6 * scale, paint3);

		canvas.drawBitmap(bitmap, 5, 4, null);
		paint3.setStyle(Style.STROKE);
		paint3.setColor(Color.argb(255, 0, 0, 0));
		paint3.setStrokeWidth(1 * scale);
		RectF rect4 = new RectF(2, 2, result.getWidth() - 3, result.getHeight() - 3);
		canvas.drawRoundRect(rect4, 6 * scale, 6 * scale, paint3);

		// "ZONE" is centred horizontally in the strip below the icon.
		int xPos = (result.getWidth() - bnd.width()) / 2;
		int yPos = result.getHeight() - 2 - (bheight - 2) / 2;
		canvas.drawText(label, xPos, yPos + bnd.height() / 2, paint2);
		bnd = new Rect();
		String str = Integer.toString(speedKmh);
		paint.getTextBounds(str, 0, str.length(), bnd);
		// The speed text is centred over the icon area, with 4 px added to its baseline.
		xPos = (result.getWidth() - bnd.width()) / 2;
		yPos = (bitmap.getHeight() - bnd.height()) / 2;
		canvas.drawText(str, xPos, yPos + bnd.height() + 2 + 2, paint);

		Image i = new Image();
		i.setBitmap(result);
		bitmap.recycle();
		result.recycle();
		target.setAltitude(0);
		// The marker is drawn at half transparency at the target, with its altitude forced to 0.
		MapMarker marker = new MapMarker(target, i);
		marker.setTransparency(0.5f);
		zoneContainer.addMapObject(marker);

	}

	@Override
	public final void setPanelFraction(float fraction) {
		// The screen extent is the width in the 90° and 270° rotations and the height otherwise.
		// The 48 dp bar is taken off the map side.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int screenSize = 0;
		int barHeight = 0;
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			screenSize = getResources().getDisplayMetrics().widthPixels;
			barHeight = AppUtils.dpToPx(this, 48);
		} else {
			screenSize = getResources().getDisplayMetrics().heightPixels;
			barHeight = AppUtils.dpToPx(this, 48);
		}
		float total = screenSize;
		// Example: total 2000 px, bar 144 px (48 dp at density 3), fraction 0.6. That gives (0.4 *
		// 2000 - 144) / 2000 = 0.328, and the panel weight is 1 - 0.328 = 0.672.
		updatePoiInfoPanel(null, null, 1f - ((1f - fraction) * total - barHeight) / total);
	}

	/**
	 * visible true shows the panel at the saved size, hides the nav bar and the zoom buttons, and
	 * shows data. false gives the map full weight again. null stores fraction as the new size and
	 * persists it. Nothing happens unless both fragments and the pager's current fragment exist.
	 */
	public final void updatePoiInfoPanel(Boolean visible, CampingPoi data, float fraction) {

		androidx.fragment.app.FragmentManager fm1 = getSupportFragmentManager();
		{
			Fragment f1 = (NavigationBarFragment) fm1.findFragmentById(R.id.fragment_navbar);
			Fragment f = (PoiInfoFragmentPager) fm1.findFragmentById(R.id.fragment_poi_info);

			if (f == null || f1 == null) {
				return;
			}
			PoiInfoFragment pi = ((PoiInfoFragmentPager) f).state;
			if (pi == null)
				return;
			LinearLayout mapizm = null;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mapizm = (LinearLayout) findViewById(R.id.main_map_layout_landscape);

			} else {
				mapizm = (LinearLayout) findViewById(R.id.main_map_layout);
			}
			if (visible != null) {
				Button btnZoomIn = (Button) findViewById(R.id.zoom_in);
				Button btnZoomOut = (Button) findViewById(R.id.zoom_out);
				Button btnZoomAuto = (Button) findViewById(R.id.zoom_auto);
				if (visible) {

					btnZoomIn.setVisibility(View.INVISIBLE);
					btnZoomOut.setVisibility(View.INVISIBLE);
					btnZoomAuto.setVisibility(View.INVISIBLE);

					if (getResources().getConfiguration().orientation
							== Configuration.ORIENTATION_LANDSCAPE) {
						AppUtils.setWidthWeight(mapizm, 1.0f - AppSettings
								.poiDetailsSize);
						AppUtils.setWidthWeight(f.getView(), AppSettings
								.poiDetailsSize);

					} else {
						AppUtils.setHeightWeight(mapizm, 1.0f - AppSettings
								.poiDetailsSize);
						AppUtils.setHeightWeight(f.getView(), AppSettings
								.poiDetailsSize);
					}
					{
						androidx.fragment.app.FragmentTransaction fragmentTransaction = fm1.beginTransaction();
						fragmentTransaction.hide(f1);

						fragmentTransaction.show(f);
						fragmentTransaction.commit();
					}
					pi.showPoi(data);

				} else {
					if (getResources().getConfiguration().orientation
							== Configuration.ORIENTATION_LANDSCAPE) {
						AppUtils.setWidthWeight(mapizm, 1.0f);

					} else {
						AppUtils.setHeightWeight(mapizm, 1.0f);
					}

					btnZoomIn.setVisibility(View.VISIBLE);
					btnZoomOut.setVisibility(View.VISIBLE);
					btnZoomAuto.setVisibility(View.VISIBLE);
					{
						androidx.fragment.app.FragmentTransaction fragmentTransaction = fm1.beginTransaction();
						fragmentTransaction.show(f1);
						fragmentTransaction.hide(f);
						fragmentTransaction.commit();
					}

				}
			} else {
				AppSettings.poiDetailsSize = (fraction);
				if (getResources().getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE) {
					AppUtils.setWidthWeight(f.getView(), AppSettings.poiDetailsSize);
					AppUtils.setWidthWeight(mapizm, 1.0f - AppSettings.poiDetailsSize);
				} else {
					AppUtils.setHeightWeight(f.getView(), AppSettings.poiDetailsSize);
					AppUtils.setHeightWeight(mapizm, 1.0f - AppSettings.poiDetailsSize);
				}
				// The new size is written to preferences on a separate thread.
				Thread th = new Thread(new Runnable() {
					@Override
					public synchronized void run() {
						AppSettings.poiDetailsSize = AppSettings.poiDetailsSize;
						PreferencesHelper.getPreferences(CockpitActivity.this).edit()
						.putFloat("key_poidetails_size", AppSettings.poiDetailsSize)
						.apply();
					}
				});
				th.start();
			}
		}
	}

	/**
	 * Starts a pass only when recognition is available and the recognizer was created in onResume.
	 * Exceptions are printed, not rethrown.
	 */
	public final void startVoiceListening() {
		try {
			if (SpeechRecognizer.isRecognitionAvailable(this)) {
				if (speechRecognizer != null)
					speechRecognizer.startListening(speechIntent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public MapContainer roadOverlayContainer;

	public MapContainer overlayContainer;

	public MapContainer zoneContainer;

	/**
	 * A max of 0 or less hides the announcement. Otherwise the progress is (max - delta) / max,
	 * cut to hundredths: max 300 with delta 100 gives 0.6667, then (int)66.67 = 66, then 0.66.
	 * postInvalidate then redraws the ring.
	 */
	@Override
	public final void setSpeedLimitInfo(int current, int max, int delta) {
		TextView routeinfo = (TextView) findViewById(R.id.maxspeed_kmh_announce);
		ImageView routeinfo2 = (ImageView) findViewById(R.id.image_maxspeed_announce);
		RoundProgress wc = (RoundProgress) findViewById(R.id.maxspeed_announce_progress);
		if (max <= 0) {
			wc.setVisibility(View.INVISIBLE);
			routeinfo2.setVisibility(View.GONE);
			routeinfo.setVisibility(View.GONE);
		} else {

			// The text is only reset when the value changes. Values above 99 use 22 dp with a
			// scale of 0.9.
			if (routeinfo.getText().toString().compareTo(Integer.toString(current)) != 0) {
				routeinfo.setText(Integer.toString(current));
				if (current > 99) {

					routeinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
					routeinfo.setTextScaleX(0.9f);
				} else {
					routeinfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
					routeinfo.setTextScaleX(1.0f);
				}

			}
			wc.progress = (int) ((float) (((float) (max - delta)) / (float) max) * 100) / 100f;
			wc.postInvalidate();
			routeinfo2.setVisibility(View.VISIBLE);
			routeinfo.setVisibility(View.VISIBLE);
			wc.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs on the UI thread for each navigation update. It decides whether the vote panel should
	 * appear for the approaching camera.
	 */
	public final class SpeedcamWarningTask implements Runnable {
		private final CampingPoi acamera;
		private final SpeedCamAlert destinationInfo;
		private final Location fix;
		private final CockpitActivity owner;

		public SpeedcamWarningTask(CockpitActivity owner, SpeedCamAlert destinationInfo, CampingPoi acamera, Location fix) {
			this.owner = owner;
			this.destinationInfo = destinationInfo;
			this.acamera = acamera;
			this.fix = fix;
		}

		@Override
		public void run() {
			if (owner.poiwarnerBinder == null) {
				return;
			}
			Location lastLocation = PoiwarnerService.ServiceBinder.getLastLocation();
			if (lastLocation == null) {
				return;
			}
			RouteManager2 rm = RouteManager2.INSTANCE;
			// Cameras on the planned route, and any camera while a pedestrian route is active, get
			// no vote panel.
			if (rm.isPoiOnRoute(destinationInfo.poiId) ||
					(RouteManager.getActiveMapRoute() != null
					&& RouteManager.getActiveMapRoute().getRoute() != null
					&& RouteManager.getActiveMapRoute().getRoute().getRoutePlan() != null
					&& RouteManager.getActiveMapRoute().getRoute().getRoutePlan().getRouteOptions() != null
					&& RouteManager.getActiveMapRoute().getRoute().getRoutePlan().getRouteOptions()
					.getTransportMode() == RouteOptions.TransportMode.PEDESTRIAN))
				return;
			LinearLayout vote_layout = (LinearLayout) owner.findViewById(R.id.vote_layout);
			double speed = lastLocation.getSpeed();
			int visibility = vote_layout.getVisibility();

			// The + 0.1 keeps the division finite when stopped. Example: sortKey 100 at speed 20
			// gives 100 / 20.1 ≈ 4.98, which is below 6.
			if (destinationInfo.sortKey / (speed + 0.1) < 6.0 && visibility != View.VISIBLE) // weniger als 6 Sekunden Restweg: Vote anzeigen, wenn nichts angezeigt wird
			{
				// poiId is set from the alert's type field. That stops the same camera from being
				// shown twice, and the vote buttons then report this id.
				if (owner.poiId != destinationInfo.type) // wenn dieses
					// speedcam
					// noch nicht
					// angezeigt
					// wird
				{
					owner.poiId = destinationInfo.type;
					// Wenn Spracherkennung aktiv sein soll
					if (!owner.listeningForSpeech) {
						boolean hasActivation = acamera != null ? acamera.hasActivation() : false;
						// speechRecMode 3 always listens, 2 only when the camera has an
						// activation, and 1 only when it has none. Any other value never starts
						// listening.
						if (AppSettings.speechRecMode == 3 || (AppSettings.speechRecMode == 2 && hasActivation) || (AppSettings.speechRecMode == 1 && !hasActivation))
							owner.startVoiceListening();
					}

					// The POI check runs on a worker thread before the vote panel is made visible.
					Thread t = new Thread(new SpeedcamPoiCheckTask(this));
					t.start();
					vote_layout.setVisibility(View.VISIBLE); // und anzeigen
				}
			}
		}

	}

	/**
	 * Off the UI thread, when the listener cache has no entry for this map state and camera id,
	 * the map state is notified of the fix and the camera.
	 */
	public final class SpeedcamPoiCheckTask implements Runnable {
		private final SpeedcamWarningTask warning;

		public SpeedcamPoiCheckTask(SpeedcamWarningTask warning) {
			this.warning = warning;
		}

		@Override
		public void run() {
			if (IconCaches.listenerCache.getOrCreateEntry(this.warning.owner.mapState,
					this.warning.owner.poiId) == null) {
				if (warning.owner.mapState != null) {
					warning.owner.mapState.notifyLocation(this.warning.fix, this.warning.acamera);
				}
			}
		}
	}
}
