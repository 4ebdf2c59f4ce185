/*
 * Acts as the click listener and the result listener for a screen chosen by kind. On click, kind 0
 * starts PremiumActivity; when a result comes back, it refreshes the map scheme under the
 * renderer's read lock. On click, the other kinds push a station detail screen for the selected
 * poi, or an alert message when no poi is selected. Their results go to the search screen's
 * onRouteResult.
 */
package de.calrenix.poibase.auto.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.OnClickListener;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;
import de.calrenix.poibase.auto.screens.search.SearchScreen;
import de.calrenix.poibase.auto.screens.search.StationDetailScreen;
import de.calrenix.poibase.gui.PremiumActivity;

import app.poi.data.CampingPoi;

/**
 * kind 0 expects an ActivationScreen in onClick and a NavigationScreen in onScreenResult.
 * Other kinds expect a SearchResultsScreen and a SearchScreen.
 */
public final class SelectionCallback implements OnScreenResultListener, OnClickListener {
    public final int kind;
    public final Screen target;

    public SelectionCallback(Screen target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void onClick() {
        switch (kind) {
            case 0: {
                ActivationScreen s = (ActivationScreen) target;
                int defaultValue = ActivationScreen.DEFAULT_VALUE;
                Context context = s.getCarContext();
                // The activity is started from the car context. DO_BEEP_SIGNAL is passed as a
                // boolean extra, and startBuyProPlus as the string "true".
                context.startActivity(new Intent(context, PremiumActivity.class).setFlags(268468224).putExtra("DO_BEEP_SIGNAL", true).putExtra("startBuyProPlus", "true"));
                return;
            }
            default: {
                SearchResultsScreen s = (SearchResultsScreen) target;
                NavigationHelper.playClickSound();
                CarContext carContext = s.getCarContext();
                // Without a selected poi, a message screen with an alert icon is pushed instead of
                // the detail screen, and no result listener is attached.
                if (s.selectedPoi != null) {
                    ScreenManager manager = (ScreenManager) carContext.getCarService(ScreenManager.class);
                    CampingPoi poi = s.selectedPoi;
                    // The detail screen's bitmap comes from the marker that getOrCreateMarker
                    // returns for this poi.
                    Bitmap bitmap = s.renderer.getOrCreateMarker(poi).getIcon().getBitmap();
                    manager.pushForResult(new StationDetailScreen(carContext, poi, bitmap), new DismissListener());
                } else {
                    ScreenManager manager = (ScreenManager) carContext.getCarService(ScreenManager.class);
                    String title = carContext.getString(R.string.aaSelectionMissing);
                    String text = carContext.getString(R.string.aaSelectionMissingDescr);
                    manager.push(new MessageScreen(carContext, title, text, CarIcon.ALERT, 1));
                }
                return;
            }
        }
    }

    @Override public void onScreenResult(Object obj) {
        switch (kind) {
            default:
                ((SearchScreen) target).onRouteResult(obj);
                return;
            case 0: {
                SurfaceRenderer renderer = ((NavigationScreen) target).surfaceRenderer;
                try {
                    // renderState is checked for null and then used while the read lock is held.
                    // The finally block releases the lock on the early return as well.
                    SurfaceRenderer.renderLock.readLock().lock();
                    if (renderer.renderState != null) {
                        renderer.renderState.updateMapScheme();
                    }
                    return;
                } finally {
                    SurfaceRenderer.renderLock.readLock().unlock();
                }
            }
        }
    }
}
