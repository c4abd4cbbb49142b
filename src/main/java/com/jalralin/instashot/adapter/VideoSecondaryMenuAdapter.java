package com.jalralin.instashot.adapter;

import java.util.List;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.R;

/**
 * The menus of a selected clip (BaseSecondaryMenuRv): the tool strip's items, a disabled item
 * dimmed.
 */
public class VideoSecondaryMenuAdapter extends VideoToolsMenuAdapter {

    public VideoSecondaryMenuAdapter(int layoutResId, List<MenuItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        super.convert(helper, item);
        helper.itemView.setAlpha(item.isEnabled() ? 1f : 0.4f);
    }
}
