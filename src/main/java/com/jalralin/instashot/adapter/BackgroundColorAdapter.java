/*
 * Shows each background ShapeElement as a horizontal gradient swatch, marking the Pro ones.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.store.element.ShapeElement;

/**
 * The canvas screen's background colours: a swatch of each colour or gradient, Pro ones marked.
 */
public class BackgroundColorAdapter extends XBaseAdapter<ShapeElement> {

    public BackgroundColorAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_background_color_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShapeElement item) {
        // A new drawable is built on each bind from the element's color array, drawn from left to
        // right.
        helper.getView(R.id.color_swatch).setBackground(
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, item.colors));
        // The Pro mark is shown only when the element is special; otherwise it is removed from the
        // layout.
        helper.setGone(R.id.color_pro, item.isSpecial());
    }
}
