package com.jalralin.instashot.adapter.base;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The app's list adapter: rows are XBaseViewHolders inflated from the layout a subclass gives for
 * the row type.
 */
public abstract class XBaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    protected final String TAG = getClass().getSimpleName();

    public XBaseAdapter(Context context) {
        super(null);
        mContext = context;
    }

    protected abstract int getLayoutId(int viewType);

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(mLayoutInflater.inflate(getLayoutId(viewType), parent, false));
    }
}
