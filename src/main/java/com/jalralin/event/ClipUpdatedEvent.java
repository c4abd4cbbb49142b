package com.jalralin.event;

import com.jalralin.instashot.common.MediaClip;

/**
 * A clip in the gallery's cart was examined again and changed.
 */
public class ClipUpdatedEvent {
    public final MediaClip clip;

    public ClipUpdatedEvent(MediaClip clip) {
        this.clip = clip;
    }
}
