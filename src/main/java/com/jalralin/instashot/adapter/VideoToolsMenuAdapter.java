package com.jalralin.instashot.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.R;

import java.util.List;

/**
 * The editor's tool menu strip (VideoToolsMenuLayout): each tool's icon above its name, every item
 * as wide as setItemWidth says once the strip is too long for the screen.
 */
public class VideoToolsMenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {
    private int itemWidth;

    public VideoToolsMenuAdapter(int layoutResId, List<MenuItem> data) {
        super(layoutResId, data);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
            params.width = itemWidth;
            helper.itemView.setLayoutParams(params);
        }
        helper.setImageResource(R.id.menu_icon, item.getIconRes());
        helper.setText(R.id.menu_text, item.getTitleRes());
    }
}
