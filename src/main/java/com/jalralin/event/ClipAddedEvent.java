package com.jalralin.event;

import android.net.Uri;
import com.jalralin.instashot.common.MediaClip;

/**
 * A picked file was examined and became a clip.
 */
public class ClipAddedEvent {
    public final Uri uri;
    public final MediaClip clip;

    public ClipAddedEvent(Uri uri, MediaClip clip) {
        this.uri = uri;
        this.clip = clip;
    }
}
