/*
 * AudioTrack listener that ends speech through TtsManager.releaseAudioTrack when the playback
 * marker is reached; periodic notifications are ignored.
 */
package app.routing;

import android.media.AudioTrack;

public final class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    @Override
    public void onMarkerReached(AudioTrack track) {
        TtsManager.releaseAudioTrack();
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
 }
