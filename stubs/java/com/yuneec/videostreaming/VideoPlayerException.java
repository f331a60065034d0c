/*
 * Stand-in for the Yuneec RTSP player library's VideoPlayerException (served only from JitPack): a checked failure
 * of a player call, not an IOException (Dcv011FragmentRtsp catches both apart).
 */
package com.yuneec.videostreaming;

public class VideoPlayerException extends Exception {
    public VideoPlayerException(String message) {
        super(message);
    }
}
