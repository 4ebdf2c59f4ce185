/*
 * Manages one shared TextToSpeech engine guarded by lock. speak starts an engine through init when
 * none exists, queues the request in waiting while the engine initialises, and once it is ready
 * speaks under a numbered utterance id. That id's callback stays in pending until the progress
 * listener reports done or error. init's listener marks the engine ready, sets the language,
 * listener and audio attributes, and then runs the queued requests outside the lock. audioTrack,
 * speaking and current track a separate playback, which releaseAudioTrack ends by running current
 * and releasing the track.
 */
package app.routing;

import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import app.ui2.NavigationListeners;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCameraWarner;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Speaks text through the {@link TextToSpeech} engine and invokes a callback
 * once the utterance has finished or failed.
 */
public final class TtsManager {
    public static TextToSpeech tts;
    public static final Object lock = new Object();

    public interface Callback { void onComplete(); }

    /**
     * Maps utterance ids to callbacks. The listener removes each entry after running it, so
     * through the listener a callback fires at most once even if both done and error arrive.
     */
    public static final HashMap<String, Callback> pending = new HashMap<String, Callback>();
    /**
     * Incremented for each spoken request, and its decimal string is the utterance id: the first
     * request gets 0, the next 1.
     */
    public static int utteranceCounter = 0;
    /**
     * True only between a successful onInit and the next shutdown or init; speak reads it under
     * lock.
     */
    private static boolean ready = false;
    /**
     * Requests made while the engine exists but is not yet ready. init's listener drains the list
     * once and runs the requests only if initialisation succeeded.
     */
    private static final ArrayList<Runnable> waiting = new ArrayList<Runnable>();
    public static AudioTrack audioTrack;
    /**
     * Cleared by releaseAudioTrack. While it is true and audioTrack is non-null, speak either
     * drops new text or cuts the track short.
     */
    public static volatile boolean speaking = false;
    /**
     * Run by releaseAudioTrack, so it must be non-null whenever that method runs.
     */
    public static Callback current;

