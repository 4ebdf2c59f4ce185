/*
 * Checks Bluetooth autostart (mode 3). acl sends an ACL connect or disconnect broadcast for a
 * device built from an address. A stored address starts the warner service on connect and stops it
 * on disconnect, while an unknown one starts nothing. With no address stored, any device starts
 * it. The launcher in this mode queues a background start and finishes itself. The tests write
 * stored addresses to preferences after the shared prepare step and then open the licence gate.
 */
package de.calrenix.poibase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import prefs.PreferencesHelper;

/** J14: in Bluetooth autostart mode (3) a stored device's connect starts monitoring. */
@RunWith(RobolectricTestRunner.class)
public class J14BluetoothAutostartTest {
    /**
     * CAR and HEADSET are stored in the first test; STRANGER is never stored.
     */
    private static final String CAR = "00:11:22:33:44:55";
    private static final String HEADSET = "66:77:88:99:AA:BB";
    private static final String STRANGER = "DE:AD:BE:EF:00:01";
    private PoibaseServer server;

    @Before
    public void setUp() throws Exception {
        server = new PoibaseServer().start(0);
        ServiceTestSupport.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceTestSupport.reset();
    }

    private static void acl(String action, String address) {
        // Robolectric builds a device for the address without any real Bluetooth hardware.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        TestApp.app().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .setPackage(TestApp.app().getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /** Saved settings: Bluetooth autostart (mode 3) with these device addresses; licence open. */
    private void prepare(String... addresses) {
        ServiceTestSupport.prepare(server, 2, 3);
        for (int i = 0; i < addresses.length; i++) {
            // The first address goes under key_bluetooth_adress, each later one gets a suffix: CAR
            // and HEADSET give key_bluetooth_adress and key_bluetooth_adress_1.
            PreferencesHelper.getPreferences(TestApp.app()).edit()
                    .putString("key_bluetooth_adress" + (i == 0 ? "" : "_" + i), addresses[i]).commit();
        }
        ServiceTestSupport.openLicenceGate();
    }

    @Test
    public void storedDeviceConnectStartsMonitoringUnknownDoesNot() throws Exception {
        // The process is started by the connect broadcast itself; no screen is open.
        prepare(CAR, HEADSET);

        // STRANGER matches neither stored key, so no service start is recorded.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, STRANGER);
        assertNull("unknown device starts nothing", Shadows.shadowOf(TestApp.app()).getNextStartedService());

        // HEADSET is stored under the suffixed key, so this shows the lookup covers more than the
        // first address.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, HEADSET);
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        assertNotNull("stored device starts monitoring", started);
        assertEquals(PoiwarnerService.class.getName(), started.getComponent().getClassName());
        assertTrue(PoibaseApp.serviceRunning);

        // Disconnecting the same device that started monitoring ends it.
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, HEADSET);
        assertFalse("its disconnect stops it", PoibaseApp.serviceRunning);
        assertNotNull(Shadows.shadowOf(TestApp.app()).getNextStoppedService());
    }

    @Test
    public void bluetoothModeLauncherStartsInBackgroundAndNoStoredDeviceMatchesAny() throws Exception {
        // Calling prepare with no addresses leaves no device stored.
        prepare();
        // In Bluetooth mode the launcher queues a background start and closes itself.
        ActivityController<? extends Activity> main = ServiceTestSupport.launchMain();
        // The launcher has finished itself already during setup.
        assertTrue(main.get().isFinishing());
        ServiceTestSupport.sendToBackground(main);
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        assertNotNull("launcher started monitoring", started);
        PoiwarnerService service = ServiceTestSupport.runService(started);

        // The service notification's action ends it through the receiver.
        Shadows.shadowOf(service).getLastForegroundNotification().contentIntent.send();
        // Idling lets the broadcast sent by the notification's pending intent reach the receiver.
        ShadowLooper.idleMainLooper();
        assertFalse(PoibaseApp.serviceRunning);

        // With no device stored, even an unknown address starts monitoring.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, STRANGER);
        assertNotNull("no device stored: any device starts it", Shadows.shadowOf(TestApp.app()).getNextStartedService());
    }
}
