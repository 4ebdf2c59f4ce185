/*
 * Handles map button presses by kind. Kinds 1 and 2 pan the map, 3 switches to dimension 2 with a
 * 73 degree tilt, 4 shows the whole current route, 5 opens the search menu, and any other kind
 * opens the POI menu. Panning sets follow to 1 and turns the session's follow mode off before
 * moving the map. Every branch returns true, including kind 4 when no route exists.
 */
package de.calrenix.poibase.auto.screens;

import android.graphics.PointF;

import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;

import app.routing.MapModeController;
import app.routing.RouteManager;

public final class MapViewAction implements NavigationScreen.ClickHandler {
    public final int kind;
    public final NavigationScreen screen;

    public MapViewAction(NavigationScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override public final boolean handleClick() {
        switch (kind) {
            case 1: {
                PoibaseCarAppService.session.mapModeController.follow = 1;
                PoibaseCarAppService.session.setFollowMode(false);
                Map map = PoibaseCarAppService.session.getMap();
                if (map != null) {
                    float originalX = map.getTransformCenter().x;
                    float originalY = map.getTransformCenter().y;
                    // The target point lies a quarter of the usable height above the transform
                    // center. A height of 800 minus padding 50 and 50 gives 175, so y decreases by
                    // 175.
                    float maxQuarter = (map.getHeight() - (map.getPadding()[1] + map.getPadding()[3])) / 4.0F;
                    PointF point = new PointF(originalX, originalY - maxQuarter);
                    map.setCenter(point, Map.Animation.LINEAR, -1.0D, -1.0F, -1.0F);
                }
                return true;
            }
            case 5: {
                NavigationScreen.openSearchMenu(screen);
                return true;
            }
            case 4: {
                NavigationScreen nav = screen;
                if (RouteManager.getCurrentRoute() != null) {
                    NavigationSession session = PoibaseCarAppService.session;
                    MapModeController controller = session.mapModeController;
                    // The dimension and follow modes in effect before the route overview are kept
                    // in the screen's previous fields. Both controller modes are then set to 1,
                    // with false as the second argument.
                    nav.previousDimensionMode = controller.dimension;
                    nav.previousFollowMode = controller.follow;
                    session.setFollowMode(false);
                    controller.setDimension(1, false);
                    controller.setFollow(1, false);
                    // Padding is applied before the map zooms, without animation, to the route's
                    // bounding box. The zoom is skipped when there is no map or no bounding box,
                    // but refreshButtons still runs.
                    nav.surfaceRenderer.applyMapPadding();
                    if (PoibaseCarAppService.session.getMap() != null && RouteManager.getCurrentRoute().getBoundingBox() != null) {
                        PoibaseCarAppService.session.getMap().zoomTo(RouteManager.getCurrentRoute().getBoundingBox(), Map.Animation.NONE, 0.0F, 0.0F);
                    }
                    nav.refreshButtons();
                }
                return true;
            }
            case 3: {
                NavigationScreen.updateLocationFromMap();
                // The location is updated from the map first. Then dimension 2 and scheme style 1
                // are set, and the 73 degree tilt applies only when a map exists.
                PoibaseCarAppService.session.mapModeController.setDimension(2, true);
                PoibaseCarAppService.session.mapModeController.schemeStyle = 1;
                if (PoibaseCarAppService.session.getMap() != null) {
                    PoibaseCarAppService.session.getMap().setTilt(73.0F, Map.Animation.BOW);
                }
                return true;
            }
            case 2: {
                PoibaseCarAppService.session.mapModeController.follow = 1;
                PoibaseCarAppService.session.setFollowMode(false);
                Map map = PoibaseCarAppService.session.getMap();
                if (map != null) {
                    // This is a quarter of the usable width, with the padding at indices 0 and 2
                    // removed. A width of 1000 minus padding 100 and 100 gives 200, so the map
                    // recentres 200 pixels right of the transform center.
                    float maxQuarter = (map.getWidth() - (map.getPadding()[0] + map.getPadding()[2])) / 4.0F;
                    float originalX = map.getTransformCenter().x;
                    float originalY = map.getTransformCenter().y;
                    PointF point = new PointF(originalX + maxQuarter, originalY);
                    map.setCenter(point, Map.Animation.LINEAR, -1.0D, -1.0F, -1.0F);
                }
                return true;
            }
            default:
                break;
        }
        // Reached by every kind that has no case above.
        NavigationScreen.openPoiMenu(screen);
        return true;
    }
}
