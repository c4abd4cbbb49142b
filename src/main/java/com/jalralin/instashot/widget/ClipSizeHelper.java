package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.AppUtils;

import java.util.List;

/**
 * Sizes of the clip strip on the timeline: one square thumbnail per second of the clip.
 */
public class ClipSizeHelper {

    private static ClipSizeHelper sInstance;

    public static ClipSizeHelper getInstance() {
        if (sInstance == null) {
            synchronized (ClipSizeHelper.class) {
                if (sInstance == null) {
                    sInstance = new ClipSizeHelper();
                }
            }
        }
        return sInstance;
    }

    private static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Height of the clip strip, and of each thumbnail.
     */
    public static int getClipHeight() {
        return (int) dp(50);
    }

    public static int getItemHeight() {
        return getClipHeight();
    }

    /**
     * Width of one thumbnail, which stands for one second.
     */
    public static int getItemWidth() {
        return getClipHeight();
    }

    public static int getPanelWidth() {
        return getItemWidth();
    }

    public static int getSmallClipWidth() {
        return getItemWidth() / 2;
    }

    /**
     * The blank tile before the first clip: half the screen, so that time 0 can sit under the
     * timeline's centre line.
     */
    public static int getMediumClipWidth(Context context) {
        return AppUtils.getMinScreenSize(context) / 2;
    }

    /**
     * The blank tile after the last clip: half the screen, so that the end can reach the centre
     * line.
     */
    public static int getLargeClipWidth(Context context) {
        return AppUtils.getMinScreenSize(context) / 2;
    }

    /**
     * Pixels per frame when frames are laid along the strip.
     */
    public static int getBaseSize() {
        return getItemWidth();
    }

    /**
     * The timeline is not zoomed, whatever the clip length.
     */
    public static float getZoomScale(long clipLengthUs) {
        return 1f;
    }

    public static float getPixelsPerSecond() {
        return TrackTimeUtils.getPixelsPerSecond();
    }

    public static float timestampToPixel(long timeUs) {
        return TrackTimeUtils.timeToPixel(timeUs);
    }

    /**
     * How far a pixel position reaches into its last pixel: 10.3 with last pixel 10 gives 0.3.
     */
    public static float getCorrectedEndPoint(float pixel, int lastPixel) {
        return pixel - lastPixel;
    }

    /**
     * The largest size of the given ratio (width / height) inside maxWidth x maxHeight.
     */
    public static Point calculateSize(int maxWidth, int maxHeight, float ratio) {
        int width = maxWidth;
        int height = Math.round(maxWidth / ratio);
        if (height > maxHeight) {
            height = maxHeight;
            width = Math.round(maxHeight * ratio);
        }
        return new Point(width, height);
    }

    /**
     * A frame of the video at timeUs (the nearest one, or the key frame before it when keyFrame),
     * decoded at size times the given width and height; null when the file gives none.
     */
    public FfmpegThumbnailInfo extractFrame(String path, long timeUs, float size, int width, int height, boolean keyFrame) {
        FfmpegThumbnailUtil util = new FfmpegThumbnailUtil();
        try {
            if (util.init(path, Math.round(width * size), Math.round(height * size), true) < 0) {
                return null;
            }
            return util.getFrameInfo(timeUs, keyFrame);
        } finally {
            util.release();
        }
    }

    /**
     * The thumbnail of the timeline at timeUs: the key frame before it.
     */
    public FfmpegThumbnailInfo extractThumbnail(String path, long timeUs, float size, int width, int height) {
        return extractFrame(path, timeUs, size, width, height, true);
    }

    /**
     * Drops the shared instance; the next getInstance makes a new one.
     */
    public void release() {
        synchronized (ClipSizeHelper.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Shows the cached frame of a strip tile (the tile's track type is its clip's index, its end
     * time the time in the source), or nothing while that frame is not extracted yet.
     */
    public void bindThumbnail(List<MediaClipItem> items, TimestampClip tile, ImageView imageView) {
        int index = tile.getTrackType();
        Bitmap bitmap = null;
        if (index >= 0 && index < items.size()) {
            bitmap = ExtractMpegFrames.getInstance().getCachedFrame(items.get(index).getMediaClip(), tile.getEndTime());
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Pixels from the strip's start to a time inside clip index: the leading blank tile, the tiles
     * of the clips before it, then the time itself.
     */
    public float getPositionOffset(List<MediaClipItem> items, int index, long timeInClip) {
        float offset = getMediumClipWidth(InstashotApplication.getContext());
        for (int i = 0; i < index && i < items.size(); i++) {
            for (TimestampClip tile : items.get(i).getTimestampClips()) {
                offset += tile.getWidth();
            }
        }
        return offset + TrackTimeUtils.timeToPixel(timeInClip);
    }
}
