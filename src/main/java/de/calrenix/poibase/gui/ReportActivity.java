/*
 * Screen for reporting a new speed camera or editing a cached one. Static launchers first check
 * for an active purchase; the location-based launcher also rebuilds the latest continuous track
 * from the shared location ring buffer before it starts the activity. onCreate wires a category
 * row and a kind row of selectors, whose state in selectedCategory and selectedKind drives
 * rebuildSelectionItems, which refills the list the pager adapter shows. The chosen page goes to
 * ReportConfirmActivity, and a successful result is passed back to the caller together with the
 * POI id.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.here.android.mpa.common.PositioningManager;

import iconcache.IconCaches;
import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;
import app.camera.CameraReport;
import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.LocationBuffer;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.custom.CustomActionBar;
import de.calrenix.poibase.custom.PagerContainer;
import de.calrenix.poibase.custom.VerticalViewPager;
import de.calrenix.poibase.services.PoiwarnerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ReportActivity extends BaseActivity {
	/**
	 * Shares the selectionItems list by reference, so rebuildSelectionItems changes the adapter's
	 * data in place.
	 */
	public ReportPagerAdapter pagerAdapter;
	/**
	 * Picks the pager: viewPager in portrait, verticalViewPager in landscape. Only that pager is
	 * assigned and the other stays null, so every later use branches on this flag.
	 */
	public boolean landscape = false;
    /**
     * Speed page to pre-select for the speed kind. It is -1 when no value came in, and the POI's
     * limit in edit mode.
     */
    public int initSpeed = 0;
    public Location initialLocation;

    /**
     * Static, so it carries the launch mode from the static launchers to finish(). launchForPoi
     * always resets it to false.
     */
    public static boolean backgroundOnFinish;
    /**
     * -1 means a new report; any other value means editing the POI looked up in the icon cache.
     */
    public int poiId = -1;
    public CampingPoi poi = null;

    /**
     * 0 mobile, 1 fixed, 2 section, as set by the category selectors.
     */
    public int selectedCategory = 0;
    /**
     * 0 red light, 1 speed, 2 others, as set by the kind selectors.
     */
    public int selectedKind = 1;

    /**
     * Raw list that holds CameraReport items; the adapter reads this same instance.
     */
    public ArrayList selectionItems;

    public ViewPager viewPager;
    public VerticalViewPager verticalViewPager;
    public PagerContainer pagerContainer;

    /**
     * Opens the screen to edit the POI with the given id, or shows the create-account dialog when
     * there is no active purchase. Unlike launchWithLocation it has no speed check, and it passes
     * neither a speed nor a location.
     */
    public static void launchForPoi(FragmentActivity uiActivity, int poiId) {
	// only open if there is a user account. otherwise show dialog
	if (!PoiApiClient.INSTANCE.hasActivePurchase()) {
	    AppUtils.showCreateAccountDialog(uiActivity, PoibaseApp
		.getInstance().getString(R.string.user_account_or_login_missing));
	} else {
	    Intent i = new Intent(uiActivity, ReportActivity.class);
	    i.putExtra("poiid", poiId);
	    backgroundOnFinish = false;
	    if (uiActivity instanceof Activity)
		uiActivity.startActivityForResult(i, 0);
	    else
		uiActivity.startActivity(i);
	}
    }

    /**
     * Opens the screen for a new report at loc and returns whether it started. Without an active
     * purchase, or when the rounded speed is under 5, it shows a dialog instead and returns false;
     * a null loc counts as speed 0. Otherwise it copies the latest continuous run of buffered
     * locations into recentLocations, may move loc onto that run's newest point, and passes the
     * clamped speed and loc as extras.
     */
    public static boolean launchWithLocation(Context context, Location loc,
                                             boolean backgroundMode) {
        boolean started = false;
        // get speed from loc
        int speed = 0;
        if (loc != null) {
            // Rounds to the nearest multiple of 10, so 27 becomes 30 and 4 becomes 0.
            speed = (int) (Math.round(GeoUtils.msToKmh(loc.getSpeed()) / 10.) * 10);
        }

        // only open if there is a user account. otherwise show dialog
        if (!PoiApiClient.INSTANCE.hasActivePurchase()) {
            AppUtils.showCreateAccountDialog(context, PoibaseApp.getInstance()
                    .getString(R.string.user_account_or_login_missing));
        } else if (speed < 5) {
            AppUtils
                    .showInfoDialogOnMain(PoibaseApp.getInstance().getString(
                            R.string.reports_only_when_driving));
        } else {
            LocationBuffer buffer = PoiwarnerService.recentLocations;
            int capacity = buffer.capacity;
            ArrayList<Location> filteredRecentLocations = new ArrayList<>(capacity);
            // The buffer is read while holding its static write lock, waiting at most 1 s for it.
            // If the lock is not obtained, the filtered list stays empty, and so does
            // recentLocations.
            Semaphore lock = LocationBuffer.writeLock;
            try {
                if (lock.tryAcquire(1000L, TimeUnit.MILLISECONDS)) {
                    try {
                        // ring buffer: oldest entries start at the write index
                        int start = buffer.writeIndex;
                        // A writeIndex at or past capacity is treated as 0. The first pass then
                        // walks the whole array and the second pass is skipped.
                        if (start >= capacity) {
                            start = 0;
                        }
                        Location[] locations = buffer.buffer;
                        // The first pass runs from the oldest slot to the end of the array. With
                        // capacity 5 and writeIndex 2 it visits 2, 3 and 4, and the second pass
                        // then visits 0 and 1.
                        for (int idx = start; idx < capacity; idx++) {
                            Location current = locations[idx];
                            if (current != null) {
                                int next = idx + 1;
                                if (next >= capacity) {
                                    next = 0;
                                }
                                // a gap of more than 2s starts a new track
                                if (locations[next] != null && next != start
                                        && Math.abs(current.getTime() - locations[next].getTime()) > 2000L) {
                                    // On a gap the current point is not added and everything
                                    // collected so far is dropped, so the list ends up holding
                                    // only the run after the last gap. The next != start test
                                    // stops the newest entry from being compared with the oldest
                                    // one across the wrap.
                                    filteredRecentLocations.clear();
                                } else {
                                    filteredRecentLocations.add(current);
                                }
                            }
                        }
                        if (start != 0) {
                            for (int idx = 0; idx < buffer.writeIndex; idx++) {
                                Location current = locations[idx];
                                if (current != null) {
                                    int next = idx + 1;
                                    // next < writeIndex stops the last written entry from being
                                    // compared with the oldest slot, which sits at writeIndex.
                                    if (next < buffer.writeIndex && locations[next] != null
                                            && Math.abs(current.getTime() - locations[next].getTime()) > 2000L) {
                                        filteredRecentLocations.clear();
                                    } else {
                                        filteredRecentLocations.add(current);
                                    }
                                }
                            }
                        }
                    } finally {
                        lock.release();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the launch goes on with whatever was collected.
                e.printStackTrace();
            }

            // Shallow copy: the list is new, but its Location objects are the ones held in the
            // buffer array.
            recentLocations = (ArrayList<Location>) filteredRecentLocations.clone();

            // limit to current location if multiple locations are used
            if (loc != null && recentLocations.size() > 1) {
                // With more than one point, loc takes the newest point's values in place, so the
                // caller's Location object changes too.
                Location last = recentLocations.get(recentLocations.size() - 1);
                loc.set(last);
            }

            Intent i = new Intent(context, ReportActivity.class);
            // Clamped to 10..130 before it is sent, so 150 becomes 130.
            if (speed < 10) {
                speed = 10;
            } else if (speed > 130) {
                speed = 130;
            }
            i.putExtra("initSpeed", speed);
            i.putExtra("loc", loc);
            backgroundOnFinish = backgroundMode;
            // A new task is needed because Android requires FLAG_ACTIVITY_NEW_TASK when an
            // activity is started from a context that is not an activity.
            if (backgroundMode) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Activity callers get a result back; other contexts start the screen without one.
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(i, 0);
            else
                context.startActivity(i);
            started = true;
        }
        return started;
    }

    /**
     * take latest loc copy
     */
    public static ArrayList<Location> recentLocations;

	/**
	 * After finishing, a background launch enqueues a forced background start and sends the user
	 * to the home screen. The static flag keeps its value until the next launch.
	 */
	@Override
	public final void finish() {
		super.finish();
		if (ReportActivity.backgroundOnFinish) {
            PoibaseApp.enqueueStartAction(PoibaseApp.StartMode.force_BackgroundStart);
			AppUtils.goToHome(ReportActivity.this);
		}
	}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // return back poiId
            Intent result = new Intent();
            Bundle b = new Bundle();
            b.putInt("poiid", ReportActivity.this.poiId);
            result.putExtras(b);
            setResult(RESULT_OK, result);
            finish();
        }
    }

	/**
	 * Builds the selection UI in this order: country code, pager for the current orientation,
	 * selector wiring, launch values, then for an existing POI the pre-selected category and kind
	 * plus edit mode. pagerAdapter and the pager must exist before any selector click runs
	 * rebuildSelectionItems.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);
		pagerContainer = (PagerContainer) findViewById(R.id.pager_container);
		
        selectionItems = new ArrayList();
        // Fallback used when there is no position, the geocoder finds no address, or it fails.
        String countryCode = "DE";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            Double lat =
                PositioningManager.getInstance().getLastKnownPosition()
                    .getCoordinate().getLatitude();
            Double lon =
                PositioningManager.getInstance().getLastKnownPosition()
                    .getCoordinate().getLongitude();

            if (lat != null && lon != null) {
                // getFromLocation can throw IOException, for example when no geocoding backend
                // answers. The exception is only logged and the fallback stays.
                List<Address> addressList = geocoder.getFromLocation(lat, lon, 1);
                if (addressList.size() > 0) {
                    Address address = addressList.get(0);
                    countryCode = address.getCountryCode();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
		// The country code chooses the wording of each page's text, and whether the speed label
		// reads MPH.
		pagerAdapter = new ReportPagerAdapter(selectionItems, countryCode);

		landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if(!landscape){
            viewPager = pagerContainer.getViewPager();
			viewPager.setAdapter(pagerAdapter);
			// The limit is set to the item count here and again after every rebuild, so all pages
			// stay instantiated.
			viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
			viewPager.setPageMargin(15);
			viewPager.setClipChildren(false);

		}else{
            verticalViewPager = pagerContainer.getViewPagerVertical();
            verticalViewPager.setAdapter(pagerAdapter);
            verticalViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            verticalViewPager.setPageMargin(15);
            verticalViewPager.setClipChildren(false);
		}
		
		
		// Category row: mobile, fixed, section. Kind row: red light, speed and others, inside
		// secondSelection.
		final LinearLayout mobileSelector = (LinearLayout) findViewById(R.id.selector_mobile);
		final TextView mobileSelectorText = (TextView) findViewById(R.id.selector_mobile_txt);
		
		final LinearLayout fixedSelector = (LinearLayout) findViewById(R.id.selector_fixed);
		final TextView fixedSelectorText = (TextView) findViewById(R.id.selector_fixed_txt);
		
		final LinearLayout sectionSelector = (LinearLayout) findViewById(R.id.selector_section);
		final TextView sectionSelectorText = (TextView) findViewById(R.id.selector_section_txt);
		
		final LinearLayout redlightSelector = (LinearLayout) findViewById(R.id.selector_redlight);
		final TextView redlightSelectorText = (TextView) findViewById(R.id.selector_redlight_txt);
		
		
		final LinearLayout speedSelector = (LinearLayout) findViewById(R.id.selector_speed);
		final TextView speedSelectorText = (TextView) findViewById(R.id.selector_speed_txt);
		
		final LinearLayout othersSelector = (LinearLayout) findViewById(R.id.selector_others);
		final TextView othersSelectorText = (TextView) findViewById(R.id.selector_others_txt);
		
		final LinearLayout secondSelection = (LinearLayout) findViewById(R.id.secondSelection);

        if (AppUtils.isUkOrUsCountry(countryCode)) {
            speedSelectorText.setText("MPH");
        }

		// Mobile has no red-light kind. The red-light selector is disabled and dimmed, and a
		// red-light selection falls back to speed.
		mobileSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int green = ReportActivity.this.getResources().getColor(R.color.poibase_green);
				mobileSelector.setBackgroundColor(green);
				mobileSelectorText.setTextColor(Color.WHITE);
				fixedSelector.setBackgroundColor(Color.WHITE);
				fixedSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				sectionSelector.setBackgroundColor(Color.WHITE);
				sectionSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				
				redlightSelector.setEnabled(false);
				
				
				redlightSelector.setBackgroundColor(Color.WHITE);
				redlightSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				
				speedSelector.setEnabled(true);
				othersSelector.setEnabled(true);
				
				
				secondSelection.setAlpha(1.0f);
				redlightSelector.setAlpha(0.5f);
				if (selectedKind == 0) {
					selectedKind = 1;
					speedSelector.setBackgroundColor(green);
					speedSelectorText.setTextColor(Color.WHITE);
				}
				
				selectedCategory = 0;
	            // A tag of 1 marks a programmatic click from onCreate, which skips the rebuild
	            // because onCreate rebuilds once at its end. Resetting the tag to 0 makes later
	            // taps rebuild; every selector below uses the same scheme.
	            Object tag = view.getTag();
	            if (tag == null
	                || ((Integer) tag).intValue() != 1) {
				rebuildSelectionItems();
	            }
	            view.setTag(0);
			}
			
		});
		// Fixed allows every kind, so all kind selectors are enabled and shown at full opacity.
		// The current kind is kept.
		fixedSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mobileSelector.setBackgroundColor(Color.WHITE);
				mobileSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				int green = ReportActivity.this.getResources().getColor(R.color.poibase_green);
				fixedSelector.setBackgroundColor(green);
				fixedSelectorText.setTextColor(Color.WHITE);
				sectionSelector.setBackgroundColor(Color.WHITE);
				sectionSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				redlightSelector.setEnabled(true);
				
				speedSelector.setEnabled(true);
				othersSelector.setEnabled(true);
				secondSelection.setAlpha(1.0f);
				redlightSelector.setAlpha(1.0f);
				
				selectedCategory = 1;
	            Object tag = view.getTag();
	            if (tag == null
	                || ((Integer) tag).intValue() != 1) {
				rebuildSelectionItems();
	            }
	            view.setTag(0);
			}
		});
		// Section only offers speeds. The kind row is disabled and dimmed, and speed is
		// highlighted and forced into selectedKind.
		sectionSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mobileSelector.setBackgroundColor(Color.WHITE);
				mobileSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				fixedSelector.setBackgroundColor(Color.WHITE);
				fixedSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				sectionSelector.setBackgroundColor(ReportActivity.this.getResources().getColor(R.color.poibase_green));
				sectionSelectorText.setTextColor(Color.WHITE);
				
				redlightSelector.setEnabled(false);
				speedSelector.setEnabled(false);
				othersSelector.setEnabled(false);
				
				redlightSelector.setBackgroundColor(Color.WHITE);
				redlightSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				speedSelector.setBackgroundColor(ReportActivity.this.getResources().getColor(R.color.poibase_green));
				speedSelectorText.setTextColor(Color.WHITE);
				othersSelector.setBackgroundColor(Color.WHITE);
				othersSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				
				selectedKind = 1;
				
				redlightSelector.setAlpha(1.0f);
				
				secondSelection.setAlpha(0.5f);
				
				selectedCategory = 2;
	            Object tag = view.getTag();
	            if (tag == null
	                || ((Integer) tag).intValue() != 1) {
				rebuildSelectionItems();
	            }
	            view.setTag(0);
			}
		});
		
		// Marks red light as the kind and greys the other two kind selectors; the category row is
		// left unchanged.
		redlightSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int green = ReportActivity.this.getResources().getColor(R.color.poibase_green);
				redlightSelector.setBackgroundColor(green);
				redlightSelectorText.setTextColor(Color.WHITE);
				
				speedSelector.setBackgroundColor(Color.WHITE);
				speedSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				othersSelector.setBackgroundColor(Color.WHITE);
				othersSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				selectedKind = 0;
				
	            Object tag = view.getTag();
	            if (tag == null
	                || ((Integer) tag).intValue() != 1) {
				rebuildSelectionItems();
	            }
	            view.setTag(0);
			}
		});
		
		// The speed kind lists every speed step of the category, plus a variable-limit entry
		// outside sections.
		speedSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				redlightSelector.setBackgroundColor(Color.WHITE);
				redlightSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				int green = ReportActivity.this.getResources().getColor(R.color.poibase_green);
				speedSelector.setBackgroundColor(green);
				speedSelectorText.setTextColor(Color.WHITE);
				othersSelector.setBackgroundColor(Color.WHITE);
				othersSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				selectedKind = 1;
	            Object tag = view.getTag();
	            if (tag == null
	                || ((Integer) tag).intValue() != 1) {
				rebuildSelectionItems();
	            }
	            view.setTag(0);
			}
		});
		
		// The others kind lists extra camera types, which depend on the category, instead of
		// speeds.
		othersSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				redlightSelector.setBackgroundColor(Color.WHITE);
				redlightSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				speedSelector.setBackgroundColor(Color.WHITE);
				speedSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
				int green = ReportActivity.this.getResources().getColor(R.color.poibase_green);
				othersSelector.setBackgroundColor(green);
				othersSelectorText.setTextColor(Color.WHITE);
				selectedKind = 2;

	            Object tag = view.getTag();
	            if (tag == null
	                || ((Integer) tag).intValue() != 1) {
				rebuildSelectionItems();
	            }
	            view.setTag(0);
			}
		});
		// default
		selectedCategory = 0;
		selectedKind = 1;
		
		redlightSelector.setEnabled(false);
		redlightSelector.setAlpha(0.5f);
		redlightSelector.setBackgroundColor(Color.WHITE);
		redlightSelectorText.setTextColor(ReportActivity.this.getResources().getColor(R.color.grey));
		
		// A fresh start reads the launch extras; a recreation reads what onSaveInstanceState
		// stored. A missing key resets the field to -1 or null.
		if (savedInstanceState == null && getIntent() != null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				if (b.containsKey("initSpeed")) {
					initSpeed = b.getInt("initSpeed");
				} else {
					initSpeed = -1;
				}

				if (b.containsKey("loc")) {
					initialLocation = b.getParcelable("loc");
				} else {
					initialLocation = null;
				}

				if (b.containsKey("poiid")) {
					poiId = b.getInt("poiid");
				} else {
					poiId = -1;
				}
			}
		} else if (savedInstanceState != null) {
			Bundle b = savedInstanceState;
			if (b.containsKey("initSpeed")) {
				// onSaveInstanceState stores initSpeed with putInt, so the value comes back here
				// as an Integer.
				initSpeed = (Integer) b.getSerializable("initSpeed");
			} else {
				initSpeed = -1;
			}

			if (b.containsKey("loc")) {
				initialLocation = (Location) b.getParcelable("loc");
			} else {
				initialLocation = null;
			}

			if (b.containsKey("poiid")) {
				poiId = b.getInt("poiid");
			} else {
				poiId = -1;
			}
		}
		
		if (poiId != -1) {
			// If the POI is not in the icon cache, poi stays null and the screen behaves like a
			// new report, although poiId keeps its value.
			poi = IconCaches.bitmapCache.getPoi(poiId);
		} else {
			poi = null;
		}
		if (poi != null) {
			LinearLayout mobileView = (LinearLayout) findViewById(R.id.selector_mobile);
			LinearLayout fixedView = (LinearLayout) findViewById(R.id.selector_fixed);
			LinearLayout sectionView = (LinearLayout) findViewById(R.id.selector_section);
			
			
			LinearLayout redlightView = (LinearLayout) findViewById(R.id.selector_redlight);
			LinearLayout speedView = (LinearLayout) findViewById(R.id.selector_speed);
			LinearLayout othersView = (LinearLayout) findViewById(R.id.selector_others);
			
			
			
			if (poi != null) {
				// Edit mode replaces any launch speed with the main category's limit, so the
				// matching speed page is pre-selected.
				initSpeed = poi.getMainCategory().getSpeedLimit();
			} else {
				initSpeed = -1;
			}
			// A POI that cannot be mobile counts as a section camera when its type string contains
			// Section, and as fixed otherwise; every other POI counts as mobile. Each click is
			// issued with tag 1, so it only updates the selectors.
			if (null != poi && !poi.getMainCategory().isPotentialMobile()) {
				if (poi.getMainCategory().speedCamType.contains("Section")) {
					selectedCategory = 2;
					sectionView.setTag(1);
					sectionView.callOnClick();
				} else {
					selectedCategory = 1;
					fixedView.setTag(1);
					fixedView.callOnClick();
				}
			} else {
				// mobile is default
				selectedCategory = 0;
				mobileView.setTag(1);
				mobileView.callOnClick();
			}
			
			// Section cameras keep the speed kind their selector forced. For the others the kind
			// follows the type string, checked first for RedLight, then for Distance, Truck or
			// TrafficControl.
			if(selectedCategory != 2){
	            if (poi.getMainCategory().speedCamType.contains("RedLight")) {
	                selectedKind = 0;
	                redlightView.setTag(1);
	                redlightView.callOnClick();
	                
	            } else if (poi.getMainCategory().speedCamType.contains("Distance")
	                || poi.getMainCategory().speedCamType.contains("Truck")
	                || poi.getMainCategory().speedCamType.contains("TrafficControl")) {
	                selectedKind = 2;
	                othersView.setTag(1);
	                othersView.callOnClick();
	            }else{
	                // speedcamera is default
	                selectedKind = 1;
	                speedView.setTag(1);
	                speedView.callOnClick();
	            }
	        }
			
			
		}
		
		// The single rebuild after all programmatic clicks, using the final category, kind and
		// initSpeed.
		rebuildSelectionItems();
		
		final LinearLayout doReportLayout = (LinearLayout) findViewById(R.id.do_report);
		
		// Sends the page shown in the active pager to ReportConfirmActivity, together with a
		// location and poiId.
		doReportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CameraReport selectionToSend = null;
				if (!landscape){
					selectionToSend = pagerAdapter.selections.get(viewPager.getCurrentItem());
				} else {
					selectionToSend = pagerAdapter.selections.get(verticalViewPager.getCurrentItem());
				}
				int flagsToSend = selectionToSend.flags;
				Intent i = new Intent(ReportActivity.this,
						ReportConfirmActivity.class);
				i.putExtra("selection", selectionToSend);
				// set loc
				if (initialLocation != null) {
					// send loc to be reported correct position and to get confirm dialog
					i.putExtra("loc", initialLocation);
				} else if (poi != null) {
					// Without a launch location, the POI's own coordinates are sent in a Location
					// whose provider name is the POI id.
					Location loc = new Location(Integer.toString(poi.poiId));
					loc.setLatitude(poi.latitude);
					loc.setLongitude(poi.longitude);
					i.putExtra("loc", loc);
				}
				// poiId is -1 for a new report.
				i.putExtra("poiid", poiId);
				// Request code 0 brings the result back through onActivityResult.
				startActivityForResult(i, 0);
			}
		});
        // Edit mode sets a new header and swaps the report text for next and delete buttons. Next
        // reuses the report layout's click handler, and delete goes through DeleteClickListener.
        if (poi != null) {
            CustomActionBar cab = (CustomActionBar) findViewById(R.id.customActionBar);
            if (cab != null) {
                cab.updateHeader(getString(R.string.edit_cam), true);
            }

            TextView reportButtonTextView = (TextView) findViewById(R.id.report_button);
            Button reportNextButton = (Button) findViewById(R.id.report_next);
            Button reportDeleteButton = (Button) findViewById(R.id.report_delete);
            reportButtonTextView.setVisibility(View.GONE);
            reportNextButton.setVisibility(View.VISIBLE);
            reportDeleteButton.setVisibility(View.VISIBLE);

            View.OnClickListener reportNextProxyLstener = new ProxyClickListener(doReportLayout);
            reportNextButton.setOnClickListener(reportNextProxyLstener);
            // report delete button click listener
            View.OnClickListener reportDeleteLstener = new DeleteClickListener(ReportActivity.this);
            reportDeleteButton.setOnClickListener(reportDeleteLstener);
        }
	}

    /**
     * Refills selectionItems for the current category and kind, works out which page to
     * pre-select, then notifies the adapter and resets the pager's page limit. Each item is a
     * CameraReport built from a speed (or -1 for none) and flags: the category bit 128, 64 or 1
     * ORed with a kind bit.
     */
    public final void rebuildSelectionItems() {
        selectionItems.clear();
        int minSpeed = 10;
        int maxSpeed = 140;
        int speedStep = 10;
        int selectedPosition = -1;
        int catFlag;
        // Item counts: mobile with speed gives 10 to 140 plus variable, 15 pages; fixed with red
        // light gives the plain entry plus 30 to 90, 8 pages; section with speed gives 20 to 130,
        // 12 pages.
        if(selectedCategory == 0){
            // mobile
            catFlag = 128;
        }else if(selectedCategory == 1){
            // fixed
            catFlag = 64;
        }else{
            // section
            maxSpeed = 130;
            minSpeed = 20;
            catFlag = 1;
        }
        
        if(selectedKind == 0){
            // red light
            selectionItems.add(new CameraReport(-1, catFlag | 2));
            
            // The plain red-light entry is pre-selected for a red-light POI without a positive
            // km/h limit. A red-light POI with a limit can instead match a speed entry below; for
            // example, limit 50 in the fixed category selects the entry with flags 64|2 = 66.
            if (poi != null && poi.getMainCategory() != null && poi.getMainCategory().getSpeedLimitKmh() <= 0.0) {
                if (poi.getMainCategory().speedCamType.contains("RedLight")) {
                    selectedPosition = selectionItems.size() - 1;
                }
            }
            
            
            if(selectedCategory == 1){
            for (int speed = 30; speed <= 90; speed += 10) {
                
                selectionItems.add(new CameraReport(speed, catFlag | 2));
                if (selectedPosition == -1) {
                    if (poi != null && poi.getMainCategory() != null && poi.getMainCategory().getSpeedLimit() == speed) {
                        if (poi.getMainCategory().speedCamType.contains("RedLight")) {
                            selectedPosition = selectionItems.size() - 1;
                        }
                    }
                }
            }
        }} else {
            if(selectedKind == 1){
                for (int speed = minSpeed; speed <= maxSpeed; speed += speedStep) {
                    selectionItems.add(new CameraReport(speed, catFlag));
                    // Matches initSpeed exactly, so a launch speed of 130 or a POI limit of 50
                    // selects that page. A value outside the list, such as 10 for a section,
                    // selects nothing.
                    if (initSpeed == speed) {
                        selectedPosition = selectionItems.size() - 1;
                    }
                }
                
                if(selectedCategory != 2){
                    // variable speed limit
                    selectionItems.add(new CameraReport(-1, catFlag | 0x20));
                    // The variable entry is only pre-selected when no speed matched.
                    if (selectedPosition == -1) {
                        // selbsttätig erkennen
                        if (poi != null && poi.getMainCategory() != null) {
                            if (poi.getMainCategory().speedCamType.contains("Variable")) {
                                selectedPosition = selectionItems.size() - 1;
                            }
                        }
                    }
                }
            }else if(selectedKind == 2){
                // In the others kind each matching type string overwrites the earlier choice, so
                // the last match wins; a Temporary POI that also contains Distance ends on the
                // temporary entry.
                if(selectedCategory == 0){
                    // distance
                    selectionItems.add(new CameraReport(-1, catFlag | 4));
                    if (poi != null && poi.getMainCategory() != null) {
                        if (poi.getMainCategory().speedCamType.contains("Distance")) {
                            selectedPosition = selectionItems.size() - 1;
                        }
                    }
                    // traffic control
                    selectionItems.add(new CameraReport(-1, catFlag | 8));
                    if (poi != null && poi.getMainCategory() != null) {
                        if (poi.getMainCategory().speedCamType.contains("TrafficControl")) {
                            selectedPosition = selectionItems.size() - 1;
                        }
                    }
                    
                    // temporary camera
                    selectionItems.add(new CameraReport(-1, catFlag | 0x800));
                    if (poi != null && poi.getMainCategory() != null) {
                        if (poi.getMainCategory().speedCamType.contains("Temporary")) {
                            selectedPosition = selectionItems.size() - 1;
                        }
                    }
                    
                }
                // Fixed cameras get a truck entry and a temporary entry instead.
                if(selectedCategory == 1){
                    // truck
                    selectionItems.add(new CameraReport(-1, catFlag | 0x10));
                    if (poi != null && poi.getMainCategory() != null) {
                        if (poi.getMainCategory().speedCamType.contains("Truck")) {
                            selectedPosition = selectionItems.size() - 1;
                        }
                    }
                    
                    // temporary camera
                    selectionItems.add(new CameraReport(-1, catFlag | 0x800));
                    if (poi != null && poi.getMainCategory() != null) {
                        if (poi.getMainCategory().speedCamType.contains("Temporary")) {
                            selectedPosition = selectionItems.size() - 1;
                        }
                    }
                }
            }
        }
        
        // With POSITION_NONE from getItemPosition, the pager re-creates its pages here. Without a
        // match, the current item is not moved.
        pagerAdapter.notifyDataSetChanged();
		if(!landscape){
			viewPager.setOffscreenPageLimit(selectionItems.size());
	        if (selectedPosition != -1) {
                viewPager.setCurrentItem(selectedPosition);
	        }
		} else{
			verticalViewPager.setOffscreenPageLimit(selectionItems.size());
	        if (selectedPosition != -1) {
	            verticalViewPager.setCurrentItem(selectedPosition);
	        }
		}
    
		
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// initSpeed and poiId are always saved, loc only when it is set; onCreate reads the same
		// keys back.
		outState.putInt("initSpeed", initSpeed);
		if (initialLocation != null) {
			outState.putParcelable("loc", initialLocation);
		}
		outState.putInt("poiid", poiId);
		super.onSaveInstanceState(outState);
	}

    /**
     * PageAdapter for the selection form UI
     */
    public final class ReportPagerAdapter extends PagerAdapter {
        public final String countryCode;
        public View currentView;
		public View previousView;
		public final List<CameraReport> selections;
		public ReportPagerAdapter(List<CameraReport> selections, String countryCode) {
			this.selections = selections;
            this.countryCode = countryCode;
		}
		
		/**
		 * -2 is PagerAdapter.POSITION_NONE, which makes notifyDataSetChanged drop every page and
		 * instantiate it again.
		 */
		@Override
		public final int getItemPosition(Object object) {
			// always recreate pages when the data changes
			return -2;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new report_data_view with the icon and the country-specific text. The
			// view itself is returned as page key, which isViewFromObject() compares by identity.
			View layout = ReportActivity.this
					.getLayoutInflater().inflate(R.layout.report_data_view,
					null);
			((ImageView) layout.findViewById(R.id.image_selection))
					.setImageDrawable(selections.get(position)
							.getIcon());
			((TextView) layout.findViewById(R.id.text_selection))
					.setText(selections.get(position).describe(countryCode));
			container.addView(layout);
			return layout;
		}
		

		
		@Override
		public final int getCount() {
			return selections.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		/**
		 * The pager calls this for the page in focus. The previously highlighted text turns grey
		 * and the current one white; when both are the same page, it ends up white.
		 */
		@Override
		public final void setPrimaryItem(ViewGroup container, int position, Object object) {
			currentView = (View) object;
			if(previousView != null){
				
					((TextView) previousView.findViewById(R.id.text_selection))
							.setTextColor(ReportActivity.this.getResources()
									.getColor(R.color.grey));
			}
			// setting current view selected
			((TextView) currentView
					.findViewById(R.id.text_selection))
					.setTextColor(Color.WHITE);
			previousView = currentView;
		}
		
	}
    
}
