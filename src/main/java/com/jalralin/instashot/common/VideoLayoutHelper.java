/*
 * Supplies BaseLayoutHelper with the video screen's top toolbar and bottom edit bar heights, read
 * from dimension resources on each call, so the content size excludes both bars.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.R;

public class VideoLayoutHelper extends BaseLayoutHelper {

    public VideoLayoutHelper(Context context, boolean fullScreen) {
        super(context, fullScreen);
    }

    @Override
    protected int getTopBarHeight() {
        return context.getResources().getDimensionPixelOffset(R.dimen.video_top_tool_bar_height);
    }

    @Override
    protected int getBottomBarHeight() {
        return context.getResources().getDimensionPixelOffset(R.dimen.video_bottom_edit_bar_height);
    }
}
