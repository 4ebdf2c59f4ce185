package de.calrenix.poibase.gui;

import android.content.Context;
import android.os.Vibrator;

import androidx.fragment.app.FragmentManager;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;

import de.calrenix.poibase.R;
import app.poi.data.CampingPoi;
import iconcache.IconCaches;

import java.util.List;

/**
 * Handles taps on map objects. The first titled MapMarker selects its poi in the list and the
 * detail pager; other objects are ignored.
 */
public final class MarkerTapListener
        extends MapGesture.OnGestureListener.OnGestureListenerAdapter {

    public final EngineInitCallback callback;

    public MarkerTapListener(EngineInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMapObjectsSelected(List<ViewObject> objects) {
        for (ViewObject viewObj : objects) {
            viewObj.getBaseType().ordinal();

            /* only markers with a title are handled */
            if (viewObj.getClass() != MapMarker.class ||
                    ((MapMarker) viewObj).getTitle() == null) {
                continue;
            }

            /* request vibration */
            Vibrator vibrator = (Vibrator) callback.activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);

            /* scroll list to POI selected on map */
            Integer selectedPoiId = (Integer) callback.activity.poiIdByMarker.get(viewObj);
            // A titled marker missing from poiIdByMarker still vibrates but selects nothing.
            if (null != selectedPoiId) { // ensure a valid poi id
                /* scroll equivalent entry into view */
                callback.activity.expandGroupById(selectedPoiId);
            }

            /* fill the poi detail view with the corresponding poi */
            {
                FragmentManager fragmentManager =
                        callback.activity.getSupportFragmentManager();
                PoiInfoFragmentPager detailspager = (PoiInfoFragmentPager)
                        fragmentManager.findFragmentById(R.id.fragment_poi_info);

                /* fragment may still be rebuilding while marker has been clicked */
                if (null != detailspager && null != detailspager.state) {
                    CampingPoi selectedPoi = null;
                    if (null != selectedPoiId) {
                        /* select respective poi object from cache */
                        selectedPoi = IconCaches.bitmapCache.getPoi(selectedPoiId);
                    }

                    if (null != selectedPoi) {
                        detailspager.state.showPoi(selectedPoi);
                    }
                }
            }

            // Only the first matching marker is handled. The tap always counts as consumed.
            break;
        }

        return true;
    }
}
