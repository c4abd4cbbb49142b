package com.jalralin.instashot.widget;

import android.graphics.Bitmap;

import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.common.MediaClip;

/**
 * Thumbnails of the clip strip tiles, as the frame extractor has cached them: a tile shows the
 * frame of its clip at the tile's source time (the tile's end time). A frame not extracted yet
 * gives null; the strip redraws when the extractor reports it.
 */
public class ThumbnailLoader {
    private static ThumbnailLoader instance;

    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (ThumbnailLoader.class) {
                if (instance == null) {
                    instance = new ThumbnailLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Cache key of a tile's frame: its source name and time; null without a name.
     */
    public String buildKey(String name, long timeUs) {
        return name != null ? name + "/" + timeUs : null;
    }

    /**
     * The requester is the decoration that draws the frame; it is redrawn with its strip.
     */
    public Bitmap loadThumbnail(MediaClip clip, TimestampClip item, Object requester) {
        if (clip == null || item == null) {
            return null;
        }
        return ExtractMpegFrames.getInstance().getCachedFrame(clip, item.getEndTime());
    }
}
