/*
 * Creates a picture tile sized by repeat count using ClipSizeHelper widths: small for 2, medium
 * for 4 and large for 8, each with the shared clip height. Any other count leaves width and height
 * at their default of 0. The trackIndex argument is stored as the tile's track type, and startTime
 * and repeatCount are copied as they are.
 */
package com.jalralin.instashot.widget;

import android.content.Context;

public class TimestampClipFactory {

    public static TimestampClip createClip(Context context, int repeatCount, int trackIndex, long startTime){
        TimestampClip timestampClip = new PictureClip();
        if (repeatCount == 2){
            timestampClip.setWidth(ClipSizeHelper.getSmallClipWidth());
            timestampClip.setHeight(ClipSizeHelper.getClipHeight());
        } else if (repeatCount == 4){
            timestampClip.setWidth(ClipSizeHelper.getMediumClipWidth(context));
            timestampClip.setHeight(ClipSizeHelper.getClipHeight());
        } else if (repeatCount == 8){
            timestampClip.setWidth(ClipSizeHelper.getLargeClipWidth(context));
            timestampClip.setHeight(ClipSizeHelper.getClipHeight());
        }
        timestampClip.setStartTime(startTime);
        timestampClip.setTrackType(trackIndex);
        timestampClip.setRepeatCount(repeatCount);
        return timestampClip;
    }
}
