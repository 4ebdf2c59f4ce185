/*
 * Hosts a split screen of search results: an expandable list of pois beside a HERE map, with a
 * drag handle that changes the split. The poi ids come from the intent extra "poiids". Once the
 * list fragment's view exists, the map fragment is initialized with EngineInitCallback, which
 * stores the map. Two lookups, markerByPoiId and poiIdByMarker, tie markers to poi ids and must
 * change together, which addMarker, refreshMarker and the delete path keep. The static fields are
 * shared with other classes and outlive a single instance. Route overlays are redrawn on the main
 * thread by refreshRouteOverlay.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapRoute;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.GpsSignalTracker;
import app.routing.InfoBubble;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.ui2.FavoriteDeleteCallback;
import app.ui2.NavigationListeners;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.poi.data.RouteStore;
import app.markers.ImageHolder;
import iconcache.DiskIconCache;
import iconcache.IconCaches;
import enums.FilterCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SearchResultActivity extends BaseActivity
        implements SearchResultlistFragment.FragmentViewCreatedListener,
        BasePoiInfoFragment.PoiInfoCallbacks,
        SearchBarFragment.OnSearchBarViewCreatedListener {
    /**
     * Set true in onStart and cleared on leaving by back or in onDestroy; onStop leaves it set.
     */
    public static boolean active;
    /**
     * When non-null, onNewIntent blocks on this latch for up to 15 seconds before refreshing a
     * marker.
     */
    public static CountDownLatch engineReady;
    /**
     * The route drawn for the expanded entry; GroupExpandListener removes and replaces it on each
     * expand.
     */
    public static MapRoute selectedRoute;
    /**
     * Holds the transit markers of the highlighted or active route. It is created on demand by
     * GroupExpandListener or refreshRouteOverlay.
     */
    public static MapContainer routeContainer;
    /**
     * Null until EngineInitCallback receives a successful engine start; click handlers and
     * lifecycle methods check for null.
     */
    public Map map;
    public boolean showFavorites;
    public boolean showLastDests;
    public InfoBubble infoBubble;
    public AndroidXMapFragment mapFragment = null;
    public SearchResultlistFragment resultListFragment = null;
    /**
     * Position of the expanded group, or -1 when none. It is a list position, not a poi id, so
     * sorting or removing entries changes which poi it refers to.
     */
    public int selectedGroup = -1;
    /**
     * Maps each marker to its poi id as an Integer; it is the inverse of markerByPoiId.
     */
    public final HashMap poiIdByMarker = new HashMap();
    /**
     * Maps a poi id to its marker, keyed by int.
     */
    public final SparseArray<MapMarker> markerByPoiId =
            new SparseArray<MapMarker>();
    /**
     * Share of the screen given to the list; the map gets 1 minus this value. It changes only
     * through setPanelFraction.
     */
    public float splitRatio = 0.5f;
    /* sort order: 1 = distance, 2 = price, 3 = a-z, 4 = z-a */
    public int sortOrder = 1;
    /**
     * Road-level and top-level containers for route overlays. Both are created and added to the
     * map on the first refreshRouteOverlay call with a pending waypoint.
     */
    public MapContainer roadContainer = null;
    public MapContainer overlayContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* remove leftover fragments so they may be reinitialized from scratch */
        {
            // All fragments present at this point are removed and detached in one transaction; a
            // null list from getFragments skips this step.
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (null != fragments) {
                FragmentTransaction fragmentTransaction =
                        fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.detach(fragment);
                }
                fragmentTransaction.commit();
            }
        }

        setContentView(R.layout.searchresult_activity);

        /* collect pois to display from extras */
        ArrayList<Integer> poiids;
        // Without extras the list is empty. With extras but no "poiids" key, getIntegerArrayList
        // returns null, which the sort button block checks.
        if (getIntent() != null && getIntent().getExtras() != null)
            poiids = getIntent().getExtras().getIntegerArrayList("poiids");
        else
            poiids = new ArrayList<Integer>(1);

        /* collect flag when only the favorites are hosted */
        showFavorites = getIntent().getBooleanExtra("showfavorites", false);
        showLastDests = getIntent().getBooleanExtra("showlastdests", false);

        /* sort order */
        int offeredSortOrder = getIntent().getIntExtra("sortorder",
                FilterCategory.ordinal(sortOrder));
        // The extra defaults to FilterCategory.ordinal(sortOrder) and is used as an index into
        // FilterCategory.values(4). An index outside that array throws
        // ArrayIndexOutOfBoundsException.
        sortOrder = FilterCategory.values(4)[offeredSortOrder];

        /* hide poi detail view until a result's details are opened */
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PoiInfoFragmentPager oldInfo =
                    (PoiInfoFragmentPager) fragmentManager.findFragmentById(
                            R.id.fragment_poi_info);
            if (null != oldInfo) {
                FragmentTransaction fragmentTransaction =
                        fragmentManager.beginTransaction();
                fragmentTransaction.hide(oldInfo);
                fragmentTransaction.commit();
                // Runs the hiding at once, so the pager is hidden before the list shows.
                fragmentManager.executePendingTransactions();
            }
        }

        {
            /* center map on position indicator when clicked */
            final ImageButton indicatorBtn =
                    (ImageButton) findViewById(R.id.mapmode_button);
            // map is read when the button is clicked, not when the listener is created, so the
            // click uses whatever map EngineInitCallback has stored by then.
            indicatorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.centerMapOnLocation(map,
                            Map.Animation.LINEAR);
                }
            });
        }

        {
            /* handler for panel hider */
            FrameLayout mapHider =
                    (FrameLayout) findViewById(R.id.map_reduce_button);
            // Every touch on the handle is consumed, and only ACTION_MOVE changes the split.
            mapHider.setOnTouchListener(
                    new FrameLayout.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                                long down_time = SystemClock.elapsedRealtime();
                                float starting_x = event.getX();
                                float starting_y = event.getY();
                                int ro = getWindowManager().getDefaultDisplay().getRotation();
                                return true;
                            }

                            if(event.getAction() == MotionEvent.ACTION_UP) {

                                return true;
                            }

                            if(event.getAction() == MotionEvent.ACTION_MOVE) {

                                int rota = getWindowManager().getDefaultDisplay().getRotation();
                                // With the display rotated 90 or 270 degrees the raw x coordinate
                                // drives the split, otherwise the raw y coordinate. Moves within
                                // 100 px of either screen edge are ignored, so neither panel can
                                // be dragged almost shut.
                                if(rota == Surface.ROTATION_270 || rota == Surface.ROTATION_90) {
                                    if(event.getRawX()>100 && event.getRawX()<getResources().getDisplayMetrics().widthPixels-100) {
                                        float dx = event.getRawX();
                                        // Example: on a 1000 px wide screen, rawX 300 gives frac
                                        // 0.3 and a panel fraction of 0.7.
                                        float frac = dx / (float) getResources().getDisplayMetrics().widthPixels;
                                        double panelDimension = 1.f - frac;
                                        setPanelFraction((float) panelDimension);
                                    }
                                }
                                else {
                                    if(event.getRawY()>100 && event.getRawY()<getResources().getDisplayMetrics().heightPixels-100 ) {
                                        float dy = event.getRawY();
                                        // Example: rawY 1500 on a 2000 px tall screen gives frac
                                        // 0.75 and a panel fraction of 0.25.
                                        float frac = dy / (float) getResources().getDisplayMetrics().heightPixels;

                                        double panelDimension = 1. - frac;
                                        setPanelFraction((float) panelDimension);
                                    }
                                }

                                return true;
                            }
                            return true;
                        }
                    });
        }

        {
            /* zoom in button */
            final Button zoomIn = (Button) findViewById(R.id.zoom_in);
            /* zoom out button */
            final Button zoomOut = (Button) findViewById(R.id.zoom_out);
            if (null != zoomIn)
                zoomIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click changes the zoom by one level and stops at the map's maximum
                        // or minimum. Before the map exists, the buttons do nothing.
                        if (null != map && map.getZoomLevel() < map.getMaxZoomLevel())
                            map.setZoomLevel(map.getZoomLevel() + 1);
                    }
                });

            if (null != zoomOut)
                zoomOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != map && map.getZoomLevel() > map.getMinZoomLevel())
                            map.setZoomLevel(map.getZoomLevel() - 1);
                    }
                });
        }

        /* prepare delete button */
        if (showFavorites || showLastDests) {
            // Delete is offered only for favorites or last destinations, and the listener receives
            // the poi ids from the intent.
            final Button deleteButton = (Button) findViewById(R.id.deleteFavorites);
            if (null != deleteButton) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(
                        new SearchResultDeleteClickListener(this, poiids));
            }
        }

        /* prepare sort order button */
        if (poiids != null) {
            // Price sorting is offered only if at least one cached poi has a price above zero; ids
            // missing from the cache are skipped.
            boolean priceAvailable = false; /* true if any entry owns a price */
            for (Iterator<Integer> poiiditer = poiids.iterator();
                    poiiditer.hasNext(); ) {
                Integer poiid = poiiditer.next();
                CampingPoi poi = IconCaches.bitmapCache.getPoi(poiid);
                if (null != poi && poi.getPrice() > 0.f) {
                    priceAvailable = true;
                }
            }

            // The anonymous listener below can capture only effectively final locals, so the flag
            // is copied into a final variable.
            final boolean priceAvailableAlias = priceAvailable;

            /* handler */
            final Button sortOrderBtn = (Button) findViewById(R.id.sortOrder);
            sortOrderBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* distance -> price -> abc -> cba -> distance */
                    int nextTarget = SearchResultActivity.this.sortOrder;
                    // The cycle runs 1 to 2, or straight to 3 when no price exists, then 3 to 4,
                    // and any other value back to 1. Example: without prices, taps starting from 1
                    // give 3, 4, 1.
                    if (nextTarget == 1) {
                        nextTarget = priceAvailableAlias ? 2 : 3;
                    } else if (nextTarget == 2) {
                        nextTarget = 3;
                    } else if (nextTarget == 3) {
                        nextTarget = 4;
                    } else {
                        nextTarget = 1;
                    }

                    // Each branch stores the new order, swaps the button icon and shows a toast
                    // naming the order.
                    if (nextTarget == 2) {
                        SearchResultActivity.this.sortOrder = nextTarget;
                        sortOrderBtn.setBackgroundResource(
                                R.drawable.sort_order_price);
                        Toast.makeText(SearchResultActivity.this,
                                SearchResultActivity.this.getString(
                                        R.string.sort_order_price),
                                Toast.LENGTH_LONG).show();
                    } else if (nextTarget == 1) {
                        SearchResultActivity.this.sortOrder = nextTarget;
                        sortOrderBtn.setBackgroundResource(
                                R.drawable.sort_order_distance);
                        Toast.makeText(SearchResultActivity.this,
                                SearchResultActivity.this.getString(
                                        R.string.sort_order_distance),
                                Toast.LENGTH_LONG).show();
                    } else if(nextTarget == 3){
                        SearchResultActivity.this.sortOrder = nextTarget;
                        sortOrderBtn.setBackgroundResource(
                                R.drawable.sort_order_az);
                        Toast.makeText(SearchResultActivity.this,
                                SearchResultActivity.this.getString(
                                        R.string.sort_order_alphabet),
                                Toast.LENGTH_LONG).show();
                    }
                    else if(nextTarget == 4){
                        SearchResultActivity.this.sortOrder = nextTarget;
                        sortOrderBtn.setBackgroundResource(
                                R.drawable.sort_order_za);
                        Toast.makeText(SearchResultActivity.this,
                                SearchResultActivity.this.getString(
                                        R.string.sort_order_alphabet_desc),
                                Toast.LENGTH_LONG).show();
                    }

                    /* rearrange view of selected entries */
                    ExpandableListView list =
                            (ExpandableListView) findViewById(R.id.list);
                    if (null != list && list.getExpandableListAdapter() instanceof SearchResultAdapter) {
                        /* remember poi id which was formerly selected */
                        int selectedListID = -1;
                        // The poi id of the expanded entry is captured before sorting, because
                        // sorting moves entries and selectedGroup would then point at a different
                        // poi.
                        if(SearchResultActivity.this.selectedGroup != -1){
                            SearchResultAdapter searchAdapter = ((SearchResultAdapter) list.getExpandableListAdapter());
                            selectedListID = searchAdapter.items.get(SearchResultActivity.this.selectedGroup).poiId;
                        }
                        /* sort items */
                        SearchResultAdapter adapter = (SearchResultAdapter) list.getExpandableListAdapter();
                        // The items list is sorted in place, then notifyDataSetChanged redraws the
                        // list in the new order.
                        Collections.sort(adapter.items,
                                new CategorySortComparator(adapter));
                        ((SearchResultAdapter) list
                                .getExpandableListAdapter()).notifyDataSetChanged();
                        // expandGroupById finds the poi's new position and re-expands it; nothing
                        // is expanded when no group was selected.
                        if(selectedListID != -1) {
                            /* expand element which was formerly selected */
                            expandGroupById(selectedListID);
                        }
                    }
                }
            });

            /* activate correct icon */
            if (sortOrder == 2) {
                // The icon matches the initial sortOrder from the intent; a value outside 1 to 4
                // keeps the layout's background.
                sortOrderBtn.setBackgroundResource(R.drawable.sort_order_price);
            } else if (sortOrder == 1) {
                sortOrderBtn.setBackgroundResource(R.drawable.sort_order_distance);
            }
            else if (sortOrder == 3) {
                sortOrderBtn.setBackgroundResource(R.drawable.sort_order_az);
            }
            else if (sortOrder == 4){
                sortOrderBtn.setBackgroundResource(R.drawable.sort_order_za);
            }

            /* show button */
            sortOrderBtn.setVisibility(View.VISIBLE);
        }

        /* handle disabled as destination button */
        Button buttonZ = (Button) findViewById(R.id.asDestination);
        // Until a group is expanded, this handler only asks the user to select an entry first; the
        // same applies to the show-in-map button below.
        if (null != buttonZ)
            buttonZ.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.showOkDialog(SearchResultActivity.this,
                                    getString(R.string.first_select_entry));
                        }
                    });

        /* handle disabled show in map button */
        Button buttonX = (Button) findViewById(R.id.showInMap);
        if (null != buttonX)
            buttonX.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.showOkDialog(SearchResultActivity.this,
                                    getString(R.string.first_select_entry));
                        }
                    });
    }

    /** Reposition the panels */
    @Override
    public void setPanelFraction(float ratio) {
        /* check if zoom buttons need to be hidden */
        final Button zoomIn = (Button) findViewById(R.id.zoom_in);
        final Button zoomOut = (Button) findViewById(R.id.zoom_out);
        // A list share above one half hides the zoom buttons: 0.7 hides them, 0.5 shows them.
        if (ratio > .5) {
            zoomIn.setVisibility(View.INVISIBLE);
            zoomOut.setVisibility(View.INVISIBLE);
        } else {
            zoomIn.setVisibility(View.VISIBLE);
            zoomOut.setVisibility(View.VISIBLE);
        }

        {
            FrameLayout listContainer =
                    (FrameLayout) findViewById(R.id.searchresultlistframe);
            FrameLayout mapContainer =
                    (FrameLayout) findViewById(R.id.map_frame);
            splitRatio = ratio;

            // The split uses layout weights, widths in landscape and heights otherwise. Example:
            // ratio 0.3 gives the list weight 0.3 and the map 0.7.
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                AppUtils.setWidthWeight(listContainer,
                        splitRatio);
                AppUtils.setWidthWeight(mapContainer,
                        (1.f - splitRatio));
            } else {
                AppUtils.setHeightWeight(listContainer,
                        splitRatio);
                AppUtils.setHeightWeight(mapContainer,
                        (1.f - splitRatio));
            }
        }
    }

    /** Remove fragments view */
    @Override
    public void clearSelection() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SearchBarFragment searchbar = (SearchBarFragment) fragmentManager
                .findFragmentById(R.id.fragment_searchbar);
        PoiInfoFragmentPager detailspager = (PoiInfoFragmentPager)
                fragmentManager.findFragmentById(R.id.fragment_poi_info);
        SearchResultlistFragment listview =
                (SearchResultlistFragment)
                        fragmentManager.findFragmentById(R.id.search_result_list_fragment);

        if (null == searchbar || null == detailspager || null == listview) {
            /* fragments still to be loaded */
            return;
        }

        // The transaction is executed at once, so the fragments are shown or hidden before this
        // method returns.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The search bar and list are shown again, and the detail pager is hidden.
        fragmentTransaction.show(searchbar);
        fragmentTransaction.hide(detailspager);
        fragmentTransaction.show(listview);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public boolean isCockpit() {
        return true;
    }

    @Override
    public void onSearchBarFragmentViewCreated(View root) {
        final Button backBtn = (Button) root.findViewById(R.id.back_button);
        if (null != backBtn) {
            final View parent = (View) backBtn.getParent();
            // The touch delegate is installed only if the back button is visible when the search
            // bar view is created. Posting it to the parent reads the button's bounds after
            // layout.
            if (backBtn.getVisibility() == View.VISIBLE) {
                /* increase the touch area */
                parent.post(new TouchAreaExpander(backBtn, parent));
            }

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* clear active flag */
                    SearchResultActivity.active = false;
                    goBack();
                }
            });
        }

        final Button calcButton = (Button) root.findViewById(R.id.calcRoutes);
        calcButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /* give a visual feedback by disabling the button */
                calcButton.setEnabled(false);

                /* also change to a progress animation */
                calcButton.setBackgroundResource(R.drawable.custom_progress_dialog_animation);
                AnimationDrawable pia = (AnimationDrawable) calcButton.getBackground();
                pia.start();

                // Route calculation runs on a new thread. calculateRoutes gets -1 here, where
                // ShowMarkerTask passes a single poi id.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExpandableListView list =
                                (ExpandableListView) findViewById(R.id.list);
                        if (null != list && list.getExpandableListAdapter() instanceof SearchResultAdapter) {
                            ((SearchResultAdapter) list.getExpandableListAdapter()).calculateRoutes(-1);
                        }
                    }
                }).start();
            }
        });

        final Button optButton = (Button) root.findViewById(R.id.routeSettings);
        if (null != optButton) {
            // Every entry's route is set to null and the list redrawn before
            // OptionsDetailsActivity opens with ITEM 13. As a result, no entry keeps a route
            // computed under the old settings.
            optButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* clear all route attributes before leaving the page
                       in order to enforce recalculation */
                    SearchResultAdapter adapter = null;
                    ArrayList<SearchResultAdapter.RouteEntry> items = null;

                    ExpandableListView list =
                            (ExpandableListView) findViewById(R.id.list);
                    if (null != list && list.getExpandableListAdapter() instanceof SearchResultAdapter) {
                        adapter = (SearchResultAdapter) list.getExpandableListAdapter();
                        items = adapter.items;
                    }

                    // items stays null when the list is missing or uses another adapter, and then
                    // only the activity is started.
                    if(items != null) {
                        Iterator<SearchResultAdapter.RouteEntry> i =
                                items.iterator();
                        while (i.hasNext()) {
                            SearchResultAdapter.RouteEntry r = i.next();
                            r.route = null;
                        }
                        adapter.notifyDataSetChanged();
                    }

                    Intent i = new Intent(PoibaseApp.getInstance(), OptionsDetailsActivity.class);
                    i.putExtra("ITEM", 13);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public void onFragmentViewCreated(View root) {
        /* collect pois to display from extras */
        ArrayList<Integer> poiids;
        // Reads the same poi ids as onCreate. This callback runs once the list fragment's view
        // exists, which is when the map and list listeners are attached.
        if (getIntent() != null && getIntent().getExtras() != null)
            poiids = getIntent().getExtras().getIntegerArrayList("poiids");
        else
            poiids = new ArrayList<Integer>(1);

        /* initialize the map */
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            resultListFragment = (SearchResultlistFragment)
                    fragmentManager.findFragmentById(
                            R.id.search_result_list_fragment);

            mapFragment = (AndroidXMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map);

            // The map engine starts asynchronously, and its result arrives in EngineInitCallback.
            // Without a map fragment the map is never initialized and map stays null.
            if (mapFragment != null) {
                mapFragment.init(
                        PoibaseApp.createMapContext(this),
                        new EngineInitCallback(this, poiids)
                );
            }
        }

        /* react on the selection of a list entry */
        final ExpandableListView list =
                (ExpandableListView) root.findViewById(R.id.list);
        if (null != list) {
            list.setOnGroupExpandListener(
                    new GroupExpandListener(
                            this, list
                    )
            );
        }
    }

    @Override
    public void onBackPressed() {
        PoiInfoFragmentPager fragment =
                (PoiInfoFragmentPager) getSupportFragmentManager().
                        findFragmentById(R.id.fragment_poi_info);
        // While the detail pager is showing, back acts as a tap on map_close, and the activity
        // stays open. Only otherwise does it leave.
        if (fragment != null &&
                fragment.getView() != null &&
                fragment.isVisible() &&
                fragment.getView().getVisibility() == View.VISIBLE) {
            Button map_close = (Button) findViewById(R.id.map_close);
            map_close.callOnClick();
        } else {
            /* clear active flag */
            SearchResultActivity.active = false;

            goBack();
        }
    }

    /**
     * Calls the base onBackPressed and skips this class's override. The search bar's back button
     * uses it to leave without the detail pager check.
     */
    private void goBack() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        /* clear active flag */
        SearchResultActivity.active = false;

        PositioningManager pm = null;
        // PositioningManager is used only after MapEngine reports it is initialized; the position
        // indicator is then hidden if one exists.
        if (MapEngine.isInitialized()) {
            pm = PositioningManager.getInstance();
            if (null != pm) {
                pm.stop();
                if (null != mapFragment && null != mapFragment.getPositionIndicator()) {
                    mapFragment.getPositionIndicator().setVisible(false);
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A null intent is ignored after the base call.
        if (null == intent) {
            return;
        }

        /* check for proper callback data */
        int requestCode = intent.getIntExtra("requestCode", 0);

        // Intents with requestCode 1299 go to the detail pager. Any other value, including 0 when
        // the extra is missing, takes the marker refresh path.
        if (requestCode == 1299) {
            /* get poi info fragment handle */
            PoiInfoFragmentPager poiInfoFragmentPager =
                    (PoiInfoFragmentPager) getSupportFragmentManager().
                            findFragmentById(R.id.fragment_poi_info);
            if (null != poiInfoFragmentPager) {
                /* delegate request to small poi detail view */
                PoiInfoFragment
                        poiInfoFragment = poiInfoFragmentPager.state;
                // state is the pager's current PoiInfoFragment; if it is null, the intent is
                // dropped.
                if (null != poiInfoFragment) {
                    /* defer request to poi detail view
                       which just has been displayed */
                    poiInfoFragment.handlePoiIntent(intent, false);

                    /* refresh marker overlay after a loop-back
                       from the poi info detail view */
                    if (selectedGroup != -1 &&
                            poiInfoFragmentPager.getView() != null) {
                        /* get access to list fragment */
                        ExpandableListView detailList =
                                (ExpandableListView)
                                        poiInfoFragmentPager.getView().
                                                findViewById(R.id.list);
                        // The poi id of the expanded group is read from the list inside the
                        // pager's view, and its marker is rebuilt.
                        if (null != detailList) {
                            SearchResultAdapter adapter =
                                    (SearchResultAdapter)
                                            detailList.getExpandableListAdapter();
                            Integer poiId =
                                    (Integer) adapter.getGroup(selectedGroup);

                            refreshMarker(poiId);
                        }
                    }
                }
            }
        } else {
            /* check engine is initialized */
            if (null != engineReady) {
                /* wait for 15'' for the engine to be initialized */
                try {
                    // await returns when the latch reaches zero or after 15000 ms. An interruption
                    // or any other exception also lets execution continue.
                    engineReady.await(15000, TimeUnit.MILLISECONDS);
                } catch (Exception awe) {
                    /* continue without waiting */
                }
            }

            /* extract extra data from intent */
            Bundle extras = intent.getExtras();
            if (null != extras) {
                // Bundle.getInt yields 0 when "poiid" is absent, and that 0 is passed on as the
                // poi id.
                int poiId = extras.getInt("poiid");
                refreshMarker(poiId); /* mark corresponding marker */
            }
        }
    }

    @Override
    public void onPause() {
        // Positioning stops on every pause. The bubble is cleared and its map, context and marker
        // are set to null, and onResume builds a new one.
        if (MapEngine.isInitialized()) {
            PositioningManager.getInstance().stop();
        }

        /* release bubble's resources */
        if(null != infoBubble) {
            infoBubble.clearBubble();
            infoBubble.map = null;
            infoBubble.context = null;
            infoBubble.marker = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On a resume before the engine has started, map is null and no bubble is built;
        // EngineInitCallback creates one later.
        if (null != map) {
            /* set up for bubble support */
            infoBubble = new InfoBubble(map, this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ExpandableListView list =
                (ExpandableListView) findViewById(R.id.list);
        if (null != list) {
            /* guarantee that group indicator is still visible and unselectable */
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;

            // Places the group indicator between 49 dp and 16 dp from the right edge, rounded.
            // Example: width 1080 px at density 2 gives bounds 982 to 1048.
            list.setIndicatorBoundsRelative(
                    width - (int) (49 *
                            getResources().getDisplayMetrics().density + 0.5f),
                    width - (int) (16 *
                            getResources().getDisplayMetrics().density + 0.5f)
            );
        }
    }

    /**
     * Re-expands the entry for a poi id after the list has changed, for example after sorting or a
     * marker tap.
     */
    public void expandGroupById(int formerlySelectedGroupId) {
        ExpandableListView list =
                (ExpandableListView) findViewById(R.id.list);
        if (null != list) {
            /* find position of the group in the adapter which needs to be re-expanded */
            SearchResultAdapter adapter = (SearchResultAdapter)
                    list.getExpandableListAdapter();
            // A linear search for the group whose value equals the poi id; the result stays -1
            // when no group matches or the adapter is null.
            int groupToExpand = -1;
            if (null != adapter) {
                for (int k = 0; k < adapter.getGroupCount(); ++k) {
                    if (((Integer) adapter.getGroup(k)).intValue() ==
                            formerlySelectedGroupId) {
                        groupToExpand = k;
                        break;
                    }
                }
            }

            // A group that is already expanded is left alone; otherwise ExpandGroupTask is posted
            // with a 100 ms delay.
            if (groupToExpand > -1) {
                /* expand element which was formerly selected */
                if(!list.isGroupExpanded(groupToExpand)) {
                    list.postDelayed(
                            new ExpandGroupTask(list, groupToExpand), 100);
                }
            }
        }
    }

    @Override
    public void onPoiChanged(CampingPoi poi) {

    }

    /**
     * Add a marker for the given poi to the map
     *
     * @return true if the marker has been successfully added
     **/
    public boolean addMarker(CampingPoi poi) {
        // Preconditions: map must be set, and categoryIds must hold at least one id, because the
        // first id picks the icon. An empty list throws IndexOutOfBoundsException on get(0).
        ArrayList<Integer> categoryIds = poi.categoryIds;
        if (null != categoryIds) {
            DiskIconCache iconCache = IconCaches.diskIconCache;
            ImageHolder iholder = iconCache.get(categoryIds.get(0));
            // On a cache miss the icon is loaded and looked up again. If it is still missing,
            // false is returned and no marker is made.
            if (null == iholder) {
                /* icon not cached yet: load it */
                iconCache.load(poi.categoryIds.get(0), 1);
                iholder = iconCache.get(poi.categoryIds.get(0));
            }
            if (null != iholder) {
                // The scale is capped at 5, so an iconScale of 7 becomes 5. A negative value
                // returns false.
                int scaleValue = Math.min(AppSettings.iconScale, 5);
                if (scaleValue < 0) {
                    return false;
                }

                /* labeling */
                Image image = poi.buildLabeledImage(
                        DiskIconCache.scaleImage(poi.getMainCategory(), iholder.image, scaleValue));
                // A null labeled image also returns false before any lookup is touched.
                if (null == image) {
                    return false;
                }

                MapMarker marker = new MapMarker(new GeoCoordinate(
                        poi.latitude, poi.longitude), image);

                /* set z-order */
                Poi category = poi.getMainCategory();
                // Pois with the navigation flag draw at z-index 500 and others at their main
                // category's iconPriority. A poi with neither keeps the marker's default.
                if (poi.hasNavigationFlag()) {
                    marker.setZIndex(500);
                } else if (null != category) {
                    marker.setZIndex(category.iconPriority);
                }

                poi.getNameOrEmpty();
                // The title is the name if it is non-empty, else the activation text, each cut to
                // 30 characters plus "...". Example: a 42-character name becomes 33 characters. A
                // marker left without a title is skipped by MarkerTapListener.
                if ((poi.getNameOrEmpty()).length() > 0) {
                    if (poi.getNameOrEmpty().length() > 30)
                        /* truncate if label is too long */
                        marker.setTitle(poi.getNameOrEmpty().substring(0, 30) + "...");
                    else
                        marker.setTitle(poi.getNameOrEmpty());
                } else if (null != poi.getActivationText() && poi.getActivationText().length() > 0) {
                    if (poi.getActivationText().length() > 30)
                        /* truncate if label is too long */
                        marker.setTitle(poi.getActivationText().substring(0, 30) + "...");
                    else
                        marker.setTitle(poi.getActivationText());
                }

                // An existing marker for the same poi id is overwritten in markerByPoiId but left
                // in poiIdByMarker and on the map, so refreshMarker removes the old one first.
                markerByPoiId.put(poi.poiId, marker);
                poiIdByMarker.put(marker, poi.poiId);

                map.addMapObject(marker);
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the poi's marker. Returns the new marker, or null when the poi is not found, the
     * map is not set yet or addMarker fails.
     */
    public MapMarker refreshMarker(int poiId) {
        CampingPoi poi = IconCaches.bitmapCache.getPoi(poiId);
        // Returns null without any changes when the poi is not cached or the map is not set.
        if (null != poi && null != map) {
            // The old marker is removed from the map and both lookups before addMarker runs, so no
            // stale marker remains. If addMarker fails, the poi has no marker and get returns
            // null.
            MapMarker marker = markerByPoiId.get(poiId);
            map.removeMapObject(marker);
            markerByPoiId.remove(poi.poiId);
            poiIdByMarker.remove(marker);

            addMarker(poi);
            return markerByPoiId.get(poi.poiId);
        }

        return null;
    }

    @Override
    public void onPoiSelected(CampingPoi poi) {

    }

    @Override
    public boolean isMapVisible() {
        // Always reports false, whatever the map's state.
        return false;
    }

    @Override
    public void onMapClosed() {

    }

    @Override
    public Map getMap() {
        return map;
    }

    /** Ask the user to confirm deleting all listed entries */
    public static void confirmDeleteAll(SearchResultActivity activity, List poiIds) {
        // showFavorites selects the favorites message; in every other case the last-destinations
        // message is used. The callback is attached before show.
        ConfirmDialog dialog = new ConfirmDialog(activity,
                activity.getString(activity.showFavorites ?
                        R.string.delete_all_pois_from_favorites_sure :
                        R.string.delete_all_pois_from_lastdests_sure), 2);
        dialog.listener = new FavoriteDeleteCallback(activity, poiIds);
        dialog.show();
    }

    public void refreshRouteOverlay() {
        // Map objects are changed only on the main thread. A call from another thread reposts
        // itself through a Handler on the main looper and returns.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshRouteOverlay();
                }
            });
        } else {

            /* clean up old entry */
            if (null != roadContainer && null != overlayContainer) {
                // Both containers are emptied here only when both exist; the branch below checks
                // each one separately.
                roadContainer.removeAllMapObjects();
                overlayContainer.removeAllMapObjects();
            }

            /* fill in routes with waypoint selection */
            if (RouteListAdapter2.hasPendingWaypoint()) {
                if (null != roadContainer) {
                    /* clear the container */
                    roadContainer.removeAllMapObjects();
                } else {
                    /* establish container on the map */
                    roadContainer = new MapContainer();
                    // Each container is created and added to the map once; later calls only empty
                    // it. The road container uses ROAD_OVERLAY and the other uses z-index 4001.
                    roadContainer.setOverlayType(MapOverlayType.ROAD_OVERLAY);

                    map.addMapObject(roadContainer);
                }

                if (null != overlayContainer) {
                    /* clear the container */
                    overlayContainer.removeAllMapObjects();
                } else {
                    /* establish container on the map */
                    overlayContainer = new MapContainer();
                    overlayContainer.setZIndex(4001);

                    map.addMapObject(overlayContainer);
                }

                // retryCache.state is 3 while routes load and is set to 1 in onLoaded, just before
                // the overlays are drawn.
                IconCaches.retryCache.state = 3;

                RouteStore.loadRoutes(
                        0,
                        new RouteStore.LoadCallback() {
                            @Override
                            public void onLoaded() {
                                IconCaches.retryCache.state = 1;

                                RouteActivity.drawRouteOverlays(map, mapState,
                                        roadContainer,
                                        overlayContainer, false);
                            }
                        }
                );
            } else {
                MapRoute mapRoute = RouteManager.getActiveMapRoute();
                // With no pending waypoint, the active route is drawn only if it, its route and
                // the map all exist. Its transit markers go into the static routeContainer, which
                // is created if needed.
                if(null != mapRoute && null != mapRoute.getRoute() && null != map) {
                    /* fill in begin, destination and waypoints markers */
                    map.addMapObject(mapRoute);

                    if (null == SearchResultActivity.routeContainer) {
                        SearchResultActivity.routeContainer = new MapContainer();
                    }

                    RouteManager.addTransitMarkers(mapRoute.getRoute(), map,
                            SearchResultActivity.routeContainer);

                    /* set-up listeners on waypoint info buttons */
                    RouteManager.bindRouteInfoButtons(SearchResultActivity.this,
                            mapRoute.getRoute().getRouteWaypoints());

                    GpsSignalTracker gpsState = NavigationListeners.gpsState;
                }
                else {
                    /* hide route info button if no route at all has been calculated */
                    {
                        // Without an active route, the route info frame is hidden if present and
                        // RouteManager2.hideRouteInfo is called.
                        FrameLayout routeInfo =
                                (FrameLayout) findViewById(R.id.show_route_info);
                        if (null != routeInfo) {
                            routeInfo.setVisibility(View.GONE);
                        }
                    }
                    RouteManager2.hideRouteInfo(SearchResultActivity.this);
                }
            }
        }
    }
}
