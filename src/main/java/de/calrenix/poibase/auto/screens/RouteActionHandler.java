/*
 * Serves as three listeners for one target screen. handleClick acts on a NavigationScreen
 * according to kind. onSelected and the default branch of onClick act on a RoutePreviewScreen, and
 * onClick kind 0 toggles a NavigationScreen's map mode. In route preview, onSelected stores the
 * focused row in focusIndex and zooms the map to that row's route. onClick then reads focusIndex,
 * so the route that is confirmed is the one in the row onSelected focused last. Confirming saves
 * the destination, clears the route overlays, sets the route as the screen's result and finishes
 * the screen.
 */
package de.calrenix.poibase.auto.screens;

import android.location.Location;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Route;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.screens.search.RoutePreviewScreen;
import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.LastDestinationDb;
import app.routing.MapHelper;
import app.routing.RouteOverlay;

public final class RouteActionHandler implements NavigationScreen.ClickHandler, ItemList.OnSelectedListener, OnClickListener {
    public final int kind;
    public final Screen target;

    public RouteActionHandler(Screen target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public boolean handleClick() {
        switch (kind) {
            case 1: NavigationScreen.openSearchMenu((NavigationScreen) target); return true;
            case 5: NavigationScreen.openPoiMenu((NavigationScreen) target); return true;
            case 0: {
                NavigationScreen nav = (NavigationScreen) target;
                nav.requestSpeedcamReport();
                return true;
            }
            case 2: {
                NavigationScreen nav = (NavigationScreen) target;
                PoibaseCarAppService.session.mapModeController.follow = 1;
                PoibaseCarAppService.session.setFollowMode(false);
                Map map = PoibaseCarAppService.session.getMap();
                if (map != null) {
                    // Zooming in raises the level by one but stops at the map's maximum, so level
                    // 19.5 with a maximum of 20 becomes 20, not 20.5.
                    map.setZoomLevel(Math.min(map.getMaxZoomLevel(), map.getZoomLevel() + 1.0D), Map.Animation.BOW);
                    nav.surfaceRenderer.resetRenderTimestamp();
                }
                return true;
            }
            case 3: {
                // The map switches to dimension 1 with scheme style 2 and a hybrid scheme. The two
                // branches differ only in the dark-mode flag passed to hybridScheme.
                PoibaseCarAppService.session.mapModeController.setDimension(1, true);
                PoibaseCarAppService.session.mapModeController.schemeStyle = 2;
                if (PoibaseCarAppService.session.getMap() != null) {
                    if (PoibaseCarAppService.session.getCarContext().isDarkMode()) {
                        PoibaseCarAppService.session.getMap().setMapScheme(MapHelper.hybridScheme(PoibaseCarAppService.session.getMap(), true));
                    } else {
                        PoibaseCarAppService.session.getMap().setMapScheme(MapHelper.hybridScheme(PoibaseCarAppService.session.getMap(), false));
                    }
                }
                return true;
            }
            case 4: {
                // Follow mode 2 is set first. The map then turns to the bearing of the best known
                // location, and nothing turns when there is no location or no map.
                PoibaseCarAppService.session.mapModeController.setFollow(2, true);
                Location l = PoiwarnerService.getBestLocation();
                if (l != null && PoibaseCarAppService.session.getMap() != null) {
                    PoibaseCarAppService.session.getMap().setOrientation(l.getBearing(), Map.Animation.LINEAR);
                }
                return true;
            }
            default:
                break;
        }
        // Kinds without a case do the same as kind 0 and request a speedcam report.
        NavigationScreen nav = (NavigationScreen) target;
        nav.requestSpeedcamReport();
        return true;
    }

    /**
     * The row index is stored in focusIndex before any lookup, so a row without a key or route
     * still changes focusIndex but leaves the map as it is.
     */
    @Override public void onSelected(int index) {
        RoutePreviewScreen s = (RoutePreviewScreen) target;
        NavigationHelper.playClickSound();
        s.focusIndex = index;
        RoutePreviewScreen.RouteIndex idx = s.routeIndex;
        RoutePreviewScreen.RouteKey k = idx.findKey(index);
        if (k != null) {
            Route selectedRoute = idx.routeFor(k);
            if (selectedRoute != null) {
                GeoBoundingBox boundingBox = selectedRoute.getBoundingBox();
                Map map = PoibaseCarAppService.session.getMap();
                if (map != null) {
                    // Extra margin only when the map has no padding of its own
                    int originalPadding = map.getPadding()[0] > 0 ? 0 : 150;
                    // Without padding at index 0, a margin of 150 is added on every side: a 1000
                    // by 600 map gives a rect at 150,150 with size 700 by 300. With padding 80 at
                    // index 0 and 0 elsewhere, the rect starts at 80,0 and measures 920 by 600.
                    ViewRect rect = new ViewRect(map.getPadding()[0] + originalPadding, map.getPadding()[1] + originalPadding, map.getWidth() - (map.getPadding()[2] + 2 * originalPadding + map.getPadding()[0]), map.getHeight() - (2 * originalPadding + map.getPadding()[3] + map.getPadding()[1]));
                    if (boundingBox != null) {
                        map.zoomTo(boundingBox, rect, Map.Animation.BOW, -1.0F);
                    }
                }
            }
        }
    }

    @Override public void onClick() {
        switch (kind) {
            case 0: {
                NavigationScreen nav = (NavigationScreen) target;
                NavigationHelper.playClickSound();
                NavigationScreen owner = nav.buttonGrid.navigationScreen;
                // mapMode toggles between 1 and 3, and any value other than 1 becomes 1. The mode
                // is read and written on the button grid's navigationScreen, while nav is the
                // screen that is invalidated.
                if (owner.mapMode == 1) {
                    owner.mapMode = 3;
                } else {
                    owner.mapMode = 1;
                }
                nav.invalidate();
                return;
            }
            default: {
                RoutePreviewScreen s = (RoutePreviewScreen) target;
                NavigationHelper.playClickSound();
                int clickedIndex = s.focusIndex;
                RoutePreviewScreen.RouteIndex idx = s.routeIndex;
                RoutePreviewScreen.RouteKey key = idx.findKey(clickedIndex);
                if (key == null) {
                    return;
                }
                // A row whose key kind is 4 only pushes a message screen with an alert icon; the
                // preview stays open and no route is returned.
                if (key.kind == 4) {
                    CarContext carContext = s.getCarContext();
                    s.getScreenManager().push(new MessageScreen(carContext, carContext.getString(R.string.aaBlockingsOnRoute), carContext.getString(R.string.aaBlockingsOnRouteDescr), CarIcon.ALERT, 1));
                } else {
                    // The destination is saved with the poi's name, or "Android Auto" when there
                    // is no poi, and the current time in milliseconds.
                    LastDestinationDb db = new LastDestinationDb(s.getCarContext());
                    db.insertDestination(LastDestinationDb.createDestination(s.destination.getLongitude(), s.destination.getLatitude(), s.poi != null ? s.poi.getNameOrEmpty() : "Android Auto", System.currentTimeMillis()));
                    Route selectedRoute = idx.routeFor(key);
                    // Route overlays are cleared before the selected route is assigned and
                    // s.finish() runs.
                    RouteOverlay.clearRoutes(s.getCarContext());
                    // The result is set before finish, so the listener given to pushForResult
                    // receives this route when the screen is popped.
                    s.setResult(selectedRoute);
                    s.finish();
                }
                return;
            }
        }
    }
}
