package com.jalralin.instashot.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.adapter.entity.FrameItem;

/**
 * The canvas screen's ratio list (the first item keeps the clip's own ratio): each ratio as a box
 * of its shape with its icon and name; the chosen one is marked.
 */
public class VideoRatioAdapter extends RatioBoxAdapter<FrameItem> {
    public VideoRatioAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, FrameItem item) {
        bindRatio(helper, item.getWidth(), item.getHeight(), item.getIconRes(), item.getLabel());
    }
}
