package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.IntValueView;

/**
 * A list of the music screen (its albums, an album's tracks, a pack's effects, the extracted
 * audio): the list has no value of its own, and a row is found by its adapter position.
 */
public abstract class MusicListFragment<V extends IntValueView<P>, P extends BasePresenter<V>> extends MvpFragment<V, P>
        implements IntValueView<P> {

    protected static XBaseViewHolder findHolder(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder instanceof XBaseViewHolder ? (XBaseViewHolder) holder : null;
    }

    @Override
    public void setValue(int value) {
    }

    @Override
    public int getValue() {
        return 0;
    }

    @Override
    public void setRange(int min, int max) {
    }

    @Override
    public void setMinimum(int min) {
    }

    @Override
    public void setMaximum(int max) {
    }

    @Override
    public void setStep(int step) {
    }

    @Override
    public void setDefaultValue(int v) {
    }
}
