/*
 * Restoring and listing voice-over record clips both go straight to the RecordClipManager obtained
 * for a context, and the wrapper keeps no other state.
 */
package com.jalralin.instashot.cache;

import android.content.Context;

import com.jalralin.instashot.data.Counter;
import com.jalralin.instashot.record.RecordClipManager;
import com.jalralin.track.clip.RecordClip;

import java.util.List;

/**
 * The drafts' name for the voice-over clip store ({@link RecordClipManager}), which does the work.
 */
public class ImageCache {
    private final RecordClipManager manager;

    private ImageCache(RecordClipManager manager) {
        this.manager = manager;
    }

    /**
     * Each call builds a new wrapper; only the manager inside it comes from
     * RecordClipManager.getInstance.
     */
    public static ImageCache getInstance(Context context) {
        return new ImageCache(RecordClipManager.getInstance(context));
    }

    public void restoreClips(Counter counter) {
        manager.restoreClips(counter);
    }

    public List<RecordClip> getRecordClips() {
        return manager.getRecordClips();
    }
}
