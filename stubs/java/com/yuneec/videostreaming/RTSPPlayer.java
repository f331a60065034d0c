/*
 * Stand-in for the Yuneec RTSP player library's RTSPPlayer (served only from JitPack). The native RTSP/FFmpeg player
 * it wraps is a renderer that is not rebuilt: this stand-in only keeps whether a player is initialised; every call but
 * initializePlayer fails with VideoPlayerException while none is.
 */
package com.yuneec.videostreaming;

import android.view.Surface;

import java.io.IOException;

public class RTSPPlayer extends VideoPlayer {
    private boolean initialized;

    @Override
    public void initializePlayer() {
        initialized = true;
    }

    @Override
    public void setSurface(Surface surface) throws VideoPlayerException {
        checkInitialized();
    }

    @Override
    public void setDataSource(String url) throws IOException, VideoPlayerException {
        checkInitialized();
    }

    @Override
    public void start() throws VideoPlayerException {
        checkInitialized();
    }

    @Override
    public void stop() throws VideoPlayerException {
        checkInitialized();
    }

    @Override
    public void releasePlayer() throws VideoPlayerException {
        checkInitialized();
        initialized = false;
    }

    private void checkInitialized() throws VideoPlayerException {
        if (!initialized) {
            throw new VideoPlayerException("Player not initialized");
        }
    }
}
