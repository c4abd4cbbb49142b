package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;

/**
 * A decoded frame and its time in microseconds; made by the native side through
 * FfmpegThumbnailUtil.createThumbnailInfo. An empty one stands for a missing frame.
 */
public class FfmpegThumbnailInfo {
    public Bitmap bitmap;
    public long timestamp;

    public FfmpegThumbnailInfo() {
    }

    public FfmpegThumbnailInfo(Bitmap bitmap, long timestamp) {
        this.bitmap = bitmap;
        this.timestamp = timestamp;
    }
}
