/*
 * Handles map button presses by kind. Kind 0 reports the current speed, 1 pans the map, 2 flattens
 * it to tilt 0, 3 sets orientation 0, 4 opens the search menu, and any other kind opens the POI
 * menu. Every branch returns true, and the map calls are skipped when the session has no map.
 */
package de.calrenix.poibase.auto.screens;

import android.graphics.PointF;

import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.auto.PoibaseCarAppService;

public final class MapResetAction implements NavigationScreen.ClickHandler {
    public final int kind;
    public final NavigationScreen screen;

    public MapResetAction(NavigationScreen screen, int kind) {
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
                    // This is a quarter of the usable width, with the padding at indices 0 and 2
                    // removed. A width of 1000 with padding 100 and 100 gives 200, so the map
                    // recentres on the point 200 pixels left of the transform center.
                    float maxQuarter = (map.getWidth() - (map.getPadding()[0] + map.getPadding()[2])) / 4.0F;
                    float originalX = map.getTransformCenter().x - maxQuarter;
                    float originalY = map.getTransformCenter().y;
                    PointF point = new PointF(originalX, originalY);
                    map.setCenter(point, Map.Animation.LINEAR, -1.0D, -1.0F, -1.0F);
                }
                return true;
            }
            case 0: {
                NavigationScreen nav = screen;
                nav.reportCurrentSpeed();
                return true;
            }
            case 3: {
                // The follow mode goes through setFollow(1, true) here, while the pan branch
                // assigns the follow field directly and turns the session's follow mode off.
                PoibaseCarAppService.session.mapModeController.setFollow(1, true);
                if (PoibaseCarAppService.session.getMap() != null) {
                    PoibaseCarAppService.session.getMap().setOrientation(0.0F, Map.Animation.LINEAR);
                }
                return true;
            }
            case 2: {
                NavigationScreen.updateLocationFromMap();
                // The location is updated from the map before the dimension is set to 1 and the
                // tilt is animated to 0.
                PoibaseCarAppService.session.mapModeController.setDimension(1, true);
                if (PoibaseCarAppService.session.getMap() != null) {
                    PoibaseCarAppService.session.getMap().setTilt(0.0F, Map.Animation.BOW);
                }
                return true;
            }
            case 4: {
                NavigationScreen.openSearchMenu(screen);
                return true;
            }
            default:
                break;
        }
        NavigationScreen.openPoiMenu(screen);
        return true;
    }
}
