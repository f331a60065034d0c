/*
 * Stand-in for the Yuneec RTSP player library's RTSPPlayer (served only from JitPack). The native RTSP/FFmpeg player
 * it wraps is a renderer that is not rebuilt: this stand-in only keeps the player's state (whether a player is
 * initialised, the surface, the stream URL and whether it is playing); every call but initializePlayer fails with
 * VideoPlayerException while none is.
 */
package com.yuneec.videostreaming;

import android.view.Surface;

import java.io.IOException;

public class RTSPPlayer extends VideoPlayer {
    private boolean initialized;
    private Surface surface;
    private String dataSource;
    private boolean playing;

    @Override
    public void initializePlayer() {
        initialized = true;
        surface = null;
        dataSource = null;
        playing = false;
    }

    @Override
    public void setSurface(Surface surface) throws VideoPlayerException {
        checkInitialized();
        this.surface = surface;
    }

    @Override
    public void setDataSource(String url) throws IOException, VideoPlayerException {
        checkInitialized();
        this.dataSource = url;
    }

    @Override
    public void start() throws VideoPlayerException {
        checkInitialized();
        playing = true;
    }

    @Override
    public void stop() throws VideoPlayerException {
        checkInitialized();
        playing = false;
    }

    @Override
    public void releasePlayer() throws VideoPlayerException {
        checkInitialized();
        initialized = false;
        surface = null;
        dataSource = null;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The surface the stream is drawn on, or null. */
    public Surface getSurface() {
        return surface;
    }

    /** The stream URL, or null. */
    public String getDataSource() {
        return dataSource;
    }

    private void checkInitialized() throws VideoPlayerException {
        if (!initialized) {
            throw new VideoPlayerException("Player not initialized");
        }
    }
}
