/*
 * Plays one spoken announcement on its own thread, either as a text string through TtsManager or
 * as a queue of raw WAV clip resources joined into one PCM buffer for an AudioTrack. Before
 * playback it may wait the Bluetooth delay, set the output stream to the configured volume
 * percentage, request audio focus outside route mode and turn on the speakerphone. A
 * TtsManager.Callback undoes these steps and resets BluetoothAudioRouter. The callback runs at
 * once when playback is skipped or fails; otherwise it goes to TtsManager.speak or is stored in
 * TtsManager.current. The TtsManager.speaking, tts and audioTrack fields are shared with
 * SpeedCameraWarner.SpeechQueue.playQueue.
 */
package de.calrenix.poibase.services;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import de.calrenix.poibase.app.PoibaseApp;

import androidx.core.content.ContextCompat;
import app.routing.AppUtils;
import app.routing.BluetoothAudioRouter;
import app.routing.GpsSignalTracker;
import app.routing.PlaybackMarkerListener;
import app.routing.TtsManager;
import app.ui2.NavigationListeners;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioPlaybackThread extends Thread {
    /**
     * When true, run first sleeps AppSettings.bluetoothDelay milliseconds; playQueue sets it
     * whenever Bluetooth output was chosen for this announcement.
     */
    public final boolean delayStart;
    public final boolean speakerForced;
    /**
     * A non-null text is spoken through TtsManager and the queue is then ignored; otherwise the
     * queue must hold Integer raw resource ids of WAV clips.
     */
    public final String text;
    public final Queue queue;

    public AudioPlaybackThread(boolean delayStart, boolean speakerForced, String text, Queue queue) {
        this.delayStart = delayStart;
        this.speakerForced = speakerForced;
        this.text = text;
        this.queue = queue;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        super.run();
        if (this.delayStart) {
            try {
                Thread.sleep(AppSettings.bluetoothDelay);
            } catch (Exception e) {
                AtomicInteger counter = AppUtils.idCounter;
            }
        }
        // Volume, focus and speaker are changed only when volumeOut is positive; with volumeOut 0
        // savedVolume stays -1 and the callback restores nothing.
        final AudioManager audioManager = (AudioManager) PoibaseApp.getInstance().getSystemService("audio");
        int savedVolume;
        boolean speakerSwitched;
        if (AppSettings.volumeOut > 0) {
            double streamMaxVolume = audioManager.getStreamMaxVolume(SpeedCameraWarner.getAudioStream());
            // volumeOut is a percentage of the stream maximum, e.g. 70 with a maximum of 15 gives
            // 10.5, truncated to 10.
            int volume = (int) (AppSettings.volumeOut / 100.0d * streamMaxVolume);
            if (volume != -1) {
                SpeedCameraWarner.getAudioStream();
                int warningCount = AppSettings.acousticWarningCount;
                // The current volume is saved before it is overwritten so the callback can put it
                // back.
                savedVolume = audioManager.getStreamVolume(SpeedCameraWarner.getAudioStream());
                try {
                    audioManager.setStreamVolume(SpeedCameraWarner.getAudioStream(), volume, 0);
                } catch (SecurityException ignored) {
                }
            } else {
                savedVolume = -1;
            }
            // Audio focus is requested only outside route mode, and the callback abandons it under
            // the same condition.
            if (!SpeedCameraWarner.isRouteMode()) {
                audioManager.requestAudioFocus(null, SpeedCameraWarner.getAudioStream(), 3);
            }
            int mode = AppSettings.bluetoothMode;
            // The speakerphone is turned on in route mode, or when bluetoothMode is 0 or 2 and no
            // Bluetooth route is active; speakerSwitched is true only if this thread actually
            // turned it on.
            if (!SpeedCameraWarner.isRouteMode() && ((mode != 0 && mode != 2) || BluetoothAudioRouter.isRouteActive())) {
                speakerSwitched = false;
            } else {
                try {
                    if (!audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(true);
                        speakerSwitched = true;
                    } else {
                        speakerSwitched = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    speakerSwitched = false;
                }
            }
        } else {
            speakerSwitched = false;
            savedVolume = -1;
        }
        final int previousVolume = savedVolume;
        final boolean speakerSwitchedOn = speakerSwitched;
        // Restoring volume, abandoning focus and turning the speaker off all sit inside the
        // previousVolume check, so with volumeOut 0 not even a speakerForced speaker is switched
        // off here.
        TtsManager.Callback callback = new TtsManager.Callback() {
            @Override // app.routing.TtsManager.Callback
            public final void onComplete() {
                if (previousVolume != -1) {
                    try {
                        audioManager.setStreamVolume(SpeedCameraWarner.getAudioStream(), previousVolume, 0);
                    } catch (SecurityException ignored) {
                    }
                    if (!SpeedCameraWarner.isRouteMode()) {
                        audioManager.abandonAudioFocus(null);
                    }
                    if (speakerSwitchedOn || AudioPlaybackThread.this.speakerForced) {
                        try {
                            audioManager.setSpeakerphoneOn(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Outside bluetoothMode 3 the router is reset to -1 only while the call state is
                // idle (0); without READ_PHONE_STATE permission (0 means granted) it is reset
                // unconditionally.
                if (AppSettings.bluetoothMode != 3) {
                    if (ContextCompat.checkSelfPermission(PoibaseApp.getInstance(), "android.permission.READ_PHONE_STATE") == 0) {
                        TelephonyManager telephonyManager = (TelephonyManager) PoibaseApp.getInstance().getSystemService("phone");
                        if (telephonyManager == null || telephonyManager.getCallState() == 0) {
                            BluetoothAudioRouter.setMode(-1);
                        }
                    } else {
                        BluetoothAudioRouter.setMode(-1);
                    }
                }
            }
        };
        String text = this.text;
        if (text != null) {
            TtsManager.speak(text, callback);
            return;
        }
        Collection collection = this.queue;
        AudioTrack currentTrack = TtsManager.audioTrack;
        // Each skip below still calls onComplete, so the volume, focus and speaker changes made
        // above are always undone.
        if (NavigationListeners.navigating) {
            if (!AppSettings.interruptSpeech.isFlagSet()) {
                callback.onComplete();
                return;
            }
            GpsSignalTracker gpsState = NavigationListeners.gpsState;
        }
        if (TtsManager.speaking) {
            callback.onComplete();
            return;
        }
        TextToSpeech tts = TtsManager.tts;
        if (tts != null && tts.isSpeaking()) {
            if (!AppSettings.interruptSpeech.isFlagSet()) {
                callback.onComplete();
                return;
            }
            TtsManager.tts.stop();
        }
        // Set before the clips are read so a concurrent playQueue sees playback in progress; both
        // catch blocks clear it again on failure.
        TtsManager.speaking = true;
        ArrayList arrayList = new ArrayList();
        try {
            Iterator it = collection.iterator();
            int totalLength = 0;
            while (it.hasNext()) {
                AssetFileDescriptor openRawResourceFd = PoibaseApp.getInstance().getResources().openRawResourceFd((Integer) it.next());
                arrayList.add(openRawResourceFd);
                // Each clip contributes its length minus 46 bytes; the loop below counts the same
                // amount per clip.
                totalLength += (int) (openRawResourceFd.getLength() - 46);
            }
            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(1).setUsage(12).setLegacyStreamType(SpeedCameraWarner.getAudioStream()).build();
            // 16 kHz, 16-bit PCM, mono output; the AudioTrack is built in static mode (0), so all
            // data is written once before play.
            AudioFormat format = new AudioFormat.Builder().setSampleRate(16000).setEncoding(2).setChannelMask(4).build();
            TtsManager.audioTrack = new AudioTrack(attributes, format, totalLength * 8, 0, 0);
            // Two spare bytes let a read run past the counted length of the last clip before the
            // offset backs off.
            byte[] buffer = new byte[totalLength + 2];
            Iterator it2 = arrayList.iterator();
            int offset = 0;
            while (it2.hasNext()) {
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) it2.next();
                long remaining = assetFileDescriptor.getLength() - 46;
                FileInputStream createInputStream = assetFileDescriptor.createInputStream();
                // Skips the WAV header
                createInputStream.skip(44L);
                // Example: a clip of 1046 bytes counts 1000; after the 44-byte skip 1002 bytes
                // remain, one read gives 1002, remaining becomes -2 and offset backs off by 2,
                // advancing exactly 1000 so the next clip starts right after.
                while (true) {
                    int read = createInputStream.read(buffer, offset, Math.min(2048, buffer.length - offset));
                    if (read <= 0) {
                        break;
                    }
                    offset += read;
                    remaining -= (long) read;
                    if (remaining < 0L) {
                        offset -= 2;
                    }
                }
                assetFileDescriptor.close();
            }
            TtsManager.audioTrack.write(buffer, 0, totalLength);
            TtsManager.audioTrack.setVolume(1.0f);
            // Each 16-bit mono frame is 2 bytes, so totalLength / 2 frames is the end of the data,
            // e.g. 32000 bytes give 16000 frames, one second at 16 kHz.
            TtsManager.audioTrack.setNotificationMarkerPosition(totalLength / 2);
            // The callback is stored before play starts, so it is already in place when the marker
            // listener is set up and playback begins.
            TtsManager.current = callback;
            TtsManager.audioTrack.setPlaybackPositionUpdateListener(new PlaybackMarkerListener());
            TtsManager.audioTrack.play();
        } catch (IOException e) {
            e.printStackTrace();
            TtsManager.speaking = false;
            callback.onComplete();
        } catch (Exception e) {
            e.getMessage();
            TtsManager.speaking = false;
            callback.onComplete();
        } finally {
            // Runs on every path, so each descriptor opened in the first loop is closed even when
            // an exception stops the copy.
            for (Object descriptor : arrayList) {
                try {
                    ((AssetFileDescriptor) descriptor).close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
