// Stand-in for the HERE SDK's internal AudioPlayer (not served): takes voice prompts; it has no speech output, so a prompt is kept as
// the last text and reported as started and completed at once.
package com.nokia.maps;

import android.content.Context;

public class AudioPlayer {
    public interface PlaybackCallback {
        void onPlaybackStarted();

        void onPlaybackCompleted();
    }

    private final Context context;
    private PlaybackCallback callback;
    private String language;
    private String lastText;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void playText(String text) {
        lastText = text;
        PlaybackCallback c = callback;
        if (c != null) {
            c.onPlaybackStarted();
            c.onPlaybackCompleted();
        }
    }

    public String getLastText() {
        return lastText;
    }
}
