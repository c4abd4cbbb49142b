package com.jalralin.instashot.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.adapter.entity.CropItem;

/**
 * The crop screen's ratio list: each ratio as a box of its shape with its icon and name; the
 * chosen one is marked.
 */
public class VideoCropAdapter extends RatioBoxAdapter<CropItem> {
    public VideoCropAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, CropItem item) {
        bindRatio(helper, item.getWidth(), item.getHeight(), item.getIconRes(), item.getLabel());
    }
}
