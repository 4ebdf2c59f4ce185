/*
 * Tracks whether Bluetooth audio can carry voice output and switches between SCO and normal audio
 * routing through one shared BluetoothScoController. start connects that controller to the
 * application context, the audio manager, an SCO state receiver and the headset and A2DP profile
 * proxies, and setMode calls start itself before changing routes. isBluetoothAudioOn and
 * isRouteActive read the same controller. Both report false while a navigation session is active
 * or the display mode is 2.
 */
package app.routing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class BluetoothAudioRouter {

    // ---------- Fields ----------

    public static final BluetoothScoController state = new BluetoothScoController();
    public static boolean started  = false;
    public static boolean enabled  = true;

    // ---------- Public API ----------

    public static synchronized void start() {
        // Makes start run once per process; with synchronized, repeated or concurrent callers
        // cannot register the receiver twice.
        if (started) return;
        started = true;

        state.context      = PoibaseApp.getInstance();
        state.audioManager = (AudioManager) state.context.getSystemService(Context.AUDIO_SERVICE);

        if (state.bluetoothAdapter == null) {
            // Any runtime exception leaves the adapter null, so the proxy requests below and the
            // Bluetooth checks in isBluetoothAudioOn are skipped.
            try {
                state.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (RuntimeException ignored) {}
        }

        state.context.registerReceiver(state.scoReceiver,
                new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));

        if (state.bluetoothAdapter != null) {
            // Both requests share one listener, and proxies arrive asynchronously, so a check made
            // right after start may not see any connected profile yet.
            state.bluetoothAdapter.getProfileProxy(
                    state.context, state.profileListener, BluetoothProfile.HEADSET);
            state.bluetoothAdapter.getProfileProxy(
                    state.context, state.profileListener, BluetoothProfile.A2DP);
        }

        state.scoCallback = new AudioRouteBase.ScoCallback() {};
    }

    public static boolean isBluetoothAudioOn() {
        BluetoothScoController ctrl = state;
        boolean connected = false;

        if (ctrl.bluetoothAdapter != null
                && (ctrl.headset != null || ctrl.a2dp != null)) {

            if (ctrl.isScoAvailable()) {
                connected = true;

            } else if (ctrl.bluetoothAdapter != null
                    && ctrl.a2dp != null
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(ctrl.context,
                    "android.permission.BLUETOOTH_CONNECT") == 0)) {

                // A2DP counts only when the adapter is enabled and at least one device is
                // connected; on Android 12 and later it is checked only once BLUETOOTH_CONNECT is
                // granted (0 is PERMISSION_GRANTED).
                List<BluetoothDevice> devices = ctrl.a2dp.getConnectedDevices();
                if (ctrl.bluetoothAdapter.isEnabled() && !devices.isEmpty()) {
                    BluetoothDevice dev = devices.iterator().next();
                    connected = true;
                }
            }
        } else {
            // With no adapter or no proxy no route can be pending, so a leftover connecting flag
            // is cleared and the result is false.
            ctrl.scoConnecting = false;
        }

        // scoConnecting lets a route still being set up count as on.
        return (connected || ctrl.scoConnecting)
                && !NavigationHelper.isSessionActive()
                && NavigationHelper.displayMode != 2;
    }

    public static boolean isRouteActive() {
        return state.isScoAvailable()
                && !NavigationHelper.isSessionActive()
                && NavigationHelper.displayMode != 2;
    }

    public static void setMode(int mode) {
        if (!started) start();

        AudioManager am = (AudioManager) PoibaseApp.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
        BluetoothScoController ctrl = state;

        // Mode -1 acts only while disabled; when already enabled it matches no branch and changes
        // nothing, as does any mode other than -1, 0 or 1.
        if (mode == -1 && !enabled) {
            // toggle on
            enabled = true;
            ctrl.setScoEnabled(false);
            am.setMode(AudioManager.MODE_NORMAL);
        } else if (mode == 0) {
            // toggle off
            enabled = false;
            ctrl.setScoEnabled(false);
            am.setMode(AudioManager.MODE_NORMAL);
        } else if (mode == 1) {
            // route to SCO
            enabled = false;
            // Mode 1 requests SCO but leaves the audio manager mode unchanged.
            ctrl.setScoEnabled(true);
        }
    }
}
