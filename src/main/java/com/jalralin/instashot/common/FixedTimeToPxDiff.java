/*
 * Nudges each media clip's trim end by a small time so that its end on the track lands on a whole
 * pixel. getTimeOffsetPx measures how far the pixel position of an end time is from a pixel
 * boundary. The align methods add that time to trimEnd and trim the clip through MediaClipManager.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.track.clip.TrackTimeUtils;

import java.util.List;

/**
 * This class aligns all the clips on track.
 */
public class FixedTimeToPxDiff {

    private MediaClipManager trackManager;

    public FixedTimeToPxDiff(Context context) {
        this.trackManager = MediaClipManager.getInstance(context);
    }

    public static long getTimeOffsetPx(long timePx) {
        float pixelWidthPerSecond = ClipSizeHelper.timestampToPixel(timePx);
        int idxOfLastPixel = (int) (Math.ceil(pixelWidthPerSecond) - 1);
        float correctEndPoint = ClipSizeHelper.getCorrectedEndPoint(pixelWidthPerSecond, idxOfLastPixel);
        // Only the fractional pixel is kept. Within 0.01 of a boundary, no change is needed. Above
        // 0.5 the end moves forward to the next pixel, so 0.7 gives +pixelToTime(0.3); otherwise
        // it moves back, so 0.2 gives -pixelToTime(0.2).
        correctEndPoint -= (int) correctEndPoint;
        if (correctEndPoint >= 0.99f || correctEndPoint <= 0.01f) {
            return 0;
        } else {
            if (correctEndPoint > 0.5f) {
                return TrackTimeUtils.pixelToTime(1.0f - correctEndPoint);
            } else {
                return -TrackTimeUtils.pixelToTime(correctEndPoint);
            }
        }
    }

    private long getAlignedOffset(MediaClip clip, long cur) {
        long offset = getTimeOffsetPx(cur);
        if (clip.isDurationUnlimited()) {
            return clip.getTrimEnd() + offset;
        } else {
            // A clip with a finite source cannot be stretched past its source duration.
            return Math.min(clip.getTrimEnd() + offset, clip.getSourceDuration());
        }
    }

    public void alignAllClips() {
        List<MediaClip> clips = trackManager.getClips();
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            boolean last = i == clips.size() - 1;
            // End times are read as the loop goes, after the earlier clips have already been
            // trimmed here.
            long endTime = trackManager.getClipEndTime(i);
            long offset = getAlignedOffset(clip, endTime);
            trackManager.trimClip(clip, clip.getTrimStart(), offset, last);
        }
    }

    public void alignClip(MediaClip clip, int index, boolean last) {
        long endTime = trackManager.getClipEndTime(index);
        long offset = getAlignedOffset(clip, endTime);
        trackManager.trimClip(clip, clip.getTrimStart(), offset, last);
    }

    public void updateClip(MediaClip clip, int index, boolean last) {
        alignClip(clip, index, last);
    }
}
