/*
 * Checks, once the text-to-speech engine has initialised, whether its voice speaks the app
 * language, and offers to install one if not. An init error only shows a message. Otherwise a
 * dialog leads to the system text-to-speech settings. Declining it offers to turn vocal guidance
 * off in the camping version and shows an install hint in other versions.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import de.calrenix.poibase.R;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.TtsManager;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final POIbaseMainActivity activity;

    public TtsInitListener(POIbaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        if (status == TextToSpeech.ERROR) {
            AppUtils.showInfoDialogOnMain(activity.getString(R.string.err_tts));
            return;
        }
        // Only the first two letters of the voice language are compared, ignoring case; for
        // example, "deu" matches a required "de".
        String requiredLanguage = AppUtils.getLanguageCode();
        boolean hasVoice = false;
        // the active voice only counts if its language matches the app language
        TextToSpeech tts = TtsManager.tts;
        if (tts != null) {
            // The voice is read while holding TtsManager.lock, and any exception leaves hasVoice
            // false, as if no voice matched.
            synchronized (TtsManager.lock) {
                try {
                    Voice voice = TtsManager.tts.getVoice();
                    if (voice != null) {
                        Locale voiceLocale = voice.getLocale();
                        if (voiceLocale != null) {
                            String language = voiceLocale.getLanguage();
                            hasVoice = language.length() >= 2
                                    && language.substring(0, 2).compareToIgnoreCase(requiredLanguage) == 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (hasVoice) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.install_language), 2);
        dialog.yesText = activity.getString(R.string.to_installation);
        dialog.noText = activity.getString(R.string.str_no);
        dialog.listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onPositive(Boolean confirmed) {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                // NEW_TASK lets the settings screen open as a task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public final void onNegative(Boolean confirmed) {
                if (AppUtils.isCampingVersion()) {
                    ConfirmDialog nested = new ConfirmDialog(activity,
                            activity.getString(R.string.turn_off_vocal_guidance_now), 2);
                    nested.yesText = activity.getString(R.string.str_yes);
                    nested.noText = activity.getString(R.string.str_no);
                    // A yes in this dialog calls setFlag(true, 2) on a settings flag.
                    nested.listener = new VocalGuidanceOffCallback();
                    nested.show();
                } else {
                    AppUtils.showInfoDialogOnMain(activity.getString(R.string.err_install_tts));
                }
            }
        };
        dialog.show();
    }
}
