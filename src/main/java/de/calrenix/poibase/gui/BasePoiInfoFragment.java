/*
 * Base for fragments that show a camping POI's details beside a map. Subclasses render a POI
 * through showPoi, while this class wires up the host activity, the panel-resize handle and the
 * close button. The host activity must implement PoiInfoCallbacks, which onAttach captures.
 * rootView is set only in onViewCreated, so showEditControls, setupMapControls and the close
 * listener must run after the view exists. Closing goes through CloseClickListener, which calls
 * back into showEditControls and resetMapState. Dragging the expand handle reports a panel
 * fraction to the activity.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.poi.data.CampingPoi;
import app.routing.AppUtils;
import app.routing.InfoBubble;
import app.routing.RouteManager2;
import iconcache.IconCaches;

public abstract class BasePoiInfoFragment extends Fragment {

    /**
     * The POI currently displayed; ConfirmDiscardListener reads it back to re-render it when edits
     * are discarded.
     */
    public CampingPoi currentPoi = null;
    /**
     * True between a down event and an up event on the expand handle.
     */
    public boolean isTouching = false;
    public View rootView;
    public PoiInfoCallbacks callback;

    /**
     * Clears map-side selection for the app-wide current POI: it drops the POI from the bitmap
     * cache, asks the activity to clear its selection and empties the POI's info bubble if there
     * is one.
     */
    public final void resetMapState() {
        IconCaches.bitmapCache.removePoi(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), -1000);
        if (callback != null) {
            callback.clearSelection();
        }
        // The bubble hangs off the current POI, so it can only be cleared when a POI is set.
        if (PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null) {
            InfoBubble bubble = PoibaseApp.getInstance().mapHolder.getCurrentPoi().markerListener;
            if (bubble != null) bubble.clearBubble();
        }
    }

    public final void showEditControls() {
        // Returns early while the fragment is detached, because the aimer view belongs to the
        // activity.
        if (getActivity() == null) return;
        ImageView aimer = (ImageView) getActivity().findViewById(R.id.aimer);
        Button catEdit = (Button) this.rootView.findViewById(R.id.category_edit);
        if (aimer != null) {
            aimer.setVisibility(View.INVISIBLE);
        }
        if (catEdit != null) {
            // The category editor is shown only for a POI whose main category lies outside
            // RouteManager2's valid range; otherwise its visibility is left unchanged.
            if (currentPoi != null && !RouteManager2.isValidRange(currentPoi.getMainCategoryId())) {
                catEdit.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setupMapControls() {
        FrameLayout mapExpand = (FrameLayout) this.rootView.findViewById(R.id.map_expand_button);
        if (mapExpand != null) {
            // Dragging this handle resizes the info panel; the listener consumes every event by
            // returning true.
            mapExpand.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTouching = true;
                        // Record start time and position
                        long downTime = SystemClock.elapsedRealtime();
                        float downX = event.getX();
                        float downY = event.getY();

                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isTouching = false;
                     }
                    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Positions within 100 dp of either screen edge are ignored, which keeps
                        // the reported fraction away from 0 and 1.
                        final int borderWidth = AppUtils.dpToPx(rootView.getContext(), 100);
                        if (getActivity()==null)return true;
                        // The rotation decides the drag axis: vertical in portrait, horizontal in
                        // landscape.
                        int releaseRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                        if ((releaseRotation!= Surface.ROTATION_90) && (releaseRotation != Surface.ROTATION_270)) {
                            if (event.getRawY() > borderWidth && event.getRawY() < getResources().getDisplayMetrics().heightPixels - borderWidth) {
                                // The panel takes the share of the screen below the finger. For
                                // example, rawY 500 on a screen 2000 px tall gives 1 - 0.25 =
                                // 0.75.
                                float weight = 1 - event.getRawY() / getResources().getDisplayMetrics().heightPixels;
                                callback.setPanelFraction(weight);
                            }
                        }
                        else { // landscape orientation
                            if (event.getRawX() > borderWidth && event.getRawX() < getResources().getDisplayMetrics().widthPixels - borderWidth) {
                                // In landscape the share is measured from the right. For example,
                                // rawX 300 on a screen 1200 px wide gives 0.75.
                                float weight = 1 - event.getRawX() / getResources().getDisplayMetrics().widthPixels;
                                callback.setPanelFraction(weight);
                            }
                        }
                    }
                    return true;
                }
            });
        }
        Button mapClose = (Button) this.rootView.findViewById(R.id.map_close);
        if (mapClose != null) {
            // The close listener keeps this fragment so it can reach rootView and the edit
            // controls.
            CloseClickListener listener = new CloseClickListener(this);
            mapClose.setOnClickListener(listener);
        }
    }

    /**
     * Subclasses render poi into rootView; this is also called to re-render the current POI when
     * edits are discarded.
     */
    public abstract void showPoi(CampingPoi poi);

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once if the host cannot take callbacks, because the drag handler calls callback
        // without a null check.
        if (activity instanceof PoiInfoCallbacks) {
            callback = (PoiInfoCallbacks) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet PoiInfoFragment.PoiInfoFragmentCallbacks");
        }
    }

    @Override
    public void onViewCreated(View root,  Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        this.rootView = root;
    }

    /**
     * Hooks on the host activity that the fragment uses to drive selection, the map and the panel
     * size.
     */
    public interface PoiInfoCallbacks {
        void onPoiChanged(CampingPoi poi);

        void onPoiSelected(CampingPoi poi);

        boolean isMapVisible();

        Map getMap();

        void onMapClosed();

        void setPanelFraction(float weight);

        void clearSelection();

    }
}
