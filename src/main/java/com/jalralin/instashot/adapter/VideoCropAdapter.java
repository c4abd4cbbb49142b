package com.jalralin.instashot.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.adapter.entity.CropItem;

/**
 * The crop screen's ratio list: each ratio as a box of its shape with its icon and name; the
 * chosen one is marked.
 */
public class VideoCropAdapter extends XBaseAdapter<CropItem> {
    private int selectedIndex = -1;

    public VideoCropAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_ratio_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, CropItem item) {
        XBaseViewHolder holder = (XBaseViewHolder) helper;
        holder.setWidth(R.id.ratio_box, item.getWidth())
                .setHeight(R.id.ratio_box, item.getHeight())
                .setSelected(R.id.ratio_box, holder.getAdapterPosition() == selectedIndex)
                .setImageResource(R.id.ratio_icon, item.getIconRes())
                .setText(R.id.ratio_label, item.getLabel());
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
