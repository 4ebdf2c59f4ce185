/*
 * Car screen that lists search results as rows and map markers, with mode choosing both the data
 * source and the title. The constructor starts the matching asynchronous load. Each loader appends
 * one page of cached poi ids to poiIds, sets loaded and triggers invalidate; onGetTemplate then
 * builds rows, markers and map actions from those ids. Tapping a row calls selectPoi, which
 * highlights the poi on the first tap and opens a route preview or picks a petrol route on the
 * second tap. offset, pageSize and hasMore carry the paging state between the loaders and the
 * next-page row.
 */
package de.calrenix.poibase.auto.screens.search;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarColorConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteWaypoint;

import geo.GeoPoint;
import graphics.ColorUtils;
import iconcache.IconCaches;
import petrol.routing.PetrolRouteSelector;
import petrol.routing.PriceHolder;
import petrol.routing.RouteData;
import app.poi.data.CampingPoi;
import app.routing.AutoRouteRunnable;
import app.routing.GeoUtils;
import app.routing.MapModeController;
import app.routing.PoiSearchTask;
import app.routing.RouteManager;
import app.routing.RouteManager2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.MessageScreen;
import de.calrenix.poibase.auto.screens.RouteSelectionScreen;
import de.calrenix.poibase.auto.screens.ScreenResultRouter;
import de.calrenix.poibase.auto.screens.SelectionCallback;
import de.calrenix.poibase.gui.RouteListAdapter2;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SearchResultsScreen extends RouteSelectionScreen implements PoiSearchTask.SearchTaskCallbacks {
    public final SurfaceRenderer renderer;
    public final int mode;
    public final String query;
    /**
     * Ids into IconCaches.bitmapCache for the current page; the loader threads fill it,
     * onGetTemplate reads it, and the next-page row clears it before reloading.
     */
    public final ArrayList<Integer> poiIds;
    /**
     * Number of leading results the loaders skip; it is 0 on the first page and becomes 5 after
     * the next-page row is tapped.
     */
    public int offset;
    /**
     * Set by the first tap on a row. While it is set, that row is drawn green, the info action is
     * shown and automatic zooming is skipped; a second tap on the same poi acts on it.
     */
    public CampingPoi selectedPoi = null;
    /**
     * Entries per page; the constructor lowers it to 5 for modes 4 to 8 and to 4 for mode 9.
     */
    public int pageSize = 6;
    /**
     * Only LoadPoisTask sets this to true, in mode 4; when true, onGetTemplate adds the next-page
     * row.
     */
    public boolean hasMore = false;
    /**
     * Until this is true, onGetTemplate returns a loading template with only the back action.
     */
    public boolean loaded = false;

    /**
     * Search center chosen by startSearch and handed to PoiSearchTask through getPosition.
     */
    public GeoPoint center;

    public SearchResultsScreen(CarContext ctx, SurfaceRenderer renderer, String query, int mode) {
        super(ctx);
        this.renderer = renderer;
        this.query = query;
        this.mode = mode;
        this.offset = 0;

        PoibaseCarAppService.session.setFollowMode(false);

        getLifecycle().addObserver(new DefaultLifecycleObserver() {
        });

        // poiIds must exist before any loader starts, since the handler and the tasks append to
        // it.
        poiIds = new ArrayList<>(12);
        if (mode == 1) {
            ArrayList<String> s = new ArrayList<>(1);
            s.add(query);
            // The query is passed as a single-entry list, and the results arrive in
            // SearchResultHandler.
            RouteManager.searchAddress(null, null, null, s, 0, new SearchResultHandler(this), 4, 5, 30000);
        } else if (mode == 3)
            new Thread(new HistoryLoadTask(this)).start();
        else if (mode == 2) {
            new Thread(new SearchStartRunnable(this)).start();
        } else if (mode == 4) {
            // Modes 4 to 8 run the same category search with different category query strings and
            // five entries per page; the results come back through onResults.
            pageSize = 5;
            startSearch("512", 1, false);
        }
        else if (mode == 5) {
            pageSize = 5;
            startSearch("57", 1, false);
        }
        else if (mode == 6) {
            pageSize = 5;
            startSearch("20", 1, false);
        }
        else if (mode == 7) {
            pageSize = 5;
            startSearch("51", 1, false);
        }
        else if (mode == 8) {
            pageSize = 5;
            startSearch("17", 1, false);
        } else if (mode == 9) {  // Tankstellen-Suche
            pageSize = 4;
            // A set NavigationHelper.navigationManager is taken to mean navigation is running.
            boolean navRunning = NavigationHelper.navigationManager != null;
            // During navigation the poi search runs against RouteData.buildLimited(), with this
            // screen as callback.
            if (navRunning)  // Während der Navigation
                RouteManager.startPoiSearch(ctx, RouteData.buildLimited(),
                        false, this);
            else {
                // Without navigation, a route is requested whose start and end are both the last
                // location, and its result goes to RouteResultListener; when either conversion
                // yields null, no route is requested.
                CoreRouter rt = RouteManager.createRouter(new DynamicPenalty(), false, 0);
                RoutePlan p = new RoutePlan();
                GeoCoordinate g = GeoUtils.toGeoCoordinate(PoiwarnerService.lastLocation);
                GeoCoordinate my = GeoUtils.toGeoCoordinate(PoiwarnerService.lastLocation);
                if (my != null && g != null) {
                    p.addWaypoint(new RouteWaypoint(g));
                    p.addWaypoint(new RouteWaypoint(my));
                    rt.calculateRoute(p, new RouteResultListener(this));
                }
            }
        }
    }

    /**
     * Shows the markers of all ids in poiIds; a null or empty list leaves the map unchanged.
     */
    public static void showPois(SearchResultsScreen s) {
        if (s.poiIds != null && s.poiIds.size() > 0)
            s.renderer.showMarkers(true, s.poiIds, null);
    }

    /**
     * Poi auf der Karte anzeigen
     *
     * @param s          Screen
     * @param selectedPoi ausgewählter Poi
     */
    public static void selectPoi(SearchResultsScreen s, CampingPoi selectedPoi) {
        // A tap acts on the poi only when it is already selected and the map is missing or at zoom
        // level exactly 16.0; any other tap just selects it.
        if (s.selectedPoi == selectedPoi && (PoibaseCarAppService.session.getMap() == null || PoibaseCarAppService.session.getMap().getZoomLevel() == 16.0)) {
            if (s.mode == 9) {  // Tankstellensuche

                CampingPoi p = s.selectedPoi;
                PetrolSearchScreen.SearchSection sec = null;
                // The petrol section is found by exact comparison of station coordinates with the
                // poi that onGetTemplate built from that section.
                for (PetrolSearchScreen.SearchSection sx : PetrolSearchScreen.sections)
                    if (sx.station.longitude == p.longitude && sx.station.latitude == p.latitude) {
                        sec = sx;
                        break;
                    }
                if (RouteManager.petrolSelector != null) {
                    RouteManager.petrolSelector.autoMode = true;
                    RouteManager.petrolSelector.setState(PetrolRouteSelector.LoadState.SELECTED, false);
                    PriceHolder.current = new PriceHolder(sec.entry);
                    // With more than one entry in IconCaches.retryCache, the section is handed to
                    // AutoRouteRunnable on a new thread; otherwise the section's route is shown
                    // directly with rerouting off.
                    if (IconCaches.retryCache.size() > 1) {
                        AutoRouteRunnable r = new AutoRouteRunnable(sec);
                        Thread t = new Thread(r);
                        t.start();
                    } else {
                        ArrayList rl = new ArrayList<>(1);
                        rl.add(sec.entry.route.getRoute());
                        RouteManager.showRoute(PoibaseCarAppService.session.getCarContext(), rl,
                                RouteManager.RerouteMode.NO, true, null);
                    }
                }

                // Returns TRUE to the screen that pushed this one, then closes this screen.
                s.setResult(Boolean.TRUE);
                s.finish();
            } else {  // Normale Stops

                ScreenManager sm = s.getScreenManager();
                // The preview screen's result comes back through ScreenResultRouter with code 1.
                sm.pushForResult(new RoutePreviewScreen(s.getCarContext(), s.renderer,
                        s.selectedPoi.getCoordinate(), s.selectedPoi),
                        new ScreenResultRouter(s, 1));
            }
        } else {
            // First tap: remember the poi, and let SelectPoiTask show only its marker and redraw,
            // which turns its row green.
            s.selectedPoi = selectedPoi;
            SelectPoiTask selectPoiTask = new SelectPoiTask(s, selectedPoi);
            new Thread(selectPoiTask).start();
        }
    }

    @Override
    public final void onResults(GeoCoordinate center, ArrayList<Integer> pois) {
        // PoiSearchTask callback; paging and marker display happen on a new thread in
        // LoadPoisTask.
        LoadPoisTask r = new LoadPoisTask(this, pois, center);
        new Thread(r).start();
    }

    @Override
    public final Template onGetTemplate() {
        try {
            // The session's controller is cloned, and the clone, with this screen's follow and
            // dimension settings, is made current; if cloning fails, the current mode stays and
            // the error is only printed.
            MapModeController mc = (MapModeController) PoibaseCarAppService.session.mapModeController.clone();
            mc.setFollow(1, false);
            mc.setDimension(1, false);
            mc.defaultFollow = 1;
            MapModeController.setCurrent(mc);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        RouteManager2.refreshRoutePois(true);  // Pins auf der Karte refreshen

        PlaceListNavigationTemplate.Builder b = new PlaceListNavigationTemplate.Builder();

        ArrayList<Integer> poiIds = this.poiIds;
        // The title depends only on mode, and mode 1 appends the query to the search label.
        String s = "";
        if (mode == 1)
            s = getCarContext().getString(R.string.strSearch) + ": " + query;
        else if (mode == 2)
            s = getCarContext().getString(R.string.searchFavorites);
        else if (mode == 3)
            s = getCarContext().getString(R.string.last_destinations);
        else if (mode == 4)
            s = getCarContext().getString(R.string.aaCampersDest);
        else if (mode == 5)
            s = getCarContext().getString(R.string.parkAndPause);
        else if (mode == 6)
            s = getCarContext().getString(R.string.eatAndDrink);
        else if (mode == 7)
            s = getCarContext().getString(R.string.stayForNight);
        else if (mode == 8)
            s = getCarContext().getString(R.string.shopping);
        else if (mode == 9) {
            // Mode 9 builds its list from PetrolSearchScreen.sections instead of a loader, and
            // counts as loaded as soon as any section exists.
            List<PetrolSearchScreen.SearchSection> ss = PetrolSearchScreen.sections;
            if (ss.size() > 0) {
                loaded = true;
                // The pois are built only while poiIds is empty, so later redraws do not cache
                // them a second time.
                if (poiIds.isEmpty()) {
                    for (PetrolSearchScreen.SearchSection sec : ss) {
                        CampingPoi poi = new CampingPoi();
                        poi.longitude = sec.station.longitude;
                        poi.latitude = sec.station.latitude;
                        // The category is the integer parsed from the station's contact telephone
                        // field, or -1 when that field is null or empty.
                        poi.promoteCategory(sec.station.contact.telephone != null && sec.station.contact.telephone.length() > 0 ? Integer.parseInt(sec.station.contact.telephone) : -1);
                        poi.name = sec.price + "€ " + sec.label;
                        // The description holds the detour duration and the saving; mode 9 shows
                        // it as each row's second text.
                        poi.description = sec.duration + " " + getCarContext().getString(R.string.detour) + " · " + sec.saving + " " + getCarContext().getString(R.string.petrolSavings);
                        poi.poiId = IconCaches.bitmapCache.nextId();
                        IconCaches.bitmapCache.cachePoi(poi);
                        poiIds.add(poi.poiId);
                    }
                }
                // All station markers are shown only while nothing is selected, so the single
                // marker that SelectPoiTask shows is kept.
                if (selectedPoi == null) {
                    renderer.showMarkers(true, poiIds, null);  // Marker anzeigen
                }
              }
            s = "Tankstellenpreise";
        }
        Objects.requireNonNull(s);
        CarTextConstraints.TEXT_ONLY.validateOrThrow(CarText.create(s));
        b.setTitle(CarText.create(s));
        // Rows are built only after a loader has set loaded; otherwise the loading template at the
        // end is returned.
        if (loaded && poiIds != null) {
            // An empty page after loading keeps the loading state and pushes the no-results
            // message, which also finishes this screen.
            if (poiIds.size() == 0) {
                b.setLoading(true);
                showNoResults();
            } else
                b.setLoading(false);
            ItemList.Builder ip = new ItemList.Builder();
            GeoPolyline gp = new GeoPolyline();
            // The polyline collects every shown coordinate and later supplies the bounding box to
            // zoom to.
            for (int poiId : poiIds) {
                CampingPoi poi = IconCaches.bitmapCache.getPoi(poiId);
                // Ids that no longer resolve in the cache produce no row.
                if (poi == null) continue;
                gp.add(poi.getCoordinate());
                PlaceMarker m = null;

                String maxSpeed = getCarContext().getString(R.string.aaShowRoute);
                if (mode == 9)  // Umweg und Ersparnis bei Tankstellensuche anzeigen
                    maxSpeed = poi.description;

                // The leading space is a placeholder: the DistanceSpan later set on its single
                // character puts the distance there, followed by the dot and the label.
                String uom = "  · " + maxSpeed;
                SpannableString sf = new SpannableString(uom);
                CarIconConstraints ict = CarIconConstraints.DEFAULT;


                DistanceSpan span = null;

                // Entfernung anzeigen
                GeoCoordinate position = GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation());
                // The distance is measured from PoiwarnerService's best location; without a
                // location, a zero distance is shown.
                if (position != null) {
                    double distanceMeters = poi.getCoordinate().distanceTo(position);
                    Distance d = NavigationHelper.formatDistance((int) distanceMeters);
                    span = DistanceSpan.create(d);
                } else
                    span = DistanceSpan.create(Distance.create(0.0, 1));

                PlaceMarker.Builder ab = new PlaceMarker.Builder();
                CarIcon ci = ColorUtils.toCarIcon(renderer.getOrCreateMarker(poi));
                if (ci != null) {
                    ict.validateOrThrow(ci);
                    ab.setIcon(ci, PlaceMarker.TYPE_IMAGE);
                }
                m = ab.build();

                sf.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // Only the selected poi's row is coloured green, over its whole second text.
                if (selectedPoi != null && selectedPoi.poiId == poiId) {
                    CarColorConstraints.UNCONSTRAINED.validateOrThrow(CarColor.GREEN);
                    sf.setSpan(ForegroundCarColorSpan.create(CarColor.GREEN), 0, sf.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // An empty name falls back to the main category's name, and then to "POI".
                String rs = poi.getNameOrEmpty();
                if (rs.length() == 0) {
                    if (poi.getMainCategory() != null && poi.getMainCategory().name != null)
                        rs = poi.getMainCategory().name;
                    if (rs == null || rs.length() == 0)
                        rs = "POI";
                }

                Row.Builder rb = new Row.Builder();
                rb.setTitle(rs);
                rb.addText(sf);
                rb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        NavigationHelper.playClickSound();
                        selectPoi(SearchResultsScreen.this, poi);
                    }
                });
                rb.setBrowsable(false);
                Metadata.Builder m_b = new Metadata.Builder();
                double lat = poi.getCoordinate().getLatitude();
                double lng = poi.getCoordinate().getLongitude();
                CarLocation cl = CarLocation.create(lat, lng);
                Place.Builder pbuild = new Place.Builder(cl);
                pbuild.setMarker(m);
                m_b.setPlace(pbuild.build());
                rb.setMetadata(m_b.build());
                ip.addItem(rb.build());
            }
            // Only mode 4 ever sets hasMore, which is why the next-page row reruns that mode's
            // category query.
            if (hasMore) {
                Row.Builder row = new Row.Builder();
                row.setTitle(getCarContext().getString(R.string.aaNextPage));
                row.addText(getCarContext().getString(R.string.aaMoreEntries));
                row.setBrowsable(true);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        NavigationHelper.playClickSound();
                        PoibaseApp.getInstance().mapHolder.setTarget(null);
                        // Nächste Seite laden
                        if (offset == 0) {
                            // The first next-page tap moves to offset 5 with five entries and
                            // clears hasMore, so LoadPoisTask can offer no further page.
                            offset = 5;
                            pageSize = 5;
                            hasMore = false;
                        }
                        selectedPoi = null;
                        // With loaded false and poiIds empty, the following invalidate shows the
                        // loading template until LoadPoisTask delivers the new page.
                        loaded = false;
                        poiIds.clear();
                        startSearch("512", 1, false);
                        invalidate();
                    }
                });
                ip.addItem(row.build());
            }
            Action.Builder b2 = new Action.Builder();
            IconCompat l = IconCompat.createWithResource(getCarContext(), R.drawable.ic_aa_info);
            CarIcon ci = new CarIcon.Builder(l).build();
            CarIconConstraints.DEFAULT.validateOrThrow(ci);
            b2.setIcon(ci);
            // The info action passes code 1 to SelectionCallback and is added to the action strip
            // only while a poi is selected.
            b2.setOnClickListener(new SelectionCallback(this, 1));
            final Action act = b2.build();

            if (poiIds.size() > 0) b.setItemList(ip.build());

            ActionStrip.Builder asb = new ActionStrip.Builder();
            if (selectedPoi != null) {
                asb.addAction(act);
                ActionStrip as = asb.build();
                ActionsConstraints.ACTIONS_CONSTRAINTS_NAVIGATION.validateOrThrow(as.getActions());
                b.setActionStrip(as);
            }
            b.setHeaderAction(Action.BACK);

            // The map action strip holds pan, recenter on position, zoom out and zoom in, checked
            // against the map action constraints.
            Action a = new Action.Builder(Action.PAN).build();
            asb = new ActionStrip.Builder();
            asb.addAction(a);

            Action.Builder b3 = new Action.Builder();
            IconCompat l1 = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_map_mode_position);
            CarIcon c1 = new CarIcon.Builder(l1).build();
            CarIconConstraints.DEFAULT.validateOrThrow(c1);
            b3.setIcon(c1);
            b3.setOnClickListener(new RecenterAction());
            asb.addAction(b3.build());

            Action.Builder b4 = new Action.Builder();
            IconCompat l2 = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_zoom_minus);
            CarIcon c2 = new CarIcon.Builder(l2).build();
            CarIconConstraints.DEFAULT.validateOrThrow(c2);
            b4.setIcon(c2);
            b4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick() {
                    NavigationHelper.zoomMap(-1, renderer);
                }
            });
            asb.addAction(b4.build());

            Action.Builder b5 = new Action.Builder();
            IconCompat l3 = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_zoom_plus);
            CarIcon c3 = new CarIcon.Builder(l3).build();
            CarIconConstraints.DEFAULT.validateOrThrow(c3);
            b5.setIcon(c3);
            b5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick() {
                    NavigationHelper.zoomMap(1, renderer);
                }
            });
            asb.addAction(b5.build());

            ActionStrip as = asb.build();
            ActionsConstraints.ACTIONS_CONSTRAINTS_MAP.validateOrThrow(as.getActions());
            b.setMapActionStrip(as);

            // Zoom auf das Ziel, wenn nur 1 PoI gefunden
            if (poiIds.size() == 1 && selectedPoi == null) {
                // A single result is selected automatically after 300 ms; selectPoi sets
                // selectedPoi, so later redraws do not enter this branch again.
                CampingPoi poi = IconCaches.bitmapCache.getPoi(poiIds.get(0));
                Looper ml = this.getCarContext().getMainLooper();
                new Handler(ml).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectPoi(SearchResultsScreen.this, poi);
                    }
                }, 300);
            } else if (gp.getBoundingBox() != null && selectedPoi == null) {
                // Sonst Bounding Box zoomen
                GeoBoundingBox bb = gp.getBoundingBox();
                // The box is widened by a fifth of the square root of its area, truncated to int:
                // an area of 1,000,000 gives a square root of 1000 and a delta of 200 on each
                // axis.
                float delta = (int) (0.20f * Math.sqrt(gp.getBoundingBox().getAreaSize()));
                bb.expand(delta, delta);
                renderer.zoomToBoundingBox(bb);
            }
            return b.build();
        }
        // Nicht geladen
        b.setLoading(true);
        // Nothing is loaded yet, so the template carries only the loading state and the back
        // action.
        b.setHeaderAction(Action.BACK);
        return b.build();
    }

    /**
     * Category search within radius 20000 around center, sorted by sort. center is the last known
     * location when a waypoint is pending, otherwise the estimated position. getPosition returns it
     * to the task.
     */
    public final void startSearch(String cat, int sort, boolean addFavorites) {
        // Pending markers of an earlier search are cleaned up before the center is chosen and the
        // new task starts.
        PoiSearchTask.cleanupPendingMarkers();

        if (RouteListAdapter2.hasPendingWaypoint()) {
            center = new GeoPoint(SearchMenuActivity.lastKnownLocation.getLatitude(), SearchMenuActivity.lastKnownLocation.getLongitude());
        } else
            center = new GeoPoint(PoiwarnerService.getBestLocation().getLatitude(), PoiwarnerService.getBestLocation().getLongitude());

        PoiSearchTask task = new PoiSearchTask(this);
        task.searchByName = false;
        // The category code goes into searchQuery, while category stays empty and searchByName is
        // off.
        task.category = "";
        task.sortOrder = sort;
        task.showFavorites = false;
        task.searchAround = false;
        task.cancelled = false;
        task.searchQuery = cat;
        task.radius = 20000;
        // Results reach onResults, and a cancelled search reaches onSearchCancelled.
        task.execute();
    }

    @Override
    public final GeoPoint getPosition() {
        return center;
    }

    @Override
    public final void onSearchCancelled() {
        // A cancelled search is handled like an empty result.
        showNoResults();
    }

    public final void showNoResults() {
        // Posted to the main looper so loader threads can call it; it pushes the message screen,
        // then finishes this screen.
        new Handler(getCarContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getScreenManager().push(new MessageScreen(getCarContext(), getCarContext().getString(R.string.aaNoResults), getCarContext().getString(R.string.aaNoResultsDescr), CarIcon.ALERT, 1));
                finish();
            }
        });

    }
}
