package com.jalralin.event;

import android.net.Uri;

/**
 * An image was picked.
 */
public class UriSelectedEvent {
    public final Uri uri;

    public UriSelectedEvent(Uri uri) {
        this.uri = uri;
    }
}