    public static final UtteranceProgressListener listener = new UtteranceProgressListener() {

        @Override
        public void onStart(String utteranceId) {}

        @Override
        public void onDone(String utteranceId) {
            Callback c;
            synchronized (lock) {
                if (pending.containsKey(utteranceId)) {
                    try {
                        c = pending.get(utteranceId);
                        Objects.requireNonNull(c);
                        c.onComplete();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    pending.remove(utteranceId);
                }
            }
        }

        @Override
        public void onError(String utteranceId) {
            Callback c;
            synchronized (lock) {
                if (pending.containsKey(utteranceId)) {
                    try {
                        c = pending.get(utteranceId);
                        Objects.requireNonNull(c);
                        c.onComplete();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    pending.remove(utteranceId);
                }
            }
        }
    };

    public static void releaseAudioTrack() {
        try {
            boolean enabled = BluetoothAudioRouter.enabled;
            int mode = AppSettings.bluetoothMode;
            // With bluetoothMode 0 or 2, a connected SCO link, no active car session and a display
            // mode other than 2, it waits AppSettings.bluetoothDelayEnd milliseconds before
            // marking speech finished.
            if ((mode == 0 || mode == 2) && BluetoothAudioRouter.state.scoConnected && !NavigationHelper.isSessionActive() && NavigationHelper.displayMode != 2) {
                Thread.sleep(AppSettings.bluetoothDelayEnd);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        speaking = false;
        // Runs on the calling thread, such as the marker listener's thread, and throws if current
        // is null.
        current.onComplete();

        try {
            // Release failures are only logged, since speaking and the callback were already
            // handled above.
            audioTrack.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void speak(final String text, final Callback callback) {
        synchronized (lock) {
            if (tts != null && ready) {
                // While suppressed, the text is shown as a long toast on the current activity, if
                // there is one, instead of being spoken. The callback is never registered, so it
                // is never called.
                if (SpeedCameraWarner.suppressed) {
                    Reference ref = BaseActivity.activityRef;
                    if (ref != null && ref.get() != null) {
                        BaseActivity.activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PoibaseApp.getInstance(), text, 1).show();
                            }
                        });
                    }

                    return;
                }

                // During navigation, text is dropped unless guidancePriority is set.
                if (NavigationListeners.navigating) {
                    if (!AppSettings.guidancePriority.isFlagSet()) {
                        return;
                    }
                    NavigationSession session = PoibaseCarAppService.session;
                }

                // If a track is still playing and guidancePriority is set, the new text is
                // dropped. Otherwise the track is paused if it is initialised (state 1), flushed
                // and released, which also runs current's callback before the new utterance
                // starts.
                if (speaking && audioTrack != null) {
                    if (AppSettings.guidancePriority.isFlagSet()) {
                        return;
                    }

                    if (audioTrack.getState() == 1) {
                        audioTrack.pause();
                    }

                    audioTrack.flush();
                    releaseAudioTrack();
                }

                // The callback is registered before tts.speak, so an early onDone, which waits on
                // lock, can find it.
                String utteranceId = Integer.toString(utteranceCounter++);
                pending.put(utteranceId, callback);
                Bundle params = new Bundle();
                params.putInt("streamType", SpeedCameraWarner.getAudioStream());
                // Queue mode 0 is QUEUE_FLUSH, so this text replaces anything the engine still had
                // queued; the stream type comes from SpeedCameraWarner.
                tts.speak(text, 0, params, utteranceId);
            } else if (tts != null) {
                // The engine exists but its onInit has not arrived, so the request is replayed
                // later by init's listener.
                waiting.add(new Runnable() {
                    @Override
                    public void run() {
                        speak(text, callback);
                    }
                });
            } else {
                // With no engine, one is started, and this request is retried from its init
                // callback unless the status is -1 (TextToSpeech.ERROR).
                init(new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status != -1) {
                            speak(text, callback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops and frees the engine. With tts null, the next speak call starts a new engine through
     * init.
     */
    public static void shutdown() {
        if (tts != null) {
            synchronized (lock) {
                tts.stop();
                tts.shutdown();
                tts = null;
                ready = false;
            }
        }
    }

    public static void init(final TextToSpeech.OnInitListener callback) {
        synchronized (lock) {
            ready = false;
            tts = new TextToSpeech(PoibaseApp.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != -1) {
                        synchronized (lock) {
                            // tts may have been cleared by shutdown before onInit arrives, and
                            // then nothing is configured.
                            if (tts != null) {
                                ready = true;
                                Locale locale = new Locale(AppUtils.getLanguageCode());

                                // The app language is applied only if the engine reports it
                                // available, which is a result of 0 or more.
                                if (tts.isLanguageAvailable(locale) >= 0) {
                                    tts.setLanguage(locale);
                                }

                                tts.setOnUtteranceProgressListener(listener);

                                // Content type 1 and usage 12 are the AudioAttributes constants
                                // for speech and navigation guidance.
                                AudioAttributes attributes = (new AudioAttributes.Builder()).setContentType(1).setUsage(12).setLegacyStreamType(SpeedCameraWarner.getAudioStream()).build();
                                tts.setAudioAttributes(attributes);
                            }
                        }
                    } else {
                        // On failure the engine is shut down and cleared, so the next speak call
                        // starts over through init.
                        synchronized (lock) {
                            if (tts != null) {
                                tts.shutdown();
                                tts = null;
                            }
                        }
                    }

                    // The caller's listener runs before the queued requests. On the speak path,
                    // the request that created the engine is therefore spoken before those queued
                    // in the meantime.
                    if (callback != null) {
                        callback.onInit(status);
                    }

                    final ArrayList<Runnable> queued;
                    // The queue is copied and cleared under lock and then run outside it, because
                    // each queued speak takes the lock and may add to waiting again. On failure
                    // the copied requests are dropped.
                    synchronized (lock) {
                        queued = new ArrayList<Runnable>(waiting);
                        waiting.clear();
                    }
                    if (status != -1) {
                        for (Runnable r : queued) {
                            r.run();
                        }
                    }
                }
            });
        }
    }

}
