package com.jalralin.event;

import android.net.Uri;
import com.jalralin.instashot.common.MediaClip;

/**
 * The clip picked for import, cut to the chosen range.
 */
public class PrecutClipEvent {
    public final Uri uri;
    public final MediaClip clip;

    public PrecutClipEvent(Uri uri, MediaClip clip) {
        this.uri = uri;
        this.clip = clip;
    }
}
