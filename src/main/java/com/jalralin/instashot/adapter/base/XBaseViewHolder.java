package com.jalralin.instashot.adapter.base;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The app's list row holder: BaseViewHolder's setters, returning this holder so they chain with
 * the app's own ones (text colour, selection, ellipsis, view size).
 */
public class XBaseViewHolder extends BaseViewHolder {

    public XBaseViewHolder(View view) {
        super(view);
    }

    @Override
    public XBaseViewHolder setText(int viewId, CharSequence value) {
        super.setText(viewId, value);
        return this;
    }

    @Override
    public XBaseViewHolder setImageResource(int viewId, int imageResId) {
        super.setImageResource(viewId, imageResId);
        return this;
    }

    @Override
    public XBaseViewHolder setBackgroundColor(int viewId, int color) {
        super.setBackgroundColor(viewId, color);
        return this;
    }

    @Override
    public XBaseViewHolder setVisible(int viewId, boolean visible) {
        super.setVisible(viewId, visible);
        return this;
    }

    /**
     * True shows the view, false removes it from the layout (GONE).
     */
    @Override
    public XBaseViewHolder setGone(int viewId, boolean visible) {
        super.setGone(viewId, visible);
        return this;
    }

    @Override
    public XBaseViewHolder addOnClickListener(int... viewIds) {
        super.addOnClickListener(viewIds);
        return this;
    }

    public XBaseViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public XBaseViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public XBaseViewHolder setEllipsize(int viewId, TextUtils.TruncateAt where) {
        TextView view = getView(viewId);
        view.setEllipsize(where);
        return this;
    }

    public XBaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * Sets the layout width of the view in pixels.
     */
    public XBaseViewHolder setWidth(int viewId, int width) {
        View view = getView(viewId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
        return this;
    }

    /**
     * Sets the layout height of the view in pixels.
     */
    public XBaseViewHolder setHeight(int viewId, int height) {
        View view = getView(viewId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
        return this;
    }

    /**
     * Makes the view a square of the given side in pixels.
     */
    public XBaseViewHolder setViewSize(int viewId, int size) {
        setWidth(viewId, size);
        return setHeight(viewId, size);
    }
}
