/*
 * Stand-in for the Yuneec RTSP player library's VideoPlayer (served only from JitPack; its native player cannot run
 * here): the player factory that Dcv011FragmentRtsp uses. LIVE_STREAM gives an RTSPPlayer.
 */
package com.yuneec.videostreaming;

import android.view.Surface;

import java.io.IOException;

public abstract class VideoPlayer {
    public enum PlayerType {
        LIVE_STREAM
    }

    public static VideoPlayer getPlayer(PlayerType type) {
        if (type == PlayerType.LIVE_STREAM) {
            return new RTSPPlayer();
        }
        return null;
    }

    public abstract void initializePlayer();

    public abstract void setSurface(Surface surface) throws VideoPlayerException;

    public abstract void setDataSource(String url) throws IOException, VideoPlayerException;

    public abstract void start() throws VideoPlayerException;

    public abstract void stop() throws VideoPlayerException;

    public abstract void releasePlayer() throws VideoPlayerException;
}
