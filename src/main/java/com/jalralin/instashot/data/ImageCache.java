package com.jalralin.instashot.data;

import android.content.Context;

import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.track.clip.RecordClip;

/**
 * The record track's name for the voice-over clip store ({@link RecordClipManager}), which does
 * the work.
 */
public class ImageCache {
    private final RecordClipManager manager;

    private ImageCache(RecordClipManager manager) {
        this.manager = manager;
    }

    public static ImageCache getInstance(Context context) {
        return new ImageCache(RecordClipManager.getInstance(context));
    }

    public int getRecordLayer(RecordClip clip) {
        return manager.getRecordLayer(clip);
    }
}
