/*
 * A RecyclerView adapter for one track row that forwards view creation, binding, view type and
 * item count to a shared TrackLayout, passing its track index. setTrackIndex can change that
 * index.
 */
package com.jalralin.track.layouts;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

public class TrackLayoutAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private TrackLayout callback;
    private int trackIndex;

    TrackLayoutAdapter(int trackIndex, TrackLayout callback) {
        this.trackIndex = trackIndex;
        this.callback = callback;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return callback.inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        callback.onBindItemAt(holder, trackIndex, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is whatever getOffsetAt returns for this track and position.
        return callback.getOffsetAt(trackIndex, position);
    }

    @Override
    public int getItemCount() {
        return callback.getItemCountAt(trackIndex);
    }
}
