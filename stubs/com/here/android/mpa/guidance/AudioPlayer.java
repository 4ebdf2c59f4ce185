// Stand-in for the HERE SDK's guidance AudioPlayer (not served): keeps the audio stream for voice guidance; there is no speech to stop.
package com.here.android.mpa.guidance;

public class AudioPlayer {
    private int streamId = 3;
    private boolean playing;

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getStreamId() {
        return streamId;
    }

    public void stop() {
        playing = false;
    }
}
