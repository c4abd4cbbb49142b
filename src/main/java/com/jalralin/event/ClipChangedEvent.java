package com.jalralin.event;

import com.jalralin.instashot.common.AudioClip;

/**
 * An audio clip was trimmed; clipIndex is its position in the audio clip list.
 */
public class ClipChangedEvent {
    public final int clipIndex;
    public final AudioClip clip;

    public ClipChangedEvent(int clipIndex, AudioClip clip) {
        this.clipIndex = clipIndex;
        this.clip = clip;
    }
}
