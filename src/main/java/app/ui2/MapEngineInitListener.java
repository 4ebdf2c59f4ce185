/*
 * Callback run when the map engine finishes initializing for ReportConfirmActivity. On success it
 * stores the map on the activity, starts positioning, centers on the activity's location with a
 * marker drawn from the selection icon, presets the two direction seek bars from the speed
 * camera's direction ids and refreshes both sectors. On failure it only prints a message.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import app.routing.AppUtils;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.ReportConfirmActivity;

public final class MapEngineInitListener implements OnEngineInitListener {

    public final ReportConfirmActivity activity;

    @Override
    public void onEngineInitializationCompleted(
            final Error error) {
        if (error == Error.NONE) {
            // retrieve a reference of the map from the map fragment
            activity.map = activity.mapFragment.getMap();
            if (activity.map != null) {
                final PositioningManager instance = PositioningManager.getInstance();
                final PositioningManager.LocationMethod method = PositioningManager.LocationMethod.GPS_NETWORK;
                // GPS_NETWORK combines satellite and network fixes for the position.
                instance.start(method);
                if (activity.mapFragment.getPositionIndicator() != null) {
                    activity.mapFragment.getPositionIndicator().setVisible(true);
                    // set true to show accuracy circle
                    activity.mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
                }
                activity.map.setZoomLevel(17);
                if (activity.location != null) {
                    // Centered without animation so the map opens directly on the reported spot.
                    activity.map.setCenter(new GeoCoordinate(activity.location.getLatitude(), activity.location.getLongitude()), Map.Animation.NONE);
                        GeoCoordinate coord = new GeoCoordinate(activity.location.getLatitude(), activity.location.getLongitude());
                        final Image img = new Image();
                        final Drawable selectionIcon = activity.selection.getIcon();
                        // The bitmap is drawn at the icon's intrinsic size, so the marker keeps
                        // its natural dimensions.
                        final Bitmap bitmap = AppUtils.drawableToBitmap(selectionIcon, selectionIcon.getIntrinsicWidth(), selectionIcon.getIntrinsicHeight());
                        img.setBitmap(bitmap);
                        // The marker is held in a static field of ReportConfirmActivity rather
                        // than on this activity instance.
                        ReportConfirmActivity.positionMarker = new MapMarker(coord,img);
                        // Z index 100 draws the marker above map objects with a lower z index.
                        ReportConfirmActivity.positionMarker.setZIndex(100);
                        activity.map.addMapObject(ReportConfirmActivity.positionMarker);
                }
                if (activity.speedCamPoi != null) {
                    SeekBar seekBar = activity.findViewById(R.id.mySeekBar);
                    SeekBar seekBar_2nd = activity.findViewById(R.id.mySeekBar_2nd);

                    // Progress is the direction id plus one, leaving 0 for no direction: ids [3]
                    // give the bars 4 and 0, ids [0, 2] give 1 and 3.
                    if (activity.speedCamPoi.hasNoDirections()) {
                        seekBar.setProgress(0);
                        seekBar_2nd.setProgress(0);
                    } else {
                        seekBar.setProgress(activity.speedCamPoi.directionIds.get(0) + 1);
                        if (activity.speedCamPoi.directionIds.size() > 1) {
                            seekBar_2nd.setProgress(activity.speedCamPoi.directionIds.get(1) + 1);
                        } else {
                            seekBar_2nd.setProgress(0);
                        }
                    }
                }
                // Runs for both sectors after the bars are set, and also when there is no speed
                // camera.
                activity.updateSectors(0);
                activity.updateSectors(1);
            }
        } else {
            // Failure is only printed to standard output and the map stays unset.
            System.out.println("ERROR: Cannot initialize Map Fragment");
        }
    }

    public MapEngineInitListener(final ReportConfirmActivity activity) {
        this.activity = activity;
    }
}
