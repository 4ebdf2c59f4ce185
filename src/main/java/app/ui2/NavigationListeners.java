/*
 * Holds NavigationManager listeners as static fields together with the audio handling for spoken
 * guidance. Several listeners only forward to their base methods. The others show toasts, reset
 * the route session when navigation ends, and feed GPS loss and recovery into gpsState. They also
 * pass reroute results to RouteManager and show junction images in CockpitActivity. The audio
 * listener and applyNavigationAudio share navigating and savedVolume: audio start routes the sound
 * and raises the volume while recording the old level, and audio end restores that level and
 * resets the Bluetooth routing.
 */
package app.ui2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficNotification;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import androidx.core.content.ContextCompat;
import app.routing.AppUtils;
import app.routing.BluetoothAudioRouter;
import app.routing.GpsSignalTracker;
import app.routing.RouteManager;
import app.routing.TtsManager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCameraWarner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class NavigationListeners {

    /**
     * Shared GPS signal tracker, updated by the GPS listener below and readable elsewhere because
     * it is public and static.
     */
    public static final GpsSignalTracker gpsState = new GpsSignalTracker();

    public static void onMapRendered(Map map) {

    }

    private static final NavigationManager.NavigationManagerEventListener navListener = new NavigationManager.NavigationManagerEventListener() {

        // Toasts use BaseActivity.activityRef.get() as their context, so they rely on that
        // reference still holding an activity.
        public void onCountryInfo(String s, String s1) {
            Toast.makeText(BaseActivity.activityRef.get(), "Country info updated from " + s + " to " +
                            s1, Toast.LENGTH_SHORT)
                    .show();
        }

        public void onEnded(NavigationManager.NavigationMode navigationMode) {
            Toast.makeText(BaseActivity.activityRef.get(), navigationMode + " was ended", Toast.LENGTH_SHORT).show();
            // Ending navigation in any mode resets the RouteManager session after the toast.
            RouteManager.resetSession(null, true, true, true, null);
        }

        public void onMapUpdateModeChanged(NavigationManager.MapUpdateMode mapUpdateMode) {
            Toast.makeText(BaseActivity.activityRef.get(), "Map update mode is changed to " +
                            mapUpdateMode, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onRouteUpdated(Route route) {
        }

        public void onNavigationModeChanged() {

            Toast.makeText(BaseActivity.activityRef.get(), "Navigation mode changed", Toast.LENGTH_SHORT).show();
        }
        public void onRunningStateChanged() {
            Toast.makeText(BaseActivity.activityRef.get(), "Running state changed", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    private static final NavigationManager.NewInstructionEventListener newInstructionEventListener = new NavigationManager.NewInstructionEventListener() {
        @Override
        public void onNewInstructionEvent() {
            throw null;
        }
    };

    private static final NavigationManager.GpsSignalListener gpsSignalListener = new NavigationManager.GpsSignalListener() {
        @Override
        public void onGpsLost() {
            // Loss reports state 4 and recovery state 3 to the tracker before the base handler
            // runs.
            gpsState.updateSignal(4);
            super.onGpsLost();
        }

        @Override
        public void onGpsRestored() {
            gpsState.updateSignal(3);
            super.onGpsRestored();
        }
    };

    private static final NavigationManager.TrafficRerouteListener trafficRerouteListener = new NavigationManager.TrafficRerouteListener() {
        @Override
        public void onTrafficRerouteState(NavigationManager.TrafficRerouteListener.TrafficEnabledRoutingState state) {
            if (state != NavigationManager.TrafficRerouteListener.TrafficEnabledRoutingState.ON) {
                state.name();
            }
            super.onTrafficRerouteState(state);
        }

        @Override
        public void onTrafficRerouted(RouteResult result) {
            super.onTrafficRerouted(result);
            // The single traffic reroute result is wrapped in a one-element list, because
            // showRouteResults takes a list, and shown with mode IF_EXISTING_NOT_ON_CUR_ROUTE.
            List<RouteResult> list = new ArrayList<>(1);
            list.add(result);
            RouteManager.showRouteResults(BaseActivity.activityRef.get(), list, RouteManager.RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE, false);
        }

        @Override
        public void onTrafficRerouteBegin(TrafficNotification trafficNotification) {
            super.onTrafficRerouteBegin(trafficNotification);
        }

        @Override
        public void onTrafficRerouteFailed(TrafficNotification trafficNotification) {
            super.onTrafficRerouteFailed(trafficNotification);
        }
    };
    private static final NavigationManager.RerouteListener rerouteListener = new NavigationManager.RerouteListener() {
        @Override
        public void onRerouteEnd(RouteResult result, RoutingError error) {
            super.onRerouteEnd(result, error);
            // A reroute without a result is dropped. Otherwise the new route's plan goes to
            // calculateRouteWithRetry with first argument 0, the routing error and a one-element
            // result list.
            if (result == null) {
                return;
            }
            List<RouteResult> list = new ArrayList<>(1);
            list.add(result);
            RouteManager.calculateRouteWithRetry(0,BaseActivity.activityRef.get(), result.getRoute().getRoutePlan(), error,
                    RouteManager.RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE, null, list, true);
        }

        @Override
        public void onRerouteBegin() {
            super.onRerouteBegin();
        }
    };

    private static final NavigationManager.SpeedWarningListener speedWarningListener = new NavigationManager.SpeedWarningListener() {

        @Override
        public void onSpeedExceeded(String roadName, float speedLimit) {
            super.onSpeedExceeded(roadName, speedLimit);
        }

        @Override
        public void onSpeedExceededEnd(String roadName, float speedLimit) {
            super.onSpeedExceededEnd(roadName, speedLimit);
        }
    };
    private static final NavigationManager.LaneInformationListener laneInformationListener = new NavigationManager.LaneInformationListener() {
        @Override
        public void onLaneInformation(List<LaneInformation> laneInformation, RoadElement roadElement) {
            super.onLaneInformation(laneInformation, roadElement);
        }
    };
    private static final NavigationManager.RealisticViewListener realisticViewListener = new NavigationManager.RealisticViewListener() {

        @Override
        public void onRealisticViewHide() {
            // The realistic view images exist in CockpitActivity, so both image views are hidden
            // only when the current POI's activity is one.
            if (PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity() instanceof CockpitActivity) {
                AppCompatImageView view = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity().findViewById(R.id.realisticViewImage);
                AppCompatImageView view2 = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity().findViewById(R.id.signPostImage);
                view.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
            }
            super.onRealisticViewHide();
        }

        @Override
        public void onRealisticViewNextManeuver(NavigationManager.AspectRatio aspectRatio, Image image, Image image1) {
            super.onRealisticViewNextManeuver(aspectRatio, image, image1);
        }

        @Override
        public void onRealisticViewShow(NavigationManager.AspectRatio aspectRatio, Image image, Image image1) {
            if (PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity() instanceof CockpitActivity) {
                AppCompatImageView view = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity().findViewById(R.id.realisticViewImage);
                // The junction image is 150 dp high in pixels and five thirds of that wide; at
                // density 2 that is 300 px high and 500 px wide (300 / 3 * 5). The signpost image
                // spans the full display width at the same height.
                int dp = AppUtils.dpToPx(PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity(), 150);
                view.setImageBitmap(image.getBitmap((int) (dp / 3.0F * 5.0F), dp));
                view.setVisibility(View.VISIBLE);
                AppCompatImageView view2 = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity().findViewById(R.id.signPostImage);
                Display display = PoibaseApp.getInstance().mapHolder.getCurrentPoi().getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                view2.setImageBitmap(image1.getBitmap(size.x, dp));
                view2.setVisibility(View.VISIBLE);
            }
            super.onRealisticViewShow(aspectRatio, image, image1);
        }
    };

    private static final NavigationManager.ManeuverEventListener maneuverEventListener = new NavigationManager.ManeuverEventListener() {
        @Override
        public void onManeuverEvent() {
            super.onManeuverEvent();
        }
    };
    /**
     * Set while a navigation announcement holds the audio; volatile so writes from the audio
     * callbacks are seen by other threads.
     */
    public static volatile boolean navigating = false;
    /**
     * Stream volume before an announcement raised it, or -1 when there is nothing to restore;
     * applyNavigationAudio sets it and onAudioEnd restores it and resets it to -1.
     */
    public static int savedVolume = -1;

    private static final NavigationManager.AudioFeedbackListener audioFeedbackListener = new NavigationManager.AudioFeedbackListener() {
        @Override
        public void onAudioStart() {

            // When text-to-speech is already talking, guidancePriority decides which side yields.
            // Without the flag, the TTS AudioTrack is paused if initialized, flushed and released,
            // and navigation audio takes over. With the flag, the navigation player is stopped and
            // volume and routing stay untouched.
            if (TtsManager.speaking) {
                if (!AppSettings.guidancePriority.isFlagSet()) {
                    if (TtsManager.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        TtsManager.audioTrack.pause();
                    }
                    TtsManager.audioTrack.flush();
                    TtsManager.releaseAudioTrack();
                    navigating = true;
                    applyNavigationAudio();
                } else {
                    NavigationManager.getInstance().getAudioPlayer().stop();
                }
            } else {
                navigating = true;
                applyNavigationAudio();
            }
            super.onAudioStart();
        }

        @Override
        public void onAudioEnd() {
            AudioManager am;
            super.onAudioEnd();

            // The player is pointed back at SpeedCameraWarner's stream, and the volume saved at
            // audio start is restored only when one was recorded.
            NavigationManager.getInstance().getAudioPlayer().setStreamId(SpeedCameraWarner.getAudioStream());
            if ((savedVolume != -1)) {
                am = (AudioManager) PoibaseApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
                try {
                    // A SecurityException from setStreamVolume, which Android can throw while Do
                    // Not Disturb blocks volume changes, is ignored so the rest of the cleanup
                    // still runs.
                    am.setStreamVolume(SpeedCameraWarner.getAudioStream(), savedVolume, 0);
                } catch (SecurityException ignore) {
                }
                // Focus is only requested outside route mode in applyNavigationAudio, so it is
                // only abandoned there too.
                if (!SpeedCameraWarner.isRouteMode()) {
                    am.abandonAudioFocus(null);
                }
                savedVolume = -1;
            }
            // Bluetooth mode 3 leaves routing untouched. Otherwise setMode(-1) resets the router,
            // except when the phone-state permission is granted and the call state is not idle.
            // Without that permission, or without a TelephonyManager, the reset happens regardless
            // of calls.
            if(AppSettings.bluetoothMode != 3){
                TelephonyManager mgr = (TelephonyManager) PoibaseApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                if(ContextCompat.checkSelfPermission(PoibaseApp.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                    if(mgr == null || (mgr.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
                        BluetoothAudioRouter.setMode(-1);
                    }
                }
                else{
                    BluetoothAudioRouter.setMode(-1);
                }

            }
            navigating = false;
        }

        @Override
        public void onVibrationStart() {
            super.onVibrationStart();
        }

        @Override
        public void onVibrationEnd() {
            super.onVibrationEnd();
        }
    };
    private static final NavigationManager.AlternativeRoutesListener alternativeRoutesListener = new NavigationManager.AlternativeRoutesListener() {
        @Override
        public void onAlternativeRoutesUpdated(List<Route> list) {
            super.onAlternativeRoutesUpdated(list);
        }
    };

    /**
     * Routes the audio for a navigation announcement and raises the stream volume;
     * the previous volume is kept in {@link #savedVolume}.
     */
    public static void applyNavigationAudio() {
        boolean bluetoothActive;
        // Bluetooth counts as active for mode 2 and inactive for other modes, except mode 0, where
        // BluetoothAudioRouter is asked whether its route is active.
        if (AppSettings.bluetoothMode == 2) {
            bluetoothActive = true;
        } else {
            bluetoothActive = false;
        }
        if (AppSettings.bluetoothMode == 0) {
            bluetoothActive = BluetoothAudioRouter.isRouteActive();
        }

        // Mode 3 skips routing. An active Bluetooth route gets setMode(1); otherwise setMode(0) is
        // used, and in route mode the speakerphone is also switched on while Bluetooth audio is
        // still on.
        if(AppSettings.bluetoothMode != 3) {
            if (bluetoothActive) {
                BluetoothAudioRouter.setMode(1);
            } else if (SpeedCameraWarner.isRouteMode()) {
                BluetoothAudioRouter.setMode(0);
                if(BluetoothAudioRouter.isBluetoothAudioOn()){
                    AudioManager am = (AudioManager) PoibaseApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    try {
                        am.setSpeakerphoneOn(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                BluetoothAudioRouter.setMode(0);
            }
        }
        if (bluetoothActive) {
            // With Bluetooth active, the calling thread is blocked for AppSettings.bluetoothDelay
            // milliseconds before the volume changes; an interrupt or other exception ends the
            // wait early.
            try {
                Thread.sleep(AppSettings.bluetoothDelay);
            } catch (Exception ex) {
                AtomicInteger counter = AppUtils.idCounter;
            }
        }
        AudioManager am = (AudioManager) PoibaseApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int vol = AppSettings.volumeOut;
        int previousVolume = -1;
        // volumeOut is a percentage of the stream maximum. A value of 0 or less leaves volume,
        // focus and speakerphone alone and leaves savedVolume at -1. For example, volumeOut 80
        // with a maximum of 15 gives (int)(0.8 * 15) = 12.
        if (vol > 0) {
            double max = am.getStreamMaxVolume(SpeedCameraWarner.getAudioStream());
            int setvol = (int) (AppSettings.volumeOut / 100.0 * max);
            if (setvol != -1) {
                // The old level is read before the change so onAudioEnd can put it back.
                previousVolume = am.getStreamVolume(SpeedCameraWarner.getAudioStream());
                try {
                    am.setStreamVolume(SpeedCameraWarner.getAudioStream(), setvol, 0);
                } catch (SecurityException ignore) {
                }
            }
            if(!SpeedCameraWarner.isRouteMode()){
                // Transient focus with ducking lets other audio keep playing at a lower level
                // during the announcement.
                am.requestAudioFocus(null, SpeedCameraWarner.getAudioStream(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
            if (!SpeedCameraWarner.isRouteMode()) {
                int mode = AppSettings.bluetoothMode;
                // Outside route mode the speakerphone is forced on only for modes 0 and 2 without
                // an active Bluetooth route; in route mode it is switched on whenever this volume
                // step runs. Both exits store the level read before the change, or -1 if none was
                // read.
                if (mode != 0 && mode != 2 || BluetoothAudioRouter.isRouteActive()) {
                    savedVolume = previousVolume;
                    return;
                }
            }
            try {
                am.setSpeakerphoneOn(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        savedVolume = previousVolume;
    }
}
