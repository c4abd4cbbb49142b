/*
 * Process-wide manager for audio clip items, created lazily from the application context. Its
 * timeline is an anonymous ClipTimeline that builds items and reads the panel callback through
 * this manager. Placeholder rows hold a clip spanning 0 to maxDuration. getAtTime locates a
 * position by wrapping a probe clip and passing it to the timeline.
 */
package com.jalralin.track.clip;

import android.content.Context;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.track.TrackCallback;

public class MediaClipItemManager extends BaseClipItemManager<AudioClip, MediaClipItem> {

    private static MediaClipItemManager instance;
    @Override
    protected MediaClipItem createPlaceholder(int row) {
        return createPlaceholderItem(row);
    }

    private MediaClipItemManager(Context context) {
        super(context);
    }

    @Override
    protected TrackTimeUtils<AudioClip, MediaClipItem> getPath() {
        // The anonymous timeline reads listener on every call rather than keeping a copy, so later
        // setListener or release calls take effect.
        return new ClipTimeline() {
            @Override
            protected MediaClipItem createItem(AudioClip clip) {
                return MediaClipItemManager.this.createItem(clip);
            }

            @Override
            protected TrackCallback getCallback() {
                return MediaClipItemManager.this.listener;
            }
        };
    }

    /**
     * Only the first call's context is used; later calls get the existing instance.
     */
    public static MediaClipItemManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaClipItemManager.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding the caller's
                    // context.
                    instance = new MediaClipItemManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    protected MediaClipItem createPlaceholderItem(int row) {
        // The placeholder has no path and spans 0 to 1000000, trimmed to the same range.
        AudioClip clip = new AudioClip(null);
        clip.path = null;
        clip.startTime = 0;
        clip.trimEnd = ClipTimeline.maxDuration;
        clip.trimStart = 0;
        clip.duration = ClipTimeline.maxDuration;
        return new MediaClipItem(clip);
    }

    protected MediaClipItem createItem(AudioClip clip) {
        return new MediaClipItem(clip);
    }

    public ClipLocation getAtTime(long timestamp) {
        AudioClip clip = new AudioClip(null);
        clip.startTime = timestamp;
        // The probe clip starts at timestamp and is wrapped by the timeline's own createItem, then
        // locate searches the rows with the row count.
        clip.duration = 0x3fffffff;
        return timeline.locate(rows, timeline.createItem(clip), rowCount);
    }
}
