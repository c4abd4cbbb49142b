package com.jalralin.track.clip;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;

/**
 * A part of the voice-over track: the file being (or already) recorded at startTime, lasting
 * duration (µs).
 */
public class RecordClip extends VideoClipInfo {

    public String name;

    public String path;

    public RecordClip() {
    }

    /**
     * The part an existing recorded audio clip stands on.
     */
    public RecordClip(AudioClip clip) {
        name = clip.displayName;
        path = clip.path;
        startTime = clip.startTime;
        duration = clip.getDuration();
        row = clip.row;
        column = clip.column;
    }
}
