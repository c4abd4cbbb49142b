package com.jalralin.gallery.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Makes thumbnails from the files themselves: pictures are decoded sampled down and turned
 * upright, video frames come from the engine's thumbnail reader, or from the platform's
 * MediaMetadataRetriever when the engine cannot open the file.
 */
public class ThumbnailHelper {
    private static final String TAG = "ThumbnailHelper";

    /**
     * The picture of an image clip, about width x height; the cache is the caller's, which already
     * looked the clip up.
     */
    public static Bitmap loadImageThumbnail(Context context, BitmapCache imageCache, VideoClip clip, int width, int height) {
        if (clip == null || clip.getFileInfo() == null) {
            return null;
        }
        return BitmapUtils.decode(context, width, height, clip.getFileInfo().getPath(), true);
    }

    /**
     * The frame of the video at startUs (µs) filling width x height, upright; keyFrame asks for the
     * key frame at or before that time.
     */
    public static Bitmap loadVideoThumbnail(String path, long startUs, int width, int height, boolean keyFrame) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = null;
        FfmpegThumbnailUtil util = null;
        try {
            util = new FfmpegThumbnailUtil();
            if (util.init(path, width, height, true) >= 0) {
                bitmap = util.getFrame(startUs, keyFrame);
            }
        } catch (Throwable e) {
            AppLog.logError(TAG, "engine thumbnail failed: " + e);
        } finally {
            if (util != null) {
                try {
                    util.release();
                } catch (Throwable e) {
                    AppLog.logError(TAG, "release failed: " + e);
                }
            }
        }
        if (bitmap == null) {
            bitmap = retrieveFrame(path, startUs, width, height);
        }
        return bitmap;
    }

    private static Bitmap retrieveFrame(String path, long timeUs, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            return BitmapUtils.scaleBitmap(frame, width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            AppLog.logError(TAG, "retriever failed: " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                AppLog.logError(TAG, "retriever release failed: " + e);
            }
        }
    }
}
