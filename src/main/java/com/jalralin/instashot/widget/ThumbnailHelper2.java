package com.jalralin.instashot.widget;

import com.jalralin.instashot.common.MediaClip;

/**
 * Sizes of the clip strip (those of ClipSizeHelper) and how a clip is cut into thumbnail tiles:
 * one thumbnail, getThumbnailWidth() pixels wide, per getThumbnailDuration() of the source.
 */
public class ThumbnailHelper2 extends ClipSizeHelper {
    private static final long THUMBNAIL_DURATION_US = 1000000L;
    private static ThumbnailHelper2 instance;

    public static ThumbnailHelper2 getInstance() {
        if (instance == null) {
            synchronized (ThumbnailHelper2.class) {
                if (instance == null) {
                    instance = new ThumbnailHelper2();
                }
            }
        }
        return instance;
    }

    /**
     * Source time one thumbnail stands for, in µs.
     */
    public static long getThumbnailDuration() {
        return THUMBNAIL_DURATION_US;
    }

    public static int getThumbnailWidth() {
        return getItemWidth();
    }

    public static float getThumbnailHeight() {
        return getClipHeight();
    }

    public static int getTrackHeight() {
        return getClipHeight();
    }

    /**
     * Zoom of the clip's thumbnails.
     */
    public static float calculateScale(MediaClip clip) {
        return getZoomScale(clip.getDuration());
    }

    public static float calculateThumbnailWidth(long durationUs) {
        return getThumbnailWidth() * getZoomScale(durationUs);
    }

    /**
     * Tiles start at the clip's start: no offset.
     */
    public static float calculateStartOffset(long durationUs) {
        return 0f;
    }

    /**
     * {index of the thumbnail at startUs, index at endUs, number of thumbnails of the whole
     * source}; indexes are fractional (2.5 = half way through the third thumbnail).
     */
    public static float[] getThumbnailIndexRange(long startUs, long endUs, long totalUs) {
        float duration = getThumbnailDuration();
        return new float[]{startUs / duration, endUs / duration, totalUs / duration};
    }
}
