package com.jalralin.event;

import android.net.Uri;

/**
 * The clip picked for import could not be examined.
 */
public class ExamineFailedEvent {
    public final Uri uri;

    public ExamineFailedEvent(Uri uri) {
        this.uri = uri;
    }
}
