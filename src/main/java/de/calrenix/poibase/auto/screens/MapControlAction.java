/*
 * Dispatches a map-screen button press by kind. Kind 0 reports the current speed, 1 zooms out one
 * level, and 2 pans the map. Kind 3 opens a search result list unless confirmExitNavigation
 * returns true, 4 resumes navigation, 5 pushes the search filter screen, and any other kind opens
 * the search menu. The zoom and pan kinds first set the session's follow to 1 and turn follow mode
 * off, so the camera stops tracking before it is moved. Every branch returns true except kind 4,
 * which returns whatever resumeNavigation gives.
 */
package de.calrenix.poibase.auto.screens;

import android.graphics.PointF;

import androidx.car.app.CarContext;

import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.search.SearchFilterScreen;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;

public final class MapControlAction implements NavigationScreen.ClickHandler {
    public final int kind;
    public final NavigationScreen screen;

    public MapControlAction(NavigationScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override public final boolean handleClick() {
        switch (kind) {
            case 1: {
                NavigationScreen nav = screen;
                PoibaseCarAppService.session.mapModeController.follow = 1;
                PoibaseCarAppService.session.setFollowMode(false);
                Map map2 = PoibaseCarAppService.session.getMap();
                if (map2 != null) {
                    // Zooming out lowers the level by 1 but stops at the map's minimum. At level
                    // 3.5 with a minimum of 2 the result is 2.5, and at 2.4 it becomes 2. The
                    // render timestamp is reset only when a map exists.
                    map2.setZoomLevel(Math.max(map2.getMinZoomLevel(), map2.getZoomLevel() - 1.0D), Map.Animation.BOW);
                    nav.surfaceRenderer.resetRenderTimestamp();
                }
                return true;
            }
            case 5: {
                NavigationScreen nav = screen;
                nav.getScreenManager().pushForResult(new SearchFilterScreen(nav.getCarContext(), nav.isNavigating), new DismissListener());
                return true;
            }
            case 0: {
                NavigationScreen nav = screen;
                nav.reportCurrentSpeed();
                return true;
            }
            case 2: {
                PoibaseCarAppService.session.mapModeController.follow = 1;
                PoibaseCarAppService.session.setFollowMode(false);
                Map map3 = PoibaseCarAppService.session.getMap();
                if (map3 != null) {
                    float originalX = map3.getTransformCenter().x;
                    float originalY = map3.getTransformCenter().y;
                    // This is a quarter of the usable height, with the padding at indices 1 and 3
                    // removed. A height of 800 with padding 50 and 50 gives 175, so the map
                    // recentres on the screen point 175 pixels below the current transform center.
                    float maxQuarter = (map3.getHeight() - (map3.getPadding()[1] + map3.getPadding()[3])) / 4.0F;
                    PointF point = new PointF(originalX, originalY + maxQuarter);
                    map3.setCenter(point, Map.Animation.LINEAR, -1.0D, -1.0F, -1.0F);
                }
                return true;
            }
            case 4: return NavigationScreen.resumeNavigation(screen);
            case 3: {
                NavigationScreen nav = screen;
                // The result list is pushed only when confirmExitNavigation returns false. Its
                // result goes to NavigationResultCallback, which starts navigation with it.
                if (!NavigationScreen.confirmExitNavigation(nav)) {
                    CarContext carContext = nav.getCarContext();
                    SurfaceRenderer surfaceRenderer = PoibaseCarAppService.session.surfaceRenderer;
                    SearchResultsScreen searchResultsScreen = new SearchResultsScreen(carContext, surfaceRenderer, "", 4);
                    nav.getScreenManager().pushForResult(searchResultsScreen, new NavigationResultCallback(nav));
                }
                return true;
            }
            default:
                break;
        }
        // Reached by every kind that has no case above.
        NavigationScreen.openSearchMenu(screen);
        return true;
    }
}
