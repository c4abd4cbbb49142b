package com.jalralin.track.utils;

/**
 * Settings of the track panels.
 */
public class TrackConfig {

    /**
     * Whether the playhead, after a track clip is trimmed, snaps to the edge of the video clip it
     * lands close to.
     */
    public static boolean isClipSnapEnabled() {
        return true;
    }
}
