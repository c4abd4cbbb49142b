package com.jalralin.instashot.thumbnail;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

/**
 * The first frame of a video file as a thumbnail, in MediaStore's thumbnail kinds: 1 (MINI_KIND)
 * fits 512 x 384, 3 (MICRO_KIND) 96 x 96. Runs on the caller's thread.
 */
public class ThumbnailLoader {

    /**
     * Null when the file has no frame that can be read.
     */
    public static Bitmap loadThumbnail(String path, int kind) {
        if (path == null) {
            return null;
        }
        int width = kind == 3 ? 96 : 512;
        int height = kind == 3 ? 96 : 384;
        FfmpegThumbnailUtil util = new FfmpegThumbnailUtil();
        try {
            if (util.init(path, width, height, true) < 0) {
                return null;
            }
            return util.getFrame(0, true);
        } finally {
            util.release();
        }
    }
}
