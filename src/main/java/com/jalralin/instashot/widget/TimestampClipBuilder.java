/*
 * Creates a picture tile sized by repeat count using ThumbnailHelper2 widths: small for 2, medium
 * for 4 and large for 8, each with the shared clip height. Any other count leaves width and height
 * at 0. The trackIndex argument is stored as the track type.
 */
package com.jalralin.instashot.widget;

import android.content.Context;

public class TimestampClipBuilder {

    public static TimestampClip createClip(Context context, int repeatCount, int trackIndex, long startTime) {
        TimestampClip clip = new PictureClip();
        if (repeatCount == 2) {
            clip.setWidth(ThumbnailHelper2.getSmallClipWidth());
            clip.setHeight(ThumbnailHelper2.getClipHeight());
        } else if (repeatCount == 4) {
            clip.setWidth(ThumbnailHelper2.getMediumClipWidth(context));
            clip.setHeight(ThumbnailHelper2.getClipHeight());
        } else if (repeatCount == 8) {
            clip.setWidth(ThumbnailHelper2.getLargeClipWidth(context));
            clip.setHeight(ThumbnailHelper2.getClipHeight());
        }
        clip.setStartTime(startTime);
        clip.setTrackType(trackIndex);
        clip.setRepeatCount(repeatCount);
        // The second call writes the same value again.
        clip.setRepeatCount(repeatCount);
        return clip;
    }
}
