/*
 * Provides the shared row binding for the ratio lists: a subclass's convert passes a ratio's size,
 * icon and label to bindRatio. The mark follows the index set by setSelectedIndex.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

/**
 * A ratio list: each ratio as a box of its shape with its icon and name; the chosen one is marked.
 */
public abstract class RatioBoxAdapter<T> extends XBaseAdapter<T> {
    /**
     * A row position; -1 marks no row.
     */
    private int selectedIndex = -1;

    public RatioBoxAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_ratio_layout;
    }

    /**
     * The cast holds because XBaseAdapter creates every row as an XBaseViewHolder. Width and
     * height are pixel sizes that give the box the ratio's shape.
     */
    protected void bindRatio(BaseViewHolder helper, int width, int height, int iconRes, String label) {
        XBaseViewHolder holder = (XBaseViewHolder) helper;
        holder.setWidth(R.id.ratio_box, width)
                .setHeight(R.id.ratio_box, height)
                .setSelected(R.id.ratio_box, holder.getAdapterPosition() == selectedIndex)
                .setImageResource(R.id.ratio_icon, iconRes)
                .setText(R.id.ratio_label, label);
    }

    /**
     * Every row is redrawn, because the previously marked index is not kept.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
