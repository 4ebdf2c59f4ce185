package de.calrenix.poibase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import app.routing.TtsManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * J15: acoustic output. On a German phone the background warner service, driving north towards speed cameras,
 * speaks the warning through TextToSpeech when a TTS voice is chosen, and otherwise plays it as raw clips through an
 * AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class J15AcousticOutputTest {
    private PoibaseServer server;

    @Before
    public void setUp() throws Throwable {
        server = new PoibaseServer().start(0);
        ServiceTestSupport.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceTestSupport.reset();
    }

    /** A fix a second after the last one, once the service's last warning cycle has ended. */
    private static void drive(double lat, double lon) throws InterruptedException {
        assertTrue(await(() -> SpeedCamUpdateThread.runLock.availablePermits() == 1));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setSpeed(20f);
        l.setBearing(0f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** Bounded wait for the service's threads (login, camera query, warning cycle), up to 30 s. */
    private static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private static JSONObject camera(String name, double lat) throws Exception {
        return new JSONObject().put("name", new JSONObject().put("en", name).put("de", name))
                .put("latitude", lat).put("longitude", 13.40)
                .put("categories", new JSONArray().put(new JSONObject().put("id", 7001)));
    }

    private static long pcm(int clip) {
        return TestApp.app().getResources().openRawResourceFd(clip).getLength() - 46;
    }

    @Test
    public void cameraWarningIsSpokenThroughTtsOrPlayedAsRawClips() throws Exception {
        JSONObject pois = new JSONObject().put("type", "speedcams").put("speedcam", new JSONObject().put("type", "fixed"));
        server.addCategory(new JSONObject().put("id", 7001).put("type", "speedcams")
                .put("name", new JSONObject().put("en", "Speed camera").put("de", "Blitzer"))
                .put("settings", new JSONObject().put("pois", pois)));
        server.addPoi(camera("Camera 1", 52.5230));
        server.addPoi(camera("Camera 2", 52.5300));
        // with the licence the app logs in as its pro client
        ServiceTestSupport.openLicenceGate();
        ServiceTestSupport.prepare(server, 2, 3);
        AppSettings.ttsVoice.setFlag(true, 2);
        LatLngBounds.Builder none = new LatLngBounds.Builder();
        none.include(new LatLng(90.0, 0.0));
        PoiwarnerService.defaultBounds = none.build();
        AtomicInteger written = new AtomicInteger();
        java.io.ByteArrayOutputStream played = new java.io.ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> {
            written.addAndGet(audioData.length);
            played.write(audioData, 0, audioData.length);
        });

        // a Bluetooth connect (autostart mode 3) starts the warner service in the background
        TestApp.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"))
                .setPackage(TestApp.app().getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        assertNotNull(started);
        ServiceTestSupport.runService(started);

        // about 330 m before the first camera: the warning is spoken
        drive(52.5200, 13.40);
        assertTrue("TTS engine created", await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("In 300 Metern Blitzer", Shadows.shadowOf(tts).getLastSpokenText());
        assertEquals(0, written.get());

        // without a TTS voice the warning for the next camera is played as its clips: "in Kürze", the name
        AppSettings.ttsVoice.setFlag(false, 2);
        drive(52.5270, 13.40);
        assertTrue("clips playing", await(() -> TtsManager.audioTrack != null
                && TtsManager.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING));
        assertEquals(pcm(R.raw.inkuerze) + pcm(R.raw.blitzer), written.get());
        // the clips' samples joined unchanged: each past its 44-byte header, less its last two bytes
        java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
        for (int clip : new int[] {R.raw.inkuerze, R.raw.blitzer}) {
            byte[] wav = TestApp.app().getResources().openRawResource(clip).readAllBytes();
            joined.write(wav, 44, wav.length - 46);
        }
        org.junit.Assert.assertArrayEquals(joined.toByteArray(), played.toByteArray());
    }
}
