package de.calrenix.poibase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import app.routing.TtsManager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * J15: acoustic output. With the screen off, the service's "monitoring started" signal is spoken
 * through TextToSpeech when a TTS voice is chosen, and otherwise played as its raw clip through an
 * AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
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

    /** A Bluetooth connect starts monitoring (mode 3 signals on the first fix); one fix is fed. */
    private static void driveOff() {
        TestApp.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"))
                .setPackage(TestApp.app().getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        assertNotNull(started);
        ServiceTestSupport.runService(started);
        ServiceTestSupport.feed(48.137154, 11.576124, 20f);
    }

    private static void park() {
        TestApp.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"))
                .setPackage(TestApp.app().getPackageName()));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void signalIsSpokenThroughTtsOrPlayedAsRawClip() throws Exception {
        ServiceTestSupport.prepare(server, 2, 3);
        AppSettings.startAgentSignal.setFlag(true, 2);
        AppSettings.ttsVoice.setFlag(true, 2);
        ServiceTestSupport.openLicenceGate();
        Shadows.shadowOf((PowerManager) TestApp.app().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> written.addAndGet(audioData.length));

        driveOff();
        assertTrue("TTS engine created", ServiceTestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(TestApp.app().getString(R.string.snd_backgroundactivated), Shadows.shadowOf(tts).getLastSpokenText());
        assertEquals(0, written.get());

        park();
        AppSettings.ttsVoice.setFlag(false, 2);
        driveOff();
        assertTrue("clip playing", ServiceTestSupport.waitFor(() -> TtsManager.audioTrack != null
                && TtsManager.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING));
        // The clip's PCM data: the file without its WAV header.
        long clipLength = TestApp.app().getResources().openRawResourceFd(R.raw.hg).getLength();
        assertEquals(clipLength - 46, written.get());
    }
}
