package com.jalralin.event;

/**
 * The fade of a clip's audio changed; clipIndex is the clip's position.
 */
public class VideoAudioFadeEvent {
    public final int clipIndex;

    public VideoAudioFadeEvent(int clipIndex) {
        this.clipIndex = clipIndex;
    }
}
